/*
 * Converts dp values to whole pixels.
 */
package com.ralrovel.spzs.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    /**
     * Adds 0.5 before the cast so the result rounds: 3dp at density 1.5 is 4.5, plus 0.5 gives
     * 5px.
     */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
