/*
 * Robolectric tests that drive the camera page as a user would. Device plays the uni-app host and
 * the phone's media hardware. Each test opens the camera through VideoModule.jumpCamera, taps
 * views, and runs the main looper with Device.until until a state is reached. Media stands in for
 * the media store behind the video picker, and pick() routes the picker's result back to the
 * camera. Outputs are checked by reading the "VIDEO" extra, a video path and a second path joined
 * by a comma, and measuring durations with ffprobe.
 */
package io.dcloud.uniplugin;

import static io.dcloud.uniplugin.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.dcloud.uniplugin.activity.CameraActivity;
import io.dcloud.uniplugin.activity.SendVideoActivity;
import io.dcloud.uniplugin.activity.VideoCutActivity;
import io.dcloud.uniplugin.activity.VideoPickActivity;
import io.dcloud.uniplugin.popup.PopupLoading;
import io.dcloud.uniplugin.uni.VideoModule;
import io.dcloud.uniplugin.utils.FileUtils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private ActivityController<CameraActivity> controller;
    private CameraActivity camera;

    /** The phone's media store: the videos the test puts in it. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared across tests; pick() sets it before the provider is created.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection. Each row fills the two columns the picker
            // asks for (path, duration) in that order.
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : paths) {
                // Uri, selection and sort order are ignored; rows come out in the order of paths.
                c.addRow(new Object[]{p, Device.durationMs(p)});
            }
            return c;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void open() {
        // The host activity is built and init has been called, but the camera page is not yet
        // started.
        VideoModule module = Device.host();
        module.jumpCamera();
        Activity page = (Activity) module.mUniSDKInstance.getContext();
        // jumpCamera started the camera from the host page, so its next started intent is used to
        // build the activity and bring it to resumed.
        controller = Robolectric.buildActivity(CameraActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        camera = controller.get();
    }

    /** Ends the camera page, and with it its timer thread stepping the clock. */
    @After
    public void close() {
        // Tests that already called close() are skipped here, since destroying twice would fail.
        if (!camera.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private Intent next() {
        // Takes the intent off the camera's queue, so each call returns the next one.
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void recordsPartsDeletesTheLastAndSendsTheRest() {
        camera.findViewById(R.id.fl_take).performClick();
        // The first tap starts a part; ll_ok becoming visible marks recording as under way.
        until(() -> camera.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.fl_take).performClick();
        TextView time = camera.findViewById(R.id.tv_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the part is closed 250 ms after the stop
        String first = time.getText().toString();
        camera.findViewById(R.id.fl_take).performClick();
        // The second part is recorded until the time label changes from its value after the first
        // part.
        until(() -> !time.getText().toString().equals(first));
        camera.findViewById(R.id.fl_take).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String both = time.getText().toString();

        camera.findViewById(R.id.ll_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // After the last part is deleted and confirmed, the time label no longer shows the total
        // of both parts.
        assertTrue(!both.equals(time.getText().toString()));

        camera.findViewById(R.id.ll_ok).performClick();
        until(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent send = next();
        assertEquals(SendVideoActivity.class.getName(), send.getComponent().getClassName());
        // The first path is the sent video. Its whole seconds must match the label, which then
        // counts only the remaining part.
        String[] video = send.getStringExtra("VIDEO").split(",");
        assertEquals(Device.durationMs(video[0]) / 1000 + "秒", time.getText().toString());
        // The second path must be a file that is not empty.
        assertTrue(new File(video[1]).length() > 0);
    }

    @Test
    public void resetAfterTheLengthLimitRecordsAgain() {
        camera.findViewById(R.id.fl_take).performClick();
        TextView time = camera.findViewById(R.id.tv_time);
        // Recording runs, with the clock stepped, until the label reaches the 180 s limit.
        until(() -> "180秒".contentEquals(time.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        camera.findViewById(R.id.iv_back).performClick();
        // The back tap opens a PopupWindow, fetched from the application's shadow.
        PopupWindow out = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        out.getContentView().findViewById(R.id.tv_reset).performClick();
        until(() -> "0秒".contentEquals(time.getText()));
        camera.findViewById(R.id.fl_take).performClick();
        // After the reset to 0, a new tap must show v_end again.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.v_end).getVisibility());
    }

    @Test
    public void loadingDismissedBeforeItShowsStaysHidden() {
        // show and dismiss both run before the main looper executes any posted work.
        PopupLoading.getInstance().create(camera).show();
        PopupLoading.getInstance().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PopupLoading.getInstance().isShow());
    }

    /**
     * Registers Media under the "media" authority so the picker's MediaStore query reaches it. The
     * picker's chosen result is then handed to the camera as the answer to its request.
     */
    private Intent pick(double seconds) throws Exception {
        Media.paths = new String[]{Device.video(seconds)};
        // Building the provider again in a later call replaces the earlier registration with the
        // new paths.
        Robolectric.buildContentProvider(Media.class).create("media");
        camera.findViewById(R.id.ll_xc).performClick();
        Intent pick = next();
        VideoPickActivity picker = Robolectric.buildActivity(VideoPickActivity.class, pick).setup().get();
        ListView lv = picker.findViewById(R.id.lv);
        // Taps the first and only row, which sets the picker's result and finishes it.
        lv.performItemClick(null, 0, 0);
        // The picker's intent identifies the camera's request, so the camera receives the result
        // as if the picker had returned.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return pick;
    }

    @Test
    public void pickedLongVideoIsCutToTheChosenSpan() throws Exception {
        // A 181 s video is over the limit, so the camera opens the cut page instead of sending it.
        pick(181);
        until(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent cut = next();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
        // Ends the camera page first so its timer no longer steps the clock while the cut page is
        // tested.
        close();

        VideoCutActivity cutter = Robolectric.buildActivity(VideoCutActivity.class, cut).setup().get();
        // The selection starts at the full span capped at 180 s.
        assertEquals("已选时长180s", ((TextView) cutter.findViewById(R.id.tv_select)).getText().toString());
        View border = cutter.findViewById(R.id.cut_view);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at the right edge grabs the right border, since it is nearer than the left at
            // 0. The move to half the width sets right to width/2, so half of 180 s, 90 s, is
            // selected.
            float x = action == MotionEvent.ACTION_DOWN ? border.getWidth() : border.getWidth() / 2f;
            // All three events share one timestamp, which is enough for VideoCutView because it
            // reads only action and x.
            border.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
        }
        assertEquals("已选时长90s", ((TextView) cutter.findViewById(R.id.tv_select)).getText().toString());
        cutter.findViewById(R.id.tv_ok).performClick();
        until(() -> shadowOf(cutter).peekNextStartedActivity() != null);
        String[] video = shadowOf(cutter).getNextStartedActivity().getStringExtra("VIDEO").split(",");
        assertEquals(90, Device.durationMs(video[0]) / 1000);
    }

    @Test
    public void videoUnderEighteenSecondsIsCutWhole() throws Exception {
        close();
        String mp4 = Device.video(17);
        // The cut page is opened directly with a "VIDEO" extra: the video path, a comma, and the
        // bitmap path from FileUtils.
        Intent open = new Intent().putExtra("VIDEO", mp4 + "," + FileUtils.getBmpPathForVideo(mp4));
        VideoCutActivity cutter = Robolectric.buildActivity(VideoCutActivity.class, open).setup().get();
        // Confirming without touching the borders keeps the whole 17 s.
        cutter.findViewById(R.id.tv_ok).performClick();
        until(() -> shadowOf(cutter).peekNextStartedActivity() != null);
        String[] video = shadowOf(cutter).getNextStartedActivity().getStringExtra("VIDEO").split(",");
        assertEquals(17, Device.durationMs(video[0]) / 1000);
    }

    @Test
    public void pickedVideoUnderSixSecondsIsRefused() throws Exception {
        pick(3);
        // A 3 s pick ends in a toast instead of a new page.
        until(() -> "视频不能少于6秒".equals(ShadowToast.getTextOfLatestToast()));
    }
}
