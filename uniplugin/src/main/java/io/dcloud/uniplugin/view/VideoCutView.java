/*
 * Trim overlay over a strip of thumbnails. left and right are border positions in pixels and are
 * reset to the full width whenever the size changes. A touch down picks the nearer border, moves
 * drag it while keeping a minimum gap, and lifting the finger notifies the listener. onDraw dims
 * everything outside the span and frames it in white.
 */
package io.dcloud.uniplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪框：拖动左右边框选择时间段（最短为总宽度的1/30，即3分钟里的6秒）
 */
public class VideoCutView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left;
    private float right;
    /**
     * Chosen on each ACTION_DOWN and used by the moves that follow.
     */
    private boolean dragLeft;
    private OnScrollBorderListener listener;

    public interface OnScrollBorderListener {
        void onScrollBorder(float left, float right);

        void onScrollStateChange();
    }

    public VideoCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    public float getLeftInterval() {
        return left;
    }

    public float getRightInterval() {
        return right;
    }

    public float getTotalWidth() {
        return getWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        left = 0;
        right = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch x is clamped to 0..width, so a border can't leave the view.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float gap = getWidth() / 30f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tie goes to the right border, e.g. left 0, right 300, touch at 150 drags
                // right.
                dragLeft = Math.abs(x - left) < Math.abs(x - right);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragLeft) {
                    // With width 300 the gap is 10; if right is 200, left stops at 190.
                    left = Math.min(x, right - gap);
                } else {
                    right = Math.max(x, left + gap);
                }
                invalidate();
                if (listener != null) {
                    listener.onScrollBorder(left, right);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onScrollStateChange();
                }
                break;
        }
        // Consumes every event so that moves and the up event keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Semi-transparent black shades the parts outside the span.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFFFFFFFF);
        // The frame lines are height/20 thick, and each side handle is four times that wide.
        float border = getHeight() / 20f;
        canvas.drawRect(left, 0, right, border, paint);
        canvas.drawRect(left, getHeight() - border, right, getHeight(), paint);
        canvas.drawRect(left, 0, left + 4 * border, getHeight(), paint);
        canvas.drawRect(right - 4 * border, 0, right, getHeight(), paint);
    }
}
