/*
 * Sends JSON to the server through OkHttp and hands the parsed reply back on the main thread. get
 * and post only build the request: GET puts the JSON text in the json query parameter, and POST
 * sends it as a UTF-8 JSON body. Both then go through send, which enqueues the request on OkHttp's
 * worker threads. A reply counts as success only when its Code field is 1; transport errors,
 * unparsable bodies and any other Code all end in onFailure with a message.
 */
package com.ralrovel.spzs.net;

import android.os.Handler;
import android.os.Looper;

import com.ralrovel.spzs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 访问服务端接口：请求体为 {"ClientInfo":"Android","Param":{...}}，返回 {"Code":..,"Message":..,"Result":..}。
 * Code 为 1 时回调成功方法（参数为整个返回的 JSON），否则或请求失败时回调失败方法（参数为 Message）。
 * 回调都在主线程执行。
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily by getInstance, which is synchronized so two threads asking for the first
     * time still get the same object.
     */
    private static HttpClient instance = null;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp runs its callbacks on worker threads, so every user callback is posted through this
     * main-looper Handler, which lets callers touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 请求回调：成功为 onSuccess，失败为 onFailure，调用方覆盖需要的一个或两个
     */
    public static abstract class ResponseCallback {
        /**
         * Both methods are empty, so a caller overrides only the outcome it cares about; an
         * outcome left unoverridden is silently dropped.
         */
        public void onSuccess(JSONObject response) {
        }

        public void onFailure(String message) {
        }
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * GET 请求，JSON 放在查询参数 json 中
     */
    public void get(String url, JSONObject json, ResponseCallback callback) {
        // addQueryParameter percent-encodes the JSON text, so braces and quotes reach the server
        // as an ordinary query value.
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder().addQueryParameter("json", json.toString()).build();
        send(new Request.Builder().url(httpUrl).build(), callback);
    }

    public void post(String url, JSONObject json, ResponseCallback callback) {
        // The media type carries charset=utf-8, so the JSON text is encoded as UTF-8 in the body.
        send(new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json.toString())).build(), callback);
    }

    private void send(final Request request, final ResponseCallback callback) {
        Logger.log(TAG, request.url().toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException, such as no route or a timeout, is reported with the same fixed
                // network-failure text, not the exception's message.
                deliverFailure(callback, "网络连接失败，请检查您的网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not looked at; only the body decides, so a non-JSON error
                // page falls into the parse-failure branch below.
                String body = response.body().string();
                final JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    deliverFailure(callback, "服务器返回数据错误！");
                    return;
                }
                // optInt defaults to 0, so a missing or non-numeric Code counts as failure:
                // {"Code":1,...} reaches onSuccess with the whole object, and
                // {"Code":0,"Message":"x"} reaches onFailure("x").
                if (json.optInt("Code", 0) == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(json);
                        }
                    });
                } else {
                    // A reply without Message gives onFailure an empty string.
                    deliverFailure(callback, json.optString("Message", ""));
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread, so onFailure runs there just as onSuccess does.
     */
    private void deliverFailure(final ResponseCallback callback, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(message);
            }
        });
    }
}
