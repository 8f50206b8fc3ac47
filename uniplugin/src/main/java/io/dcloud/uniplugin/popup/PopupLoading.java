/*
 * Full-screen, non-focusable loading overlay with a spinner and optional percentage text. show
 * posts the actual display to the decor view's queue, and dismiss clears toShow, so a dismiss that
 * arrives before the posted runnable runs cancels the pending display. create must be called first
 * with the activity whose window hosts the overlay.
 */
package io.dcloud.uniplugin.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import uni.dcloud.io.uniplugin_module.R;

public class PopupLoading extends BasePopup {

    private static PopupLoading instance;

    public static PopupLoading getInstance() {
        if (instance == null)
            instance = new PopupLoading();
        return instance;
    }

    private View decorView;
    private AVLoadingIndicatorView loading_view;
    private TextView tv_progress;
    /**
     * Set by show and cleared by dismiss. The posted runnable reads it at the moment it runs.
     */
    private boolean toShow;

    public PopupLoading create(Activity mContext) {
        this.decorView = mContext.getWindow().getDecorView();

        View view = View.inflate(mContext, R.layout.item_pop_loading, null);
        loading_view = view.findViewById(R.id.loading_view);
        tv_progress = view.findViewById(R.id.tv_progress);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Neither focusable nor outside-touchable, so outside taps do not close it and the back
        // key reaches the activity. Only dismiss closes the overlay.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        return this;
    }

    /**
     * The value is not clamped. For example, 42 shows as "42%". dismiss hides this text again, so
     * the next show starts without it until setProgress is called.
     */
    public void setProgress(int progress) {
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText(progress + "%");
    }

    @Override
    public void show() {
        try {
            toShow = true;
            // Posting defers showAtLocation to the main thread's queue, after the decor view's
            // pending work, rather than showing it inside the caller's frame.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    if (toShow) {
                        loading_view.show();
                        popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        toShow = false;
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Resets the percentage text and the spinner so that a later show starts clean.
            tv_progress.setVisibility(View.GONE);
            loading_view.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
