/*
 * Wraps one shared OkHttp client to send asynchronous requests whose results come back through the
 * CallBack interface. loadUrlGet builds a percent-encoded query from a map and sends a GET.
 * loadUrl first runs such a GET to a fixed endpoint, passes its body to Tools.getSign to add a
 * "sign" entry, then POSTs the map as JSON. Every request goes through LoggingInterceptor, which
 * adds the AuthId and Authorization headers from UniBox. Each completion is handed to
 * RunOnThreadSwitchUtils.onMainRun, where the optional PopupLoading is dismissed before the
 * caller's callback runs.
 */
package io.dcloud.uniplugin.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import io.dcloud.uniplugin.popup.PopupLoading;
import io.dcloud.uniplugin.uni.UniBox;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class NetUtils {


    /**
     * Static, so getClient builds it once and every request from any instance reuses it.
     */
    private static OkHttpClient client;
    private static NetUtils instance;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
        }
        return instance;
    }

    /**
     * Receives each request's outcome with the caller's flag; an exception thrown from onSuccess
     * is caught and turned into onFail with a fixed prefix followed by the raw response body.
     */
    public interface CallBack {
        void onSuccess(final String data, String flag) throws Exception;

        void onFail(String msg, String flag);
    }


    /**
     * Returns before the response arrives. When isShow is true the popup is shown here and
     * dismissed on every completion path; a null data map sends the url unchanged.
     */
    public void loadUrlGet(Activity activity, final String url, HashMap<String, String> data, final boolean isShow, final String flag, final CallBack cb) {
        Log.e("zsd", "=====" + url);
        if (isShow) {
            PopupLoading.getInstance().create(activity).show();
        }
        StringBuilder query = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // The first pair starts with '?' and each later pair with '&'; keys and values are
                // percent-encoded, so {q: "a b"} becomes ?q=a%20b, and pair order follows HashMap
                // iteration.
                query.append(TextUtils.isEmpty(query) ? "?" : "&");
                query.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
            }
        }
        String fullUrl = url;
        if (!TextUtils.isEmpty(query)) {
            // A trailing slash is dropped only when a query is appended, so base/list/ with {q: 1}
            // becomes base/list?q=1, while an empty map leaves base/list/ as is.
            if (url.endsWith("/")) {
                fullUrl = url.substring(0, url.length() - 1) + query.toString();
            } else {
                fullUrl = url + query.toString();
            }
        }
        final Request request = new Request.Builder().url(fullUrl).get().build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RunOnThreadSwitchUtils.getInstance().onMainRun(new Runnable() {
                    @Override
                    public void run() {
                        if (isShow) {
                            PopupLoading.getInstance().dismiss();
                        }
                        if (cb != null) {
                            cb.onFail(e.getMessage(), flag);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so a non-2xx response's body is not
                // passed on; it is reported as a failure whose message is "HTTP " plus the code,
                // for example HTTP 404.
                final String json = response.body().string();
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                RunOnThreadSwitchUtils.getInstance().onMainRun(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's onSuccess runs inside the try, so any exception it throws,
                        // such as a JSON parse error, is reported through onFail instead.
                        try {
                            Log.e("zsd", json);
                            if (isShow) {
                                PopupLoading.getInstance().dismiss();
                            }
                            if (cb != null) {
                                cb.onSuccess(json, flag);
                            }
                        } catch (Exception e) {
                            if (isShow) {
                                PopupLoading.getInstance().dismiss();
                            }
                            if (cb != null) {
                                cb.onFail("数据解析异常" + json, flag);
                            }
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Signs and posts data in two chained asynchronous steps. The signing GET is made with isShow
     * false, so only this method's popup is shown. The caller's map is changed in place: a "sign"
     * entry is added before serialising.
     */
    public void loadUrl(Activity activity, final String url, final HashMap<String, Object> data, final boolean isShow, final CallBack cb) {
        Log.e("zsd", "=====" + url);
        Log.e("zsd", "=====" + new JSONObject(data).toString());
        if (isShow) {
            PopupLoading.getInstance().create(activity).show();
        }

        loadUrlGet(activity, "https://api.service.example/api/foodhome/kk", null, false, "", new CallBack() {
            @Override
            public void onSuccess(final String json, String flag) throws Exception {
                // Runs after the GET succeeded. If getSign or JSON building throws, loadUrlGet's
                // catch calls this wrapper's onFail, which dismisses the popup and forwards the
                // prefixed GET body to cb.
                data.put("sign", Tools.getSign(data, json));
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), new JSONObject(data).toString());
                final Request request = new Request.Builder().url(url).post(body).build();
                getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        RunOnThreadSwitchUtils.getInstance().onMainRun(new Runnable() {
                            @Override
                            public void run() {
                                if (isShow) {
                                    PopupLoading.getInstance().dismiss();
                                }
                                if (cb != null) {
                                    // flag here is the empty string the signing GET was issued
                                    // with, so cb always receives "" as its flag from this method.
                                    cb.onFail(e.getMessage(), flag);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Same handling as in loadUrlGet: non-2xx becomes an HTTP-code failure.
                        final String json = response.body().string();
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        RunOnThreadSwitchUtils.getInstance().onMainRun(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.e("zsd", json);
                                    if (isShow) {
                                        PopupLoading.getInstance().dismiss();
                                    }
                                    if (cb != null) {
                                        cb.onSuccess(json, flag);
                                    }
                                } catch (Exception e) {
                                    if (isShow) {
                                        PopupLoading.getInstance().dismiss();
                                    }
                                    if (cb != null) {
                                        cb.onFail("数据解析异常" + json, flag);
                                    }
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

            }

            @Override
            public void onFail(final String error, String flag) {
                RunOnThreadSwitchUtils .getInstance().onMainRun(new Runnable() {
                    @Override
                    public void run() {
                        if (isShow) {
                            PopupLoading.getInstance().dismiss();
                        }
                        if (cb != null) {
                            cb.onFail(error, flag);
                        }
                    }
                });
            }
        });
    }


    /**
     * Added to the shared client: it attaches the two credential headers from UniBox, logs request
     * and response with the elapsed time, and returns the response unchanged.
     */
    private class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request()
                    .newBuilder()
                    .addHeader("AuthId", UniBox.getInstance().getHeader_AuthId())
                    .addHeader("Authorization", UniBox.getInstance().getHeader_Authorization())
                    .build();

            // Time is measured around chain.proceed and printed in milliseconds, so a difference
            // of 1,500,000 ns is logged as 1.5ms.
            long t1 = System.nanoTime();

            // credentials are left out of the logged headers
            Log.d("---❤OkHttp", String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(),
                    request.headers().newBuilder().removeAll("AuthId").removeAll("Authorization").build()));

            Response response = chain.proceed(request);
            long t2 = System.nanoTime();

            Log.d("---❤OkHttp", String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

    /**
     * Builds the client once with 30-second connect, read and write timeouts plus the logging
     * interceptor; later calls return the same client.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new LoggingInterceptor())  //打印日志拦截器
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

}
