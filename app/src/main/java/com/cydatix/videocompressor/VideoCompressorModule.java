/*
 * Exposes video helpers to JavaScript through Weex: a toast, a still frame saved as a PNG
 * thumbnail, and video compression through VideoCompress using one of three presets or a custom
 * width, height and bitrate. Thumbnails and compressed videos are written to a folder that
 * getBaseOutPath builds under the app's doc directory. That folder's name carries a millisecond
 * count fixed when the class loads, so every call in one process writes to the same folder. File
 * names come from a second-resolution timestamp formatted with the device locale. Compression runs
 * only if the storage permissions are already granted; it reports progress through a kept-alive
 * callback and the final outcome through a second callback.
 */
package com.cydatix.videocompressor;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.vincent.videocompressor.VideoCompress;

import io.dcloud.common.util.BaseInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class VideoCompressorModule extends WXSDKEngine.DestroyableModule {
    private static final String TAG = "VideoCompressorModule";
    private Toast toast = null;
    /**
     * The compressor method declares a local variable of the same name, so its output goes to
     * getBaseOutPath and not to this Downloads path.
     */
    private String outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    /**
     * Being static, this is evaluated once at class initialisation, so all instances and calls
     * share one folder name: "uniapp_temp_" followed by the millisecond count at that moment.
     */
    private static final String UNIAPP_TEMP = "uniapp_temp_" + System.currentTimeMillis();
    private static final String[] NEEDED_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Compared against requestCode in onRequestPermissionsResult; the value is 1.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;

    @JSMethod(uiThread = true)
    public void showToast(String message) {
        // uiThread = true on the annotation asks Weex to run this on the main thread, where Toast
        // must be created.
        Toast.makeText(mWXSDKInstance.getContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取视频缩略图
     */
    @JSMethod(uiThread = true)
    public void getVideoThumb(JSONObject params, JSCallback jsSuccessCallback) {
        // This runs before the try, so a missing "url" key throws a NullPointerException out of
        // the method and the callback is never invoked.
        String videoUrl = params.get("url").toString();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap thumb = null;
        try {
            // The headers map is empty, so no extra request headers go with a URL source.
            retriever.setDataSource(videoUrl, new HashMap<String, String>());
            // Without a time argument the retriever picks a representative frame. If it returns
            // null, bitmap.compress in saveBitmap throws a NullPointerException, which saveBitmap
            // does not catch, so control lands in the catch below and "Fail" is reported.
            thumb = retriever.getFrameAtTime();
            Date timestamp = new Date();
            // With second resolution, two calls within the same second get the same path;
            // saveBitmap deletes the existing file first, so the later thumbnail replaces the
            // earlier one.
            String thumbOutPath = getBaseOutPath() + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", getLocale()).format(timestamp) + ".png";
            saveBitmap(thumb, thumbOutPath);
            JSONObject jsResult = new JSONObject();
            jsResult.put("result", "Success");
            jsResult.put("thumbPath", thumbOutPath);
            jsSuccessCallback.invoke(jsResult);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsResult = new JSONObject();
            jsResult.put("result", "Fail");
            jsResult.put("thumbPath", "");
            jsSuccessCallback.invoke(jsResult);
        } finally {
            try {
                // Placed in finally so the retriever is released on both paths; the inner catch
                // handles the checked IOException that release declares.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void compressor(JSONObject params, JSCallback jsSuccessCallback, JSCallback jsProgressCallback) {
        Log.e(TAG, "compressor");
        // Calling getBaseOutPath also creates the output folders, and it does so before the
        // permission check, so they exist even when compression is refused.
        String outputDir = getBaseOutPath();
        // Permissions are only checked here, never requested, so a denied permission ends in the
        // toast of the else branch.
        boolean permissionsSuccess = checkPermissions(NEEDED_PERMISSIONS);

        if (permissionsSuccess) {
            final String file = params.get("file").toString();

            //压缩类型
            String quality = "3";
            // Defaults to "3" (low preset) when the key is absent; any present value goes through
            // toString, so a numeric 2 from JavaScript becomes "2" and matches the case below.
            if (params.get("quality") != null) {
                quality = params.get("quality").toString();
            }

            //自定义压缩参数
            int width = 0;
            int height = 0;
            int bitrate = 0;
            // Width, height and bitrate are parsed only for the custom preset. A missing key
            // throws a NullPointerException and a non-integer throws a NumberFormatException, both
            // before any compression starts. For the other presets they stay 0 and are not passed
            // on.
            if ("9".equals(quality)) {
                width = Integer.parseInt(params.get("width").toString());
                height = Integer.parseInt(params.get("height").toString());
                bitrate = Integer.parseInt(params.get("bitrate").toString());
            }

            final File videoFile = new File(file);
            Date timestamp = new Date();
            // Both paths are formatted from the same Date, so the .mp4 and .png share one base
            // name, for example VID_<yyyyMMdd_HHmmss>.mp4 and the matching .png.
            final String destPath = outputDir + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", getLocale()).format(timestamp) + ".mp4";
            final String destImgPath = outputDir + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", getLocale()).format(timestamp) + ".png";


            // A switch on the string value: "1" and any unrecognised value (for example "5") fall
            // to the high preset, "2" selects medium, "3" low and "9" the custom parameters.
            switch (quality) {
                case "1":
                default:
                    // The four listeners are built the same way: success reports type "Success"
                    // with outPath set to destPath, the duration and thumbPath; failure reports
                    // type "Fail" with outPath set to the original input file and no duration or
                    // thumbPath.
                    VideoCompress.compressVideoHigh(file, destPath, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(long duration) {
                            Log.e(TAG, "duration:" + duration);
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Success");
                            jsResult.put("outPath", destPath);
                            jsResult.put("duration", duration);
                            jsResult.put("thumbPath", destImgPath);
                            jsSuccessCallback.invoke(jsResult);
                        }

                        @Override
                        public void onFail() {
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Fail");
                            jsResult.put("outPath", file);
                            jsSuccessCallback.invoke(jsResult);
                        }

                        @Override
                        public void onProgress(float percent) {
                            // String.format without a Locale uses the default locale, so 45.678
                            // becomes "45.68", or "45,68" in a locale that uses a decimal comma;
                            // the same string is sent to JavaScript.
                            Log.e(TAG, "onProgress:" + String.format("%.2f", percent));
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Progress");
                            jsResult.put("progress", String.format("%.2f", percent));
                            // invokeAndKeepAlive keeps the Weex callback usable for repeated
                            // progress events, while the success and fail paths use invoke, which
                            // is meant for a single final call.
                            jsProgressCallback.invokeAndKeepAlive(jsResult);
                        }
                    });
                    break;
                case "2":
                    VideoCompress.compressVideoMedium(file, destPath, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(long duration) {
                            Log.e(TAG, "duration:" + duration);
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Success");
                            jsResult.put("outPath", destPath);
                            jsResult.put("duration", duration);
                            jsResult.put("thumbPath", destImgPath);
                            jsSuccessCallback.invoke(jsResult);
                        }

                        @Override
                        public void onFail() {
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Fail");
                            jsResult.put("outPath", file);
                            jsSuccessCallback.invoke(jsResult);
                        }

                        @Override
                        public void onProgress(float percent) {
                            Log.e(TAG, "onProgress:" + String.format("%.2f", percent));
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Progress");
                            jsResult.put("progress", String.format("%.2f", percent));
                            jsProgressCallback.invokeAndKeepAlive(jsResult);
                        }
                    });
                    break;
                case "3":
                    VideoCompress.compressVideoLow(file, destPath, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(long duration) {
                            Log.e(TAG, "duration:" + duration);
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Success");
                            jsResult.put("outPath", destPath);
                            jsResult.put("duration", duration);
                            jsResult.put("thumbPath", destImgPath);
                            jsSuccessCallback.invoke(jsResult);
                        }

                        @Override
                        public void onFail() {
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Fail");
                            jsResult.put("outPath", file);
                            jsSuccessCallback.invoke(jsResult);
                        }


                        @Override
                        public void onProgress(float percent) {
                            Log.e(TAG, "onProgress:" + String.format("%.2f", percent));
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Progress");
                            jsResult.put("progress", String.format("%.2f", percent));
                            jsProgressCallback.invokeAndKeepAlive(jsResult);
                        }
                    });
                    break;
                case "9":
                    // Only this preset passes the values parsed above; they go to VideoCompress
                    // unchanged, with no range check here.
                    VideoCompress.compressVideoOther(file, destPath, width, height, bitrate, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(long duration) {
                            Log.e(TAG, "duration:" + duration);
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Success");
                            jsResult.put("outPath", destPath);
                            jsResult.put("duration", duration);
                            jsResult.put("thumbPath", destImgPath);
                            jsSuccessCallback.invoke(jsResult);
                        }

                        @Override
                        public void onFail() {
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Fail");
                            jsResult.put("outPath", file);
                            jsSuccessCallback.invoke(jsResult);
                        }


                        @Override
                        public void onProgress(float percent) {
                            Log.e(TAG, "onProgress:" + String.format("%.2f", percent));
                            JSONObject jsResult = new JSONObject();
                            jsResult.put("type", "Progress");
                            jsResult.put("progress", String.format("%.2f", percent));
                            jsProgressCallback.invokeAndKeepAlive(jsResult);
                        }
                    });
                    break;
            }

        } else {
            // Only a toast is shown; neither JavaScript callback is invoked, so the caller gets no
            // result object on this path.
            Toast.makeText(mWXSDKInstance.getContext(), "没有权限", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns true only if every listed permission is granted, and returns true for a null or
     * empty array. The &= keeps any false, for example READ granted and WRITE denied gives true &
     * false = false.
     */
    private boolean checkPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean hasPermission = true;
        for (String perm : permissions) {
            hasPermission &= (PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), perm));
        }
        return hasPermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            for (int grantResult : grantResults) {
            }
        }
    }

    /**
     * Get System Locale (compatibility)
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        // The deprecated single-locale field, used only below API 24 by getLocale.
        return config.locale;
    }

    /**
     * Get System Locale (Added on Android N - Api level 24)
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        // Takes the first, highest-priority entry of the locale list.
        return config.getLocales().get(0);
    }

    private Locale getLocale() {
        Configuration config = mWXSDKInstance.getContext().getResources().getConfiguration();
        // Chooses by SDK version so that getLocales, which only exists from API 24 (N), is never
        // called on older devices.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? getSystemLocale(config)
                : getSystemLocaleLegacy(config);
    }

    private String getBaseOutPath() {
        // The trailing separator lets callers append a file name directly, giving sBaseFsAppsPath
        // + PDR + "/doc/" + UNIAPP_TEMP + "/QRZC/" + name.
        String outPath = BaseInfo.sBaseFsAppsPath + BaseInfo.PDR + File.separator + "doc" + File.separator + UNIAPP_TEMP + File.separator + "QRZC" + File.separator;
        File fileAppPath = new File(BaseInfo.sBaseFsAppsPath + BaseInfo.PDR + File.separator + "doc");
        // mkdir creates only one level, so the three directories are checked parent first. Its
        // return value is ignored, so a failure to create one shows up only when a later write
        // fails.
        if (!fileAppPath.exists()) {
            fileAppPath.mkdir();
        }
        File fileUniAppTemp = new File(BaseInfo.sBaseFsAppsPath + BaseInfo.PDR + File.separator + "doc" + File.separator + UNIAPP_TEMP);
        if (!fileUniAppTemp.exists()) {
            fileUniAppTemp.mkdir();
        }
        File fileOutDir = new File(BaseInfo.sBaseFsAppsPath + BaseInfo.PDR + File.separator + "doc" + File.separator + UNIAPP_TEMP + File.separator + "QRZC");
        if (!fileOutDir.exists()) {
            fileOutDir.mkdir();
        }
        return outPath;
    }

    public void saveBitmap(Bitmap bitmap, String savePath) {
        File file = new File(savePath);
        // Deleting first means an existing file at the same second-resolution path is replaced
        // rather than appended to.
        if (file.exists()) { // 如果文件存在，删除它
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out); // 将图片的内容写入到文件中
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // Errors are printed and not rethrown, so getVideoThumb still reports "Success" when
            // the file could not be opened for writing.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to release here: the retriever in getVideoThumb is released within that call, and no
     * other resource is kept open between calls.
     */
    @Override
    public void destroy() {

    }
}
