/*
 * Stands in for the FFmpeg Android library's command callback (com.coder.ffmpeg), which is not
 * served: progress while ffmpeg runs, then completion or the error.
 */
package com.coder.ffmpeg.call;

public abstract class CommonCallBack {
    public void onProgress(int progress, long progressTime) {
    }

    public abstract void onComplete();

    public abstract void onError(int errorCode, String errorMsg);
}
