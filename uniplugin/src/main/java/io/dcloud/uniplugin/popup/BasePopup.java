/*
 * Shared base for the popups: each subclass builds its own PopupWindow into popupWindow and
 * overrides show, while isShow and dismiss here check for null, so they can be called before any
 * window exists.
 */
package io.dcloud.uniplugin.popup;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopup implements View.OnClickListener {

    protected PopupWindow popupWindow;

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Dims the host activity. A value of exactly 1 clears FLAG_DIM_BEHIND and restores full
     * opacity. Any other value, such as 0.5, sets the flag and applies that alpha to the window.
     */
    void backgroundAlpha(Activity mContext, float bgAlpha) {
        if (bgAlpha == 1) {
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Changes only the window alpha and leaves the dim-behind flag as it is.
     */
    void backgroundAlpha2(Activity mContext, float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    public interface CallBack {
        void clickListener(View view);
    }

}
