/*
 * Stands in for the FFmpeg Android library's runner (com.coder.ffmpeg), which is not served: the
 * command goes to the system's ffmpeg program, run as a process on the calling thread; its
 * "Duration:" and "time=" output give the progress.
 */
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FFmpegCommand {

    public static void runCmd(String[] cmd, CommonCallBack callBack) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            long total = 0;
            String line;
            String last = "";
            while ((line = in.readLine()) != null) {
                last = line.isEmpty() ? last : line;
                long t = time(line, "Duration: ");
                if (total <= 0) {
                    total = t;
                } else if ((t = time(line, "time=")) >= 0) {
                    callBack.onProgress((int) Math.min(100, t * 100 / total), t);
                }
            }
            int rc = p.waitFor();
            if (rc == 0) {
                callBack.onComplete();
            } else {
                callBack.onError(rc, last);
            }
        } catch (Exception e) {
            callBack.onError(-1, e.getMessage());
        }
    }

    /** Milliseconds of the HH:MM:SS.xx after tag, or -1. */
    private static long time(String line, String tag) {
        int i = line.indexOf(tag);
        if (i < 0) {
            return -1;
        }
        try {
            String[] t = line.substring(i + tag.length(), i + tag.length() + 11).split(":");
            return (long) ((Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Double.parseDouble(t[2])) * 1000);
        } catch (Exception e) {
            return -1;
        }
    }
}
