/*
 * Shows short toasts from any thread by handing the call to the main thread through
 * RunOnThreadSwitchUtils.
 */
package io.dcloud.uniplugin.utils;

import android.content.Context;
import android.widget.Toast;

import io.dcloud.uniplugin.uni.UniBox;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        RunOnThreadSwitchUtils.getInstance().onMainRun(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(String msg) {
        // Uses the context held by the UniBox singleton.
        showToast(UniBox.getInstance().getContext(), msg);
    }
}
