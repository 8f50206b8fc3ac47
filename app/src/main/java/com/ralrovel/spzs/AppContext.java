/*
 * Records the screen's pixel size in static fields when the app starts and sets up the shared
 * image loader once, with an unlimited disk cache and on-disk caching on by default. Other code
 * reads the size through the static getters. onCreate calls init, so the values are ready before
 * any screen reads them.
 */
package com.ralrovel.spzs;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 应用：初始化图片加载器，记录屏幕尺寸
 */
public class AppContext extends Application {

    /**
     * Both stay 0 until init runs, so a read made before onCreate returns 0.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The isInited guard means only the first call configures the loader. Later calls to init
        // only refresh the screen size.
        if (!ImageLoader.getInstance().isInited()) {
            // 图片存到 SPZS/Cache，设置页显示并清除它的大小
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, "SPZS/Cache")))
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build())
                    .build());
        }
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 客户端标识，登录时与设备标识一起保存
     */
    public String getAgent() {
        // The result has the form "Android <release>; <model>", built from the running device's
        // build fields.
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }
}
