/*
 * Draws a circular progress ring from a 0 to 100 percent value, starting at the top and going
 * clockwise, with short white ticks at percent marks added by setLine. Each setter triggers a
 * redraw.
 */
package io.dcloud.uniplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆形录制进度，每段结束处画一条分隔线
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Tick positions in percent, in the order added; delLastLine removes the newest and does
     * nothing on an empty list.
     */
    private final List<Float> lines = new ArrayList<>();
    private final RectF rect = new RectF();
    private float progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setLine(float progress) {
        lines.add(progress);
        invalidate();
    }

    public void delLastLine() {
        if (!lines.isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        invalidate();
    }

    public void clearLines() {
        lines.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 16f;
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the ring inside the view: width 160 gives stroke 10
        // and a rect from 5 to 155.
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(0x66FFFFFF);
        canvas.drawArc(rect, -90, 360, false, paint);
        paint.setColor(0xFFFF4A4A);
        canvas.drawArc(rect, -90, 360 * progress / 100, false, paint);
        paint.setColor(Color.WHITE);
        for (float line : lines) {
            // Each tick is a 2-degree arc centred on its mark, drawn over the progress: at 50,
            // start is -90 + 180 - 1 = 89, covering 89 to 91 degrees.
            canvas.drawArc(rect, -90 + 360 * line / 100 - 1, 2, false, paint);
        }
    }
}
