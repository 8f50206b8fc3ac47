/*
 * Drives VideoModule the way a host page would, under Robolectric, against the local backend. The
 * module is bound to a UniSDKInstance built on a plain activity, so every activity the module
 * starts is queued on that page's shadow rather than launched. The test reads that queue to build
 * the camera page by hand, prints its visible controls, then calls updateRSA while the camera page
 * is still open.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.activity.CameraActivity;
import io.dcloud.uniplugin.uni.VideoModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Plays the uni-app host's part and no more: a page (an activity) is the SDK instance's context;
 * it calls init with the user's token and request headers, jumpCamera, then updateRSA.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        backend.Backend.start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted on the application shadow before jumpCamera runs, so the camera page is built
        // with camera, audio and storage already allowed.
        shadowOf(page.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        UniJSCallback cb = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("callback: " + data);
            }

            // Forwards to invoke, so results sent with keep-alive print the same way as one-shot
            // results.
            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
        VideoModule module = new VideoModule();
        // The field is set directly because the module is built outside the SDK.
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.init("tk-7f3a1001", "auth-1001", "Bearer 5c9e0d1001", cb);
        module.jumpCamera();

        // Returns the intent jumpCamera queued, and removes it from the queue.
        Intent started = shadowOf(page).getNextStartedActivity();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, started).setup();
        System.out.println("opened " + started.getComponent().getShortClassName() + " with controls:");
        print((ViewGroup) camera.get().findViewById(android.R.id.content), "  ");
        module.updateRSA("auth-1001", "Bearer 5c9e0d1001-new", cb);
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.fl_take).getVisibility());
        // Lifecycle is driven in Android order (pause, stop, destroy) so the camera page's
        // teardown code runs.
        camera.pause().stop().destroy();
    }

    /**
     * Walks the tree depth first and prints only visible views that have an id, with a TextView's
     * text in quotes. Hidden groups are skipped with all their children. The indent is passed
     * through unchanged, so nested views print at the same depth.
     */
    private static void print(ViewGroup group, String indent) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // The NO_ID check matters because getResourceEntryName throws
            // Resources.NotFoundException for an id with no resource.
            if (v.getVisibility() == View.VISIBLE && v.getId() != View.NO_ID) {
                String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
                System.out.println(indent + v.getResources().getResourceEntryName(v.getId()) + text);
            }
            if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
                print((ViewGroup) v, indent);
            }
        }
    }
}
