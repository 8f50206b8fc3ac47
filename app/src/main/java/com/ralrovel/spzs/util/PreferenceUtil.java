/*
 * Groups three separate helpers: typed reads and writes on a named SharedPreferences file,
 * recursive size and delete operations on files, and a multipart image upload. Every preference
 * call opens the file by name in private mode and writes with commit. uploadFiles posts
 * asynchronously and reports only success to its callback; every failure is logged instead.
 */
package com.ralrovel.spzs.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * SharedPreferences 读写及文件工具
 */
public class PreferenceUtil {

    private static final String UPLOAD_URL = "http://www.shop-service.example/Ashx/IWebService.ashx?method=UPLOADFILE";

    /**
     * onSuccess is called on OkHttp's background thread, so UI work inside it has to be posted to
     * the main thread.
     */
    public interface UploadCallback {
        /**
         * @param list 上传后的文件路径，与上传的文件一一对应
         */
        void onSuccess(List<String> list);
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // commit writes synchronously, so the calling thread waits until the file is written.
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    /**
     * 按值的类型（Boolean、Integer、String）保存
     */
    public static void put(Context context, String file, String key, Object value) {
        // Booleans and Integers keep their type; anything else, including Long, Float and null, is
        // stored as String.valueOf text, e.g. 5L becomes "5" and null becomes "null", so such keys
        // are read back with getString.
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void deleteFile(File file) {
        // Children are removed first because File.delete fails on a non-empty directory; listFiles
        // returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, so its length is the base case; a directory's size
        // is the sum over its whole tree, and an empty directory counts 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.##");
        // The result is never smaller than the KB unit: 512 bytes gives 0.5KB, while 1536000 bytes
        // is 1500 KB and so becomes 1.46MB.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        return format.format(kb / 1024) + "MB";
    }

    /**
     * 上传文件（multipart，字段名 file），服务端在 Result 中返回各文件的路径
     */
    public static void uploadFiles(List<String> paths, final UploadCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : paths) {
            File file = new File(path);
            body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        Request request = new Request.Builder().url(UPLOAD_URL).post(body.build()).build();
        // A new OkHttpClient is created for each upload and the call is enqueued, so this method
        // returns before any response arrives.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only logged; the callback has no failure method and is not
                // called.
                Logger.log("PreferenceUtil", "上传失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONArray array = json.optJSONArray("Result");
                    // Success requires Code 1 and a Result array; anything else logs the server's
                    // Message and returns without calling back.
                    if (json.optInt("Code") != 1 || array == null) {
                        Logger.log("PreferenceUtil", "上传失败：" + json.optString("Message"));
                        return;
                    }
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                    callback.onSuccess(list);
                } catch (Exception e) {
                    Logger.log("PreferenceUtil", "上传失败：" + e.getMessage());
                }
            }
        });
    }
}
