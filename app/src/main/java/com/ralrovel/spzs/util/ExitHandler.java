/*
 * Implements double-press exit: the first press shows a toast and stores its time, and a second
 * press within 2000 ms finishes this activity and every activity in ActivityStack.
 */
package com.ralrovel.spzs.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ralrovel.spzs.ActivityStack;

/**
 * 两秒内连按两次返回键退出程序
 */
public class ExitHandler {

    private Activity activity;
    /**
     * Starts at 0, so the very first press always falls outside the window.
     */
    private long lastPressed = 0;

    public ExitHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * keyCode and event are not examined and true is returned on every path, so every call counts
     * as a press and the key event is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (System.currentTimeMillis() - lastPressed > 2000) {
            lastPressed = System.currentTimeMillis();
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            activity.finish();
            ActivityStack.getInstance().finishAll();
        }
        return true;
    }
}
