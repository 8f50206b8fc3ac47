/*
 * Cover-frame chooser: an outlined box one tenth of the view's width that the user drags sideways.
 * A drag moves it by the finger's offset from the down position, clamped to the view. getRectLeft
 * reports the box's position as a fraction from 0 to 1.
 */
package io.dcloud.uniplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 封面选择框：一张缩略图宽的方框，左右拖动
 */
public class VideoPageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rectLeft;
    /**
     * downX and downLeft are taken at ACTION_DOWN, so the box moves relative to where it was
     * grabbed.
     */
    private float downX;
    private float downLeft;
    private OnScrollBorderListener listener;

    public interface OnScrollBorderListener {
        void onScrollBorder(float left, float right);

        void onScrollStateChange();
    }

    public VideoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only outlines are drawn, so the thumbnail under the box stays visible.
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    private float rectWidth() {
        // The box is one tenth of the current width.
        return getWidth() / 10f;
    }

    /**
     * 方框位置：0最左，1最右
     */
    public float getRectLeft() {
        // For example, width 1000 leaves 900 px of travel, so rectLeft 450 gives 0.5.
        return rectLeft / (getWidth() - rectWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downLeft = rectLeft;
                break;
            case MotionEvent.ACTION_MOVE:
                // Start position plus finger offset, clamped to 0..width-rectWidth, e.g. downLeft
                // 100 with a 50 px move gives 150.
                rectLeft = Math.max(0, Math.min(getWidth() - rectWidth(), downLeft + event.getX() - downX));
                invalidate();
                if (listener != null) {
                    listener.onScrollBorder(rectLeft, rectLeft + rectWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onScrollStateChange();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFFFFFFF);
        // Stroke width follows the view's height.
        paint.setStrokeWidth(getHeight() / 15f);
        canvas.drawRect(rectLeft, 0, rectLeft + rectWidth(), getHeight(), paint);
    }
}
