/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which can't be had: records how long
 * each page stays in front and writes it to the log instead of sending it to Baidu.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {

    private static final Map<String, Long> resumed = new HashMap<String, Long>();

    public static void onResume(Context context) {
        resumed.put(context.getClass().getName(), System.currentTimeMillis());
    }

    public static void onPause(Context context) {
        Long start = resumed.remove(context.getClass().getName());
        if (start != null) {
            Log.i("StatService", context.getClass().getSimpleName() + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
