/*
 * Returns the Settings.Secure ANDROID_ID string as the device identifier despite the getImei name,
 * so no phone-state permission is involved.
 */
package com.ralrovel.spzs.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 设备标识（系统不再向普通应用提供 IMEI，使用 ANDROID_ID）
     */
    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
