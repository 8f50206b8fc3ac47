/*
 * Sends login requests through HttpClient to the local backend, which is started once for the
 * class and reset before each test. send makes a GET or POST call and then polls, idling the main
 * looper between sleeps, until a callback has stored its answer. Every test requires the callback
 * to run on the main thread. It also checks where the outcome lands: a successful login gives a
 * JSON result, a wrong password gives the server's message, and an unreachable address gives a
 * failure string.
 */
package com.ralrovel.spzs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @org.junit.Before
    public void freshBackend() {
        backend.Backend.reset();
    }

    private static final String LOGIN = "http://www.app.example/Ashx/IWebService.ashx?method=Login";

    /**
     * Slot 0 holds the response object or the failure message, and slot 1 records whether the
     * callback ran on the main looper. JUnit makes a new instance for each test, so the slots
     * start empty every time.
     */
    private final Object[] answer = new Object[2];

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    private JSONObject login(String name, String pwd) throws Exception {
        return new JSONObject().put("ClientInfo", "Android")
                .put("Param", new JSONObject().put("UserName", name).put("UserPwd", pwd).put("Imei", "test"));
    }

    private void send(String url, JSONObject body, boolean get) throws Exception {
        HttpClient.ResponseCallback callback = new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response;
                answer[1] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFailure(String message) {
                answer[0] = message;
                answer[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        };
        if (get) {
            HttpClient.getInstance().get(url, body, callback);
        } else {
            HttpClient.getInstance().post(url, body, callback);
        }
        // The loop waits up to 100 rounds of 100 ms, about 10 seconds. Each round idles the main
        // looper so a callback posted there can run.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no callback came in time, slot 1 is still null and this assertion fails too.
        assertEquals(true, answer[1]);
    }

    @Test
    public void rightLoginGoesToSuccessWithResult() throws Exception {
        send(LOGIN, login("spzs_maker", "123456"), false);
        JSONObject result = ((JSONObject) answer[0]).getJSONObject("Result");
        assertEquals(1, result.getInt("UserId"));
        assertEquals(1, result.getInt("WorkMode"));
    }

    @Test
    public void wrongLoginGoesToFailureWithServerMessage() throws Exception {
        // by GET: the server reads the body from the query parameter json
        send(LOGIN, login("spzs_maker", "wrong"), true);
        assertEquals("密码错误", answer[0]);
    }

    @Test
    public void failedRequestGoesToFailure() throws Exception {
        // Port 9 on the loopback address gets no usable reply, so the request ends in onFailure
        // with a message string.
        send("http://127.0.0.1:9/Ashx/IWebService.ashx?method=Login", login("spzs_maker", "123456"), false);
        assertTrue(answer[0] instanceof String);
    }
}
