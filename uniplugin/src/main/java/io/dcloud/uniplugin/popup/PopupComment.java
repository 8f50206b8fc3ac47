/*
 * Bottom comment popup that is three fifths of the screen height. It requests the soft keyboard
 * for its EditText shortly after showing and closes itself when the keyboard is reported hidden.
 * Like the other popups it is a shared instance: create stores the activity and the EditText, and
 * show and dismiss depend on them, so create must run first.
 */
package io.dcloud.uniplugin.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import io.dcloud.uniplugin.utils.DensityUtils;
import io.dcloud.uniplugin.utils.KeyboardUtils;

import uni.dcloud.io.uniplugin_module.R;

public class PopupComment extends BasePopup {

    private static PopupComment instance;

    public static PopupComment getInstance() {
        if (instance == null)
            instance = new PopupComment();
        return instance;
    }

    private Activity mContext;

    public PopupComment create(Activity mContext) {
        this.mContext = mContext;
        View view = View.inflate(mContext, R.layout.item_pop_comment, null);
        et = view.findViewById(R.id.et_comment);

        // Multiplying before dividing keeps integer rounding to the end. For example, a 2000 px
        // display gives 2000*3/5 = 1200 px.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getDisplayHeight() * 3 / 5);
        // The keyboard starts hidden, and ADJUST_RESIZE lets the popup shrink above the keyboard
        // instead of being covered by it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // These are the same two hide calls that dismiss makes, so an outside tap or the
                // back key, which close the window without calling dismiss, still run them.
                KeyboardUtils.hide(popupWindow);
                KeyboardUtils.hide(mContext);
            }
        });
        return this;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before closing the window. The dismiss listener then runs the same
        // calls a second time.
        KeyboardUtils.hide(popupWindow);
        KeyboardUtils.hide(mContext);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private EditText et;

    @Override
    public void show() {
        try {
            popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // Close the popup once the keyboard is hidden
            KeyboardUtils.setOnKeyboardListener(popupWindow.getContentView(), new KeyboardUtils.OnSoftKeyBoardChangeListener() {
                @Override
                public void onKeyboardChange(boolean isKeyboardShowing, int keyboardHeight) {
                    if (!isKeyboardShowing) {
                        dismiss();
                    }
                }
            });
            // Posted with a 100 ms delay on the content view's queue, so the keyboard request runs
            // after showAtLocation has put the window on screen.
            popupWindow.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (et != null) {
                        KeyboardUtils.show(et);
                    }
                }
            }, 100);
        } catch (Exception e) {
            // If create has not run, popupWindow is null. The resulting exception is printed here
            // and nothing is shown.
            e.printStackTrace();
        }
    }

}
