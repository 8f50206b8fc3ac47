/*
 * Asks the server whether a newer build exists and, if so, shows a dialog offering to open the
 * download address. checkUpdate sends the installed versionCode through the shared HttpClient and
 * compares it with Result.VersionCode once the reply is back on the main thread. showResult
 * decides whether the user hears about an up-to-date app or a failed check. getInstance hands out
 * one shared instance.
 */
package com.ralrovel.spzs.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ralrovel.spzs.net.HttpClient;

import org.json.JSONObject;

/**
 * 软件更新检查：启动时静默检查，设置页手动检查
 */
public class LocationService {

    private static final String VERSION_URL = "https://www.app.example/Ashx/IWebService.ashx?method=AppVersion";
    private static LocationService instance = null;

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    /**
     * 服务端的 VersionCode 比当前版本新时提示下载
     *
     * @param showResult 已是最新版本或检查失败时是否提示
     */
    public void checkUpdate(final Context context, final boolean showResult) {
        // Final so the callback below can compare against it.
        final int versionCode;
        JSONObject json = new JSONObject();
        try {
            // Any exception while reading the package or building the JSON ends the check
            // silently, with no toast even when showResult is true.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // The body becomes {"Param":{"VersionCode":n},"ClientInfo":"Android"}, the envelope
            // HttpClient's server reads.
            json.put("Param", new JSONObject().put("VersionCode", versionCode));
            json.put("ClientInfo", "Android");
        } catch (Exception e) {
            return;
        }
        HttpClient.getInstance().post(VERSION_URL, json, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                final JSONObject result = response.optJSONObject("Result");
                // A missing VersionCode reads as 0 and so is never newer. With version 5
                // installed, a server answer of 6 shows the dialog, and an answer of 5 only shows
                // the toast when showResult is true.
                if (result != null && result.optInt("VersionCode") > versionCode) {
                    // The dialog is attached to context's window, so context must be an activity
                    // that is still showing when the reply arrives.
                    new AlertDialog.Builder(context)
                            .setTitle("发现新版本 " + result.optString("VersionName"))
                            .setMessage(result.optString("Description"))
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.optString("Url"))));
                                }
                            })
                            .setNegativeButton("以后再说", null)
                            .show();
                } else if (showResult) {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                if (showResult) {
                    // message is either HttpClient's network or data-error text or the server's
                    // Message.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
