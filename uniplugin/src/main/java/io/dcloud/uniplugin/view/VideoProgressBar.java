/*
 * Draws a horizontal pill-shaped bar in three layers: a full-width track, then buffered progress,
 * then playback progress on top, each given in percent.
 */
package io.dcloud.uniplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条：底色、缓冲进度、进度
 */
public class VideoProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int bufferProgress;

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBufferProgress(int progress) {
        bufferProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height turns both ends into semicircles.
        float r = getHeight() / 2f;
        paint.setColor(0x33FFFFFF);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, paint);
        paint.setColor(0x88FFFFFF);
        canvas.drawRoundRect(0, 0, getWidth() * bufferProgress / 100f, getHeight(), r, r, paint);
        paint.setColor(0xFFFF4A4A);
        // Width scales by percent: on a 300 px bar, progress 40 fills 300 * 40 / 100 = 120 px from
        // the left.
        canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, getHeight(), r, r, paint);
    }
}
