/*
 * Saves and reads per-key boolean flags in the shared preferences file named PER, opened in mode
 * 0.
 */
package io.dcloud.uniplugin.utils;

import android.content.Context;

public class SpUtils {

    public static void setPermission(Context context,String str,boolean isPermission){
        context.getSharedPreferences("PER",0).edit().putBoolean(str,isPermission).apply();
    }

    public static boolean isPermission(Context context,String str){
        // Keys that were never set read as false.
        return context.getSharedPreferences("PER",0).getBoolean(str,false);
    }

}
