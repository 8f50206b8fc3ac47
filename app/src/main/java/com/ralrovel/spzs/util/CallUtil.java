/*
 * Static helpers over system services. They open the dialer, check whether a service class is
 * running, and pull a 4 to 6 digit code out of an SMS. They also send the launcher's
 * install-shortcut broadcast and read the app's version name. The only state they share is the
 * isShortcutCreated preference, which createShortcut writes and isShortcutCreated reads.
 */
package com.ralrovel.spzs.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拨号、服务状态、桌面快捷方式等系统相关工具
 */
public class CallUtil {

    /**
     * 打开拨号界面
     */
    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets the dialer start from a non-activity context such as a service or the
        // application, where starting an activity without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares against the fully qualified class name, since that is what getClassName
        // returns.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已创建桌面快捷方式
     */
    public static boolean isShortcutCreated(Context context) {
        return PreferenceUtil.getBoolean(context, "Preferences", "isShortcutCreated", false);
    }

    /**
     * 创建启动指定 Activity 的桌面快捷方式
     */
    public static void createShortcut(Activity activity, Class<?> launchClass) {
        Intent launch = new Intent(activity, launchClass);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // The duplicate extra set to false asks the launcher not to add a second icon if one
        // already exists.
        shortcut.putExtra("duplicate", false);
        activity.sendBroadcast(shortcut);
        // The flag is written as soon as the broadcast is sent, whether or not the launcher acted
        // on it.
        PreferenceUtil.putBoolean(activity, "Preferences", "isShortcutCreated", true);
    }

    /**
     * 从短信内容中取出验证码（4到6位数字）
     */
    public static String extractAuthCode(String sms) {
        // find takes the first run of digits and the greedy quantifier takes up to six of it:
        // "code 1234567" gives "123456", and text with no 4-digit run gives "".
        Matcher matcher = Pattern.compile("\\d{4,6}").matcher(sms);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * Reads the app's own package, so the declared NameNotFoundException is still left for the
     * caller to handle.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
