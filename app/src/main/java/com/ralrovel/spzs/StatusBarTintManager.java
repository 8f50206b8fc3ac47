/*
 * Adds a full-width view at the top of an activity's decor view that can be shown and coloured to
 * fill the area behind a translucent status bar. Its height starts from the platform
 * status_bar_height dimension and is then replaced by the window's top inset once insets are
 * dispatched to it. The two setters only toggle its visibility and background.
 */
package com.ralrovel.spzs;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏下方的着色条
 */
public class StatusBarTintManager {

    private View tintView;

    public StatusBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Looks up the framework dimension by name at run time. If it is not found the id is 0 and
        // the view starts with zero height.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        tintView = new View(activity);
        tintView.setLayoutParams(params);
        // Hidden until setStatusBarTintEnabled(true) is called.
        tintView.setVisibility(View.GONE);
        // as tall as the status bar the window really has, so that it covers no content where there is none
        ViewCompat.setOnApplyWindowInsetsListener(tintView, (v, insets) -> {
            v.getLayoutParams().height = insets.getSystemWindowInsetTop();
            // The insets are returned unconsumed, so other views still receive them.
            return insets;
        });
        // Added after the decor view's existing children, so it draws above them at the top edge.
        decorView.addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int resId) {
        tintView.setBackgroundResource(resId);
    }
}
