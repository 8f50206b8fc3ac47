/*
 * Static helpers that hide or show the soft keyboard through InputMethodManager.
 * setOnKeyboardListener infers whether the keyboard is showing from how much the window's visible
 * frame falls short of the root view's height.
 */
package io.dcloud.uniplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

public class KeyboardUtils {

    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardChange(boolean isKeyboardShowing, int keyboardHeight);
    }

    public static void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token to hide against.
        hide(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hide(PopupWindow popupWindow) {
        // A null popup, or one without content, is ignored.
        if (popupWindow != null && popupWindow.getContentView() != null) {
            hide(popupWindow.getContentView());
        }
    }

    private static void hide(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void show(EditText et) {
        // Focus is requested first so that the input method attaches to this field.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 键盘弹出/收起时回调（可见区域比根布局矮出四分之一以上视为键盘弹出）
     */
    public static void setOnKeyboardListener(View root, OnSoftKeyBoardChangeListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last reported state per listener. It starts false, so a first layout with the
            // keyboard closed reports nothing.
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // Height hidden at the bottom, e.g. root 2000 px with visible bottom 1300 gives
                // 700, which is above 2000/4 = 500, so the keyboard counts as shown.
                int height = root.getRootView().getHeight() - r.bottom;
                boolean show = height > root.getRootView().getHeight() / 4;
                // Only a change of state calls back; layouts that don't change it are silent.
                if (show != showing) {
                    showing = show;
                    // A hide is reported with height 0.
                    listener.onKeyboardChange(show, show ? height : 0);
                }
            }
        });
    }
}
