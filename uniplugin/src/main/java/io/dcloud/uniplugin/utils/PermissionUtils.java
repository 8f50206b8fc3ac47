/*
 * Requests Android runtime permissions through AndPermission and reports the result to a
 * PermissionCallBack. The static arrays group permissions by feature, each paired with a message
 * string shown if the user refuses. permissionCall reports success at once when no request is
 * needed; otherwise it asks the system and, on refusal, reports failure and offers a dialog that
 * opens the app's system settings page. setPermission and getPermission keep per-key booleans in
 * the "PERMISS" shared preferences of the UniBox context.
 */
package io.dcloud.uniplugin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.dcloud.uniplugin.uni.UniBox;

import java.util.List;

public class PermissionUtils {

    /**
     * When true, permissionCall reports success on API 23 and above without checking or requesting
     * anything.
     */
    public static boolean isPerOk = false;

    private static PermissionUtils instance;

    /**
     * Creates the shared instance on the first call and reuses it afterwards.
     */
    public static PermissionUtils getInstance() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    /**
     * Pass each array to permissionCall together with the message field declared right after it.
     */
    public static String[] PermissionLoading = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    public static String PermissionLoadingMsg = "为能给您推荐合适的货源以及查看地图周边，需要您开启定位、存储权限";

    public static String[] PermissionLocation = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    public static String PermissionLocationMsg = "为使用定位功能，请前往设置界面授予位置权限";

    public static String[] PermissionStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String PermissionStorageMsg = "为使用存储功能，请前往设置界面授予存储权限";

    public static String[] PermissionCall = {Manifest.permission.CALL_PHONE};
    public static String PermissionCallMsg = "为使用电话功能，请前往设置界面授予电话权限";

    public static String[] PermissionCamera = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    public static String PermissionCameraMsg = "为使用录像、相册功能，请前往设置界面授予相机、存储、录音权限";



    /**
     * The callback gets true at once when the permissions are already held, isPerOk is set, or the
     * device runs below API 23, where permissions are granted at install time; otherwise the
     * result arrives later from AndPermission.
     */
    public void permissionCall(final Activity context, final String[] permissions, final String msg, final PermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (isPerOk || AndPermission.hasPermissions(context, permissions)) {
                if (callBack != null) {
                    callBack.permissionChange(true);
                }
            } else {
                AndPermission.with(context)
                        .runtime()
                        .permission(permissions)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                if (callBack != null) {
                                    callBack.permissionChange(true);
                                }
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // Failure is reported before the dialog appears, and the dialog's
                                // choice does not call the callback again, so a grant made later
                                // in settings is seen only by a new permissionCall.
                                if (callBack != null) {
                                    callBack.permissionChange(false);
                                }
                                DialogUtils.showDialog(context, "温馨提示", msg, "去授权", "暂不授权", true, new DialogUtils.CallBack() {
                                    @Override
                                    public void onClickListener(boolean isOk) {
                                        if (isOk) {
                                            try {
                                                // Opens this app's details page in system settings;
                                                // any exception from starting it is printed and
                                                // otherwise ignored.
                                                Intent intent = new Intent();
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                                intent.setData(uri);
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        })
                        .start();
            }
        } else {
            if (callBack != null) {
                callBack.permissionChange(true);
            }
        }
    }


    /**
     * Called with true when the request is granted or not needed, and false when it is denied.
     */
    public interface PermissionCallBack {
        public void permissionChange(boolean isSuccess);
    }

    /**
     * Stores the flag under key str; apply writes in the background.
     */
    private void setPermission(String str, boolean isPer) {
        UniBox.getInstance().getContext().getSharedPreferences("PERMISS", Context.MODE_PRIVATE)
                .edit().putBoolean(str, isPer).apply();
    }

    /**
     * Returns false for a key that was never stored.
     */
    private boolean getPermission(String str) {
        return UniBox.getInstance().getContext().getSharedPreferences("PERMISS", Context.MODE_PRIVATE)
                .getBoolean(str, false);
    }

}
