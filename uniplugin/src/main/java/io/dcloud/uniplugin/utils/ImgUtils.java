/*
 * Writes a Bitmap to disk as PNG and returns the written path, or null when an IOException occurs.
 */
package io.dcloud.uniplugin.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtils {
    /**
     * Adds a missing trailing slash, then names the file IMG_<current millis>.png. For example,
     * "/x/videobmp" gives "/x/videobmp/IMG_<millis>.png".
     */
    public static String saveBmpToFile(Bitmap bmp, String filePath) {
        String outFilePath = "";
        try {
            if (!filePath.endsWith("/")) filePath += "/";
            outFilePath = filePath + "IMG_" + System.currentTimeMillis() + ".png";
            try (FileOutputStream fos = new FileOutputStream(outFilePath)) {//得到磁盘文件的输出流
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                // The quality value 100 is ignored for PNG, which is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                // The buffered stream is not closed itself, so this flush is what pushes its bytes
                // into fos before try-with-resources closes fos.
                bos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return outFilePath;
    }

    /**
     * No separator is inserted between the two parts, so filePath must already end with one, and
     * fileName should carry its own extension.
     */
    public static String saveBmpToFile(Bitmap bmp, String filePath, String fileName) {
        String outFilePath = "";
        try {
            outFilePath = filePath + fileName;
            try (FileOutputStream fos = new FileOutputStream(outFilePath)) {//得到磁盘文件的输出流
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return outFilePath;
    }
}
