/*
 * Polls a push endpoint every minute while push is enabled, and shows each returned message as a
 * system notification that opens a screen chosen by the message type. onStartCommand restarts the
 * poll runnable on a Handler. Each run posts the stored user id and the last seen push id, then
 * schedules itself again after INTERVAL. Each parsed message produces a notification and updates
 * "lastPushId" in the "FirstConfig" preferences, which the next request sends as LastId. onDestroy
 * cancels any pending run.
 */
package com.ralrovel.spzs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.ralrovel.spzs.activity.EasyNavigateActivity;
import com.ralrovel.spzs.activity.PushedAgentListActivity;
import com.ralrovel.spzs.activity.PushedLeaveMsgActivity;
import com.ralrovel.spzs.activity.PushedNewsActivity;
import com.ralrovel.spzs.model.PushMessage;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务：定时向推送服务器取新消息，以通知栏提示，点击打开对应的推送页面
 */
public class PushService extends Service {

    private static final String PUSH_URL = "http://www.service.example/Ashx/IWebService.ashx?method=PushMessage";
    /**
     * Poll period in milliseconds: 60 × 1000 = 60000, one minute.
     */
    private static final long INTERVAL = 60 * 1000;
    /**
     * Notification channel id, used only on Android O and later.
     */
    private static final String CHANNEL = "push";

    /**
     * A Handler built with no looper binds to the creating thread's looper; a service is created
     * on the main thread, so every poll runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchMessages();
            // Rescheduling follows the call to fetchMessages and does not depend on the callback,
            // so polling continues after both success and failure.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, PushService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first keeps repeated start requests from stacking several polling loops on
        // the same handler.
        handler.removeCallbacks(poll);
        // Push is on unless the preference has been saved as false. When it is off, the loop
        // cancelled above stays cancelled while the service keeps running.
        if (PreferenceUtil.getBoolean(this, "FirstConfig", "IsPushNotification", true)) {
            handler.post(poll);
        }
        // START_STICKY asks the system to recreate the service after it is killed. It then calls
        // onStartCommand again, which re-reads the preference.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }

    private void fetchMessages() {
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            // Sends -1 when no user id is stored and 0 as LastId before any push has been seen.
            param.put("UserId", PreferenceUtil.getInt(this, "FirstConfig", "userId", -1));
            param.put("LastId", PreferenceUtil.getInt(this, "FirstConfig", "lastPushId", 0));
            json.put("Param", param);
            json.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().post(PUSH_URL, json, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing or non-array "Result" gives null, which ends the loop before its first
                // pass.
                JSONArray list = response.optJSONArray("Result");
                for (int i = 0; list != null && i < list.length(); i++) {
                    PushMessage message = PushMessage.fromJson(list.optJSONObject(i));
                    showNotification(message);
                    // The id is written after each message, so after the loop it holds the last
                    // element's id. For example, Result ids [41, 42] leave lastPushId at 42.
                    PreferenceUtil.put(PushService.this, "FirstConfig", "lastPushId", message.getId());
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.log("PushService", error);
            }
        });
    }

    private void showNotification(PushMessage message) {
        Class<?> target;
        // 1 opens news, 2 leave messages and 3 the agent list. Any other value, including 0 when
        // "Type" is absent, opens EasyNavigateActivity.
        switch (message.getType()) {
            case 1:
                target = PushedNewsActivity.class;
                break;
            case 2:
                target = PushedLeaveMsgActivity.class;
                break;
            case 3:
                target = PushedAgentListActivity.class;
                break;
            default:
                target = EasyNavigateActivity.class;
                break;
        }
        Intent intent = new Intent(this, target);
        // PushMessage is Serializable, so the whole message travels as the "myNotification" extra
        // to whichever screen was chosen.
        intent.putExtra("myNotification", message);
        // Required when starting an activity from a service context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the message id as request code gives each message its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras when an id repeats, and FLAG_IMMUTABLE stops
        // other apps from filling in the intent.
        PendingIntent pending = PendingIntent.getActivity(this, message.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name, so calling this
            // for every notification leaves a single channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message.getTitle())
                .setContentIntent(pending)
                .setAutoCancel(true);
        // A later message with the same id replaces this notification instead of adding a second
        // one.
        manager.notify(message.getId(), builder.build());
    }
}
