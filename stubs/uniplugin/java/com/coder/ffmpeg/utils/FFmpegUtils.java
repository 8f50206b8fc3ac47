/*
 * Stands in for the FFmpeg Android library's command builders (com.coder.ffmpeg), which is not
 * served: each returns an ffmpeg command line for FFmpegCommand.runCmd.
 */
package com.coder.ffmpeg.utils;

public class FFmpegUtils {

    /** Copies duration seconds from startTime seconds of srcFile into targetFile. */
    public static String[] cutVideo(String srcFile, int startTime, int duration, String targetFile) {
        return new String[]{"ffmpeg", "-y", "-ss", String.valueOf(startTime), "-t", String.valueOf(duration),
                "-i", srcFile, "-c", "copy", targetFile};
    }

    /** Slices srcFile into splitTime-second HLS segments beside the playlist targetFile. */
    public static String[] video2HLS(String srcFile, String targetFile, int splitTime) {
        return new String[]{"ffmpeg", "-y", "-i", srcFile, "-c", "copy", "-f", "hls",
                "-hls_time", String.valueOf(splitTime), "-hls_list_size", "0", targetFile};
    }
}
