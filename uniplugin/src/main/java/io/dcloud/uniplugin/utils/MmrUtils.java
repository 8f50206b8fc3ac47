/*
 * Shares one MediaMetadataRetriever among all callers, created with the lazily built singleton. A
 * data source set by one caller stays in place for the next.
 */
package io.dcloud.uniplugin.utils;

import android.media.MediaMetadataRetriever;

public class MmrUtils {
    private final MediaMetadataRetriever mmr;
    private static MmrUtils instance;

    public static MmrUtils getInstance() {
        if (instance == null) {
            instance = new MmrUtils();
        }
        return instance;
    }

    private MmrUtils() {
        mmr = new MediaMetadataRetriever();
    }

    public MediaMetadataRetriever getMmr() {
        return mmr;
    }
}
