/*
 * Provides file helpers for the video plugin: writing and copying files, renaming, deleting,
 * measuring and formatting sizes, and managing cache folders under the app's external cache
 * directory. The cache paths come from createVideoCache, which reads the context stored in UniBox,
 * so VideoModule.init must have run first. The video helpers read a frame or the duration through
 * a MediaMetadataRetriever supplied by MmrUtils. Most methods catch exceptions and return false,
 * null, an empty string or 0 instead of throwing.
 */
package io.dcloud.uniplugin.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import io.dcloud.uniplugin.uni.UniBox;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {
    /**
     * path and fileName are joined directly, so path must end with a separator. Any existing file
     * is replaced. The method returns true only after all bytes were written and flushed.
     */
    public static boolean createFileWithByte(String path, String fileName, byte[] bytes) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        boolean flag = false;
        try {
            /*
             * 创建文件
             */
            File file = new File(path + fileName);
            /*
             * 如果文件存在则删除
             */
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            /*
             * 写入文件
             */
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
            /*
             * 返回值设置成功
             */
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            /*
             * 返回值设置失败
             */
            flag = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * The copy keeps the source file name inside storagePath, which must end with a separator. It
     * returns null if the old target can't be deleted or the new one can't be created. If the
     * source is missing, an empty target file is left behind and null is returned.
     */
    public static String copyFile(String oldPath, String storagePath) {
        String newPath = null;
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(storagePath + oldFile.getName());
            if (newFile.exists()) {
                if (!newFile.delete()) return null;
            }
            boolean newFileOk = newFile.createNewFile();
            if (!newFileOk) return null;
            if (oldFile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldFile); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // The copy runs in 1024-byte chunks until read returns -1 at end of stream.
                    while ((length = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, length);
                    }
                    fs.flush();
                }
                newPath = newFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newPath;
    }

    /**
     * Removes every space from the whole path, for example "/a/my clip.mp4" becomes
     * "/a/myclip.mp4". The original path comes back unchanged when it has no spaces or the rename
     * fails, and "" comes back on an exception.
     */
    public static String renameFile(String path) {
        try {
            if (path.contains(" ")) {
                File file = new File(path);
                File rename = new File(path.replace(" ", ""));
                if (file.renameTo(rename)) {
                    return rename.getAbsolutePath();
                }
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each unit is picked by the first threshold the value stays under. For example, 1536 is at
     * least 1024 but below 1048576, so it becomes 1536/1024 = 1.5, giving "1.50KB".
     */
    public static String formatFileSize(long memory) {
        DecimalFormat df = new DecimalFormat("#.00");
        // Zero is handled apart because the "#.00" pattern would format it as ".00".
        if (memory == 0) return "0.00B";
        String fileSizeString = "";
        if (memory < 1024) {
            fileSizeString = df.format((double) memory) + "B";
        } else if (memory < 1048576) {
            fileSizeString = df.format((double) memory / 1024) + "KB";
        } else if (memory < 1073741824) {
            fileSizeString = df.format((double) memory / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) memory / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Clears a directory's files recursively but leaves the folder entries in place. The result is
     * true when at least one entry was found, whether or not a delete succeeded. It is false for a
     * missing path, a non-directory or an empty directory.
     */
    public static boolean delAllFile(String path) {
        boolean flag = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            if (!file.isDirectory()) {
                return false;
            }
            String[] tempList = file.list();
            File temp;
            for (String s : tempList) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + s);
                } else {
                    temp = new File(path + File.separator + s);
                }
                if (temp.isFile()) {
                    temp.delete();
                    flag = true;
                }
                if (temp.isDirectory()) {
                    delAllFile(path + "/" + s);//删除子文件夹里面的文件
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static void deleteFile(String s) {
        try {
            File file = new File(s);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a directory this sums the sizes of all nested files. A missing path counts as 0.
     */
    public static long getFileSize(String s) {
        long fileSize = 0;
        try {
            File file = new File(s);
            if (file.exists()) {
                if (file.isFile()) {
                    fileSize = file.length();
                } else {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File value : files) {
                            fileSize += getFileSize(value.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Creates the folder on demand. File.toString drops the trailing separator, so callers must
     * add one before a file name.
     */
    public static String getVideoCachePath() {
        try {
            File file = new File(createVideoCache() + "videocache" + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Removes only the direct children. File.delete fails on non-empty subfolders, so those stay.
     */
    public static void clearVideoCache() {
        try {
            File file = new File(getVideoCachePath());
            if (file.listFiles() != null) {
                for (File childFile : file.listFiles()) {
                    childFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearVideoHlsCache() {
        try {
            File file = new File(getVideoHlsPath());
            if (file.listFiles() != null) {
                for (File childFile : file.listFiles()) {
                    childFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVideoPath() {
        try {
            File file = new File(createVideoCache() + "video" + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVideoHlsPath() {
        try {
            File file = new File(createVideoCache() + "videohls" + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVideoBmpPath() {
        try {
            File file = new File(createVideoCache() + "videobmp" + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the external cache directory of the context held by UniBox. The returned path ends with
     * a separator so the sub-folder names can be appended directly.
     */
    public static String createVideoCache() {
        String directoryPath = UniBox.getInstance().getContext().getExternalCacheDir().getAbsolutePath();
        try {
            File file = new File(directoryPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return directoryPath + File.separator;
    }

    public static String getStorageMp4() {
        // The separator is added here because getVideoCachePath returns no trailing one. The
        // millisecond timestamp is the only thing that makes each name distinct.
        return getVideoCachePath() + "/" + System.currentTimeMillis() + ".mp4";
    }

    public static String getBmpPathForVideo(String videoPath) {
        // 100000 is in microseconds for getFrameAtTime, so the thumbnail is the frame at 0.1 s.
        // The PNG goes to the videobmp cache folder.
        return ImgUtils.saveBmpToFile(getBmpForVideo(videoPath, 100000), getVideoBmpPath());
    }

    /**
     * time is in microseconds. The result is null for a missing or zero-length file or on any
     * error. setDataSource rebinds the retriever to this video on each call.
     */
    public static Bitmap getBmpForVideo(String videoPath, long time) {
        try {
            MediaMetadataRetriever mmr = MmrUtils.getInstance().getMmr();
            File file = new File(videoPath);
            if (file.exists()) {
                if (file.length() > 0) {
                    mmr.setDataSource(videoPath);
                    return mmr.getFrameAtTime(time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result is the container's duration metadata in milliseconds, or 0 when the file is
     * missing or empty, the key is absent, or reading fails.
     */
    public static long getVideoDur(String videoPath) {
        try {
            MediaMetadataRetriever mmr = MmrUtils.getInstance().getMmr();
            File file = new File(videoPath);
            if (file.exists()) {
                if (file.length() > 0) {
                    mmr.setDataSource(videoPath);
                    String str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (str != null) {
                        return Long.parseLong(str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


}
