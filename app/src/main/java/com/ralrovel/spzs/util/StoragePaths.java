/*
 * Fixes the directory for saved images under external storage and creates it when the class is
 * first loaded.
 */
package com.ralrovel.spzs.util;

import android.os.Environment;

import java.io.File;

/**
 * 本地存储路径
 */
public class StoragePaths {

    /**
     * 拍照等图片的保存目录
     */
    public static final String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SPZS/Image/";

    static {
        // Runs once at class load, so the first read of imageDir is enough to create the directory
        // and any missing parents.
        new File(imageDir).mkdirs();
    }
}
