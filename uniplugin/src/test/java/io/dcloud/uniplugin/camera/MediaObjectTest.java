/*
 * Builds recordings part by part in MediaObject: each part is registered with buildMediaPart,
 * filled with a generated clip of the given length, and closed with stopRecord. The tests check
 * three things. Part durations add up and match the merged file. Removing the current part deletes
 * its file and lowers the total. A part whose file got no video is dropped with a too-short toast.
 */
package io.dcloud.uniplugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.dcloud.uniplugin.Device;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaObjectTest {

    /**
     * The part is registered before anything is written. With seconds = 0 the temp file stays
     * empty, which is the case stopRecord drops.
     */
    private MediaObject.MediaPart record(MediaObject media, double seconds) throws Exception {
        File file = File.createTempFile("part", ".mp4");
        MediaObject.MediaPart part = media.buildMediaPart(file.getPath());
        if (seconds > 0) {
            Device.video(file.getPath(), seconds);
        }
        media.stopRecord(RuntimeEnvironment.getApplication(), media);
        return part;
    }

    @Test
    public void partsAddUpAndTheLastCanBeRemoved() throws Exception {
        Device.host();
        MediaObject media = new MediaObject();
        record(media, 2);
        MediaObject.MediaPart last = record(media, 3);
        // 2 s + 3 s = 5 s. Integer division by 1000 compares whole seconds, so small millisecond
        // differences in the merged file do not fail the test.
        assertEquals(5, media.getDuration() / 1000);
        assertEquals(5, Device.durationMs(media.mergeVideo()) / 1000);

        // The last recorded part is the current one; passing true also deletes its file, so the
        // total falls back to 2 s.
        media.removePart(media.getCurrentPart(), true);
        assertFalse(new File(last.path).exists());
        assertEquals(2, media.getDuration() / 1000);
    }

    @Test
    public void aPartWithoutPictureIsDropped() throws Exception {
        Device.host();
        MediaObject media = new MediaObject();
        record(media, 0);
        assertEquals(0, media.getMediaParts().size());
        assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
    }
}
