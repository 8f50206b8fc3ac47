/*
 * Stands in for the qiniu upload SDK's per-upload options: extra form parameters, the file's type
 * and the progress callback.
 */
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
    final Map<String, String> params;
    final String mimeType;
    final UpProgressHandler progressHandler;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, Object cancellationSignal) {
        // checkCrc and cancellationSignal are ignored here, unlike the qiniu SDK.
        this.params = params;
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
    }
}
