/*
 * Shows a focus marker centred on a tapped point, white while focusing, then green or red for the
 * result, and hides it after a delay.
 */
package io.dcloud.uniplugin.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 聚焦框：点击处出现，聚焦成功变绿、失败变红，随后消失
 */
public class FocusImageView extends AppCompatImageView {
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void startFocus(Point point) {
        // Drops any hide still pending from an earlier tap so it cannot cut this one short; with
        // no result it hides after 3000 ms, and end shortens that to 1000 ms.
        removeCallbacks(hide);
        setX(point.x - getWidth() / 2f);
        setY(point.y - getHeight() / 2f);
        setColorFilter(Color.WHITE);
        setVisibility(VISIBLE);
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        postDelayed(hide, 3000);
    }

    public void onFocusSuccess() {
        end(Color.GREEN);
    }

    public void onFocusFailed() {
        end(Color.RED);
    }

    private void end(int color) {
        setColorFilter(color);
        removeCallbacks(hide);
        postDelayed(hide, 1000);
    }
}
