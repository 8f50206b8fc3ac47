/*
 * Stands in for the qiniu upload SDK's UploadManager: qiniu's cloud can't be reached or pointed
 * here, so each file is posted to the backend stand-in's upload address with its token and key;
 * the backend keeps it in the token's bucket and answers {"key","hash"} or {"error"}.
 * Callbacks come on the main thread, as the SDK's do.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadManager {
    static final String UP_HOST = "https://video.app.example/upload";
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void put(File file, String key, String token, UpCompletionHandler complete, UploadOptions options) {
        HttpUrl.Builder url = HttpUrl.get(UP_HOST).newBuilder().addQueryParameter("token", token).addQueryParameter("key", key);
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> e : options.params.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        String type = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
        Request request = new Request.Builder().url(url.build()).post(RequestBody.create(MediaType.parse(type), file)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> complete.complete(key, new ResponseInfo(-1, e.getMessage()), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json;
                try {
                    json = new JSONObject(response.body().string());
                } catch (Exception e) {
                    json = new JSONObject();
                }
                JSONObject answer = json;
                String error = json.has("key") ? json.optString("error", null) : json.optString("error", "no key");
                main.post(() -> {
                    if (error == null && options != null && options.progressHandler != null) {
                        // Progress comes only once, as 1.0 after the answer, unlike the qiniu SDK,
                        // which reports it while the file is sent.
                        options.progressHandler.progress(key, 1.0);
                    }
                    complete.complete(answer.optString("key", key), new ResponseInfo(response.code(), error), answer);
                });
            }
        });
    }
}
