/*
 * Keeps a context and reads the current screen width in pixels from its display metrics on each
 * call.
 */
package com.ralrovel.spzs.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DisplayHelper {

    private Context context;

    public DisplayHelper(Context context) {
        this.context = context;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
