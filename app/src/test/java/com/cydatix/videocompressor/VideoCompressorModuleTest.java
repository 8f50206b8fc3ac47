/*
 * Robolectric tests that call VideoCompressorModule's showToast, getVideoThumb and compressor the
 * way a page script would, with Results collecting every callback value. Before each test the
 * ffmpeg command line makes a two-second 320x240 lossless video in a temporary folder, so ffmpeg
 * must be on the PATH. The shadowed MediaMetadataRetriever only returns frames registered with it,
 * so the thumbnail test feeds it a frame cut by ffmpeg. The compression test polls the main looper
 * until the done callback has fired.
 */
package com.cydatix.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.common.util.BaseInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays the weex host's part: gives the module its page instance and calls its methods on a video made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressorModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final VideoCompressorModule module = new VideoCompressorModule();
    private File video;

    @Before
    public void setUp() throws Exception {
        // The page instance is assigned straight into the module's field, the part a weex host
        // would otherwise play.
        module.mWXSDKInstance = new WXSDKInstance(app);
        video = new File(tmp.getRoot(), "in.mp4");
        // x264 with -qp 0 is lossless, so the input is large and the later check that each output
        // is smaller than it has room to pass. Two seconds at 25 fps is 50 frames.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25", "-c:v", "libx264", "-qp", "0", video.getPath());
    }

    @Test
    public void showToast() {
        module.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getVideoThumb() throws Exception {
        File frame = new File(tmp.getRoot(), "frame.png");
        ffmpeg("-i", video.getPath(), "-frames:v", "1", frame.getPath());
        // The frame is registered for this path at time 1; without it the shadow has no bitmap to
        // give the module.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, BitmapFactory.decodeFile(frame.getPath()));
        Results results = new Results();
        module.getVideoThumb(params("url", video.getPath()), results);
        assertEquals("Success", results.get(0).get("result"));
        String thumb = results.get(0).getString("thumbPath");
        // The thumbnail must be a non-empty file under BaseInfo's apps path, the PDR folder and
        // /doc/.
        assertTrue(thumb.startsWith(BaseInfo.sBaseFsAppsPath + BaseInfo.PDR + "/doc/") && new File(thumb).length() > 0);

        // A registered exception makes the retriever throw for the PNG path, which drives the Fail
        // branch. results is reused, so this reply is at index 1.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(frame.getPath()), new IllegalArgumentException("not a video"));
        module.getVideoThumb(params("url", frame.getPath()), results);
        assertEquals("Fail", results.get(1).get("result"));
        assertEquals("", results.get(1).get("thumbPath"));
    }

    @Test
    public void compressorEachQuality() throws Exception {
        // Storage permissions are granted first; without them compressor stops with a toast, as
        // compressorWithoutStoragePermission checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String quality : new String[]{"1", "2", "3", "9"}) {
            Results done = new Results();
            Results progress = new Results();
            module.compressor(params("file", video.getPath(), "quality", quality, "width", "160", "height", "120", "bitrate", "100000"), done, progress);
            // Up to 100 rounds of 100 ms, about ten seconds, idling the main looper so that posted
            // callbacks run. If done is still empty afterwards, get(0) throws and the test fails.
            for (int i = 0; i < 100 && done.isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Success", done.get(0).get("type"));
            // The reported duration is 2000 ms, matching the two-second source.
            assertEquals(2000, done.get(0).getLongValue("duration"));
            assertEquals("Progress", progress.get(0).get("type"));
            assertTrue(new File(done.get(0).getString("outPath")).length() < video.length());
        }
    }

    @Test
    public void compressorWithoutStoragePermission() {
        // This test grants nothing, so the module must stop with the no-permission toast.
        module.compressor(params("file", video.getPath()), new Results(), new Results());
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the arguments as key-value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static JSONObject params(String... keyValues) {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static void ffmpeg(String... args) throws Exception {
        // -v error keeps ffmpeg to errors, -y overwrites an existing output, inheritIO sends its
        // output to the test log, and any exit code other than 0 fails the test.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** What the page's script gets back. */
    private static class Results extends ArrayList<JSONObject> implements JSCallback {
        /**
         * invokeAndKeepAlive goes through invoke as well, so kept-alive progress calls and one-off
         * results are collected in the same way and in order.
         */
        @Override
        public void invoke(Object data) {
            System.out.println(data);
            add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }
}
