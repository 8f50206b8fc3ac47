/*
 * Stand-in for com.vincent.videocompressor.VideoCompress (not served): hands the work to the
 * ffmpeg program run as a process, and reports start, progress (percent of the input's duration
 * done, from ffmpeg's progress output), success (with the input's duration in ms) and failure to
 * the listener on the main thread.
 */
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compresses video by running the ffmpeg program as a child process on a new thread, each quality
 * level adding its own scale, crf or bitrate arguments, and posts every listener call to the main
 * looper. Progress divides ffmpeg's out_time_us by the duration read from its first "Duration:"
 * line: 5000000 µs of a 10000 ms input gives 5000000 / 10 / 10000 = 50 percent. onSuccess needs
 * exit code 0.
 */
public class VideoCompress {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern OUT_TIME = Pattern.compile("out_time_us=(\\d+)");

    public interface CompressListener {
        void onStart();

        void onSuccess(long duration);

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, listener, "-crf", "28");
    }

    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, listener, "-vf", "scale=trunc(iw*3/8)*2:trunc(ih*3/8)*2", "-crf", "30");
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, listener, "-vf", "scale=trunc(iw/4)*2:trunc(ih/4)*2", "-crf", "32");
    }

    public static void compressVideoOther(String srcPath, String destPath, int width, int height, int bitrate, CompressListener listener) {
        compress(srcPath, destPath, listener, "-vf", "scale=" + width + ":" + height, "-b:v", String.valueOf(bitrate));
    }

    private static void compress(String srcPath, String destPath, CompressListener listener, String... quality) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostats", "-i", srcPath));
            cmd.addAll(Arrays.asList(quality));
            cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-progress", "pipe:2", destPath));
            long duration = 0;
            boolean ok = false;
            try {
                Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = in.readLine()) != null; ) {
                    Matcher m = DURATION.matcher(line);
                    if (duration == 0 && m.find()) {
                        duration = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3))) * 1000);
                    }
                    m = OUT_TIME.matcher(line);
                    if (duration > 0 && m.find()) {
                        float percent = Math.min(100f, Long.parseLong(m.group(1)) / 10f / duration);
                        main.post(() -> listener.onProgress(percent));
                    } else if (duration > 0 && line.equals("progress=end")) {
                        main.post(() -> listener.onProgress(100f));
                    }
                }
                ok = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            long done = duration;
            boolean success = ok;
            main.post(() -> {
                if (success) {
                    listener.onSuccess(done);
                } else {
                    listener.onFail();
                }
            });
        }).start();
    }
}
