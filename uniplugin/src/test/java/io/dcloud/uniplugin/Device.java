/*
 * Stands in for the phone and the uni-app host in the tests. Shadows replace SystemClock.sleep,
 * MediaRecorder and MediaMetadataRetriever, and ffmpeg and ffprobe, run as real processes, make
 * and measure video files. host() starts the backend, sets up MediaPlayer durations, builds a host
 * activity with permissions granted, and calls VideoModule.init with a callback that collects
 * answers. until() runs the main looper in 50 ms clock steps while background threads catch up in
 * real time.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.uniplugin.uni.VideoModule;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * The phone and the uni-app host for the tests: the camera's recorder writes an ffmpeg test
 * pattern, ffprobe/ffmpeg read videos for MediaMetadataRetriever and MediaPlayer, and the host
 * activity calls VideoModule.init with a seeded user (stubs/server/data/live_users.json).
 */
public class Device {
    /**
     * Every value passed to the Answers callback, in order. It is emptied on each host() call.
     */
    public static final List<Object> answers = new ArrayList<>();

    /** Background SystemClock.sleep: the clock moves as asked in a fiftieth of the time. */
    @Implements(SystemClock.class)
    public static class Clock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                // Waits millis/50 of real time, but at least 1 ms, so background loops still
                // yield. Then the paused clock advances by the full amount, e.g. sleep(1000) waits
                // 20 ms and moves the clock 1000 ms.
                Thread.sleep(Math.max(1, millis / 50));
            } catch (InterruptedException ignored) {
            }
            ShadowPausedSystemClock.sleep(millis);
        }
    }

    /** Records a test pattern as long as the clock ran. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long start;

        @Implementation
        protected void start() {
            super.start();
            // Start time on the paused clock, so the recorded length follows clock time, not wall
            // time.
            start = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            // Writes a test-pattern video as long as the clock ran, e.g. 2500 ms gives 2.5 s, at
            // the path the recorder was given.
            video(getOutputPath(), (SystemClock.uptimeMillis() - start) / 1000.0);
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int keyCode) {
            long ms = durationMs(path);
            // Only the duration key gets a value, in milliseconds as a string. Other keys, and
            // files whose duration can't be measured (0), return null.
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && ms > 0 ? String.valueOf(ms) : null;
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            String png = path + "." + timeUs + ".png";
            // Extracts one frame at timeUs converted to seconds into a PNG next to the video,
            // named after the time.
            run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path, "-frames:v", "1", png);
            // An empty or missing PNG, for example when asking past the end, gives a null frame.
            return new File(png).length() > 0 ? BitmapFactory.decodeFile(png) : null;
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs) {
            // Passes OPTION_CLOSEST_SYNC, which the two-argument method ignores.
            return getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
    }

    /** A retriever that notes the times frames are asked at and gives a blank frame for each. */
    @Implements(MediaMetadataRetriever.class)
    public static class Times extends Retriever {
        /**
         * A copy-on-write list: iterating it sees a snapshot even if another thread appends
         * meanwhile.
         */
        public static final List<Long> asked = new CopyOnWriteArrayList<>();

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            asked.add(timeUs);
            // Returns a blank 1x1 frame without running ffmpeg, so only the requested times
            // matter.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /** Makes a video of the given seconds at path (a 160x120 test pattern with a tone). */
    public static String video(String path, double seconds) {
        String d = String.valueOf(seconds);
        // Picture and tone are both d seconds long, and -shortest ends the file with the shorter
        // stream. -y overwrites the path.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + d + ":size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + d, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", path);
        return path;
    }

    public static String video(double seconds) throws Exception {
        return video(File.createTempFile("clip", ".mp4").getPath(), seconds);
    }

    public static long durationMs(String path) {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path.replace("file://", "")).trim();
        // Anything but a plain number, such as an error message or an empty string, counts as 0.
        // Otherwise the seconds are truncated to milliseconds, e.g. "17.000000" becomes 17000.
        return out.matches("[0-9.]+") ? (long) (Double.parseDouble(out) * 1000) : 0;
    }

    static String run(String... cmd) {
        try {
            // Error output is merged into the output, so the caller sees messages from failed runs
            // as well.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // All output is read before waiting, so a process with a lot of output isn't blocked
            // on a full pipe.
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            return out;
        } catch (Exception e) {
            // Any failure to start or read the process fails the test as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The host page: starts the backend, grants the permissions and calls init as uni-app does. */
    public static VideoModule host() {
        Backend.start();
        // MediaPlayer gets the ffprobe duration of the path it was given, with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                (int) durationMs(ReflectionHelpers.getField(ds, "dataSource")), 0));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoModule module = new VideoModule();
        // The module needs its SDK instance set before init, as the uni-app host does.
        module.mUniSDKInstance = new UniSDKInstance(page);
        // Cleared before init so answers from an earlier test don't carry over.
        answers.clear();
        module.init("tk-7f3a1001", "auth-1001", "Bearer 5c9e0d1001", new Answers());
        return module;
    }

    /** Runs the main looper, the clock stepping, until the condition holds (at most 30 s). */
    public static void until(BooleanSupplier condition) {
        // Limited by wall time, not clock time, since each pass moves the paused clock 50 ms.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            // The looper always runs once before the first check, even if the condition already
            // holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives background threads, which sleep in real time, a chance to move on between
                // steps.
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        fail("condition not met in 30 s");
    }

    /**
     * Both callback kinds append to answers, so tests see one-shot and keep-alive answers in one
     * list.
     */
    static class Answers implements io.dcloud.feature.uniapp.bridge.UniJSCallback {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    }
}
