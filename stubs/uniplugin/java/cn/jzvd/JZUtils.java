/*
 * Part of the stand-in for the JiaoZi video player (cn.jzvd): the served 7.x lacks JzvdStdTikTok,
 * JzvdStd.OnProgressListener and Jzvd.OnCompletionListener, so a small player on MediaPlayer.
 */
package cn.jzvd;

import android.content.Context;
import android.content.SharedPreferences;

public class JZUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("JZVD_PROGRESS", Context.MODE_PRIVATE);
    }

    static void saveProgress(Context context, Object url, long progress) {
        // Saves every position; JiaoZi saves one under 5000 ms as 0.
        prefs(context).edit().putLong("newVersion:" + url, progress).apply();
    }

    static long getSavedProgress(Context context, Object url) {
        return prefs(context).getLong("newVersion:" + url, 0);
    }

    /** Forgets where playback of url (of every url when null) stopped. */
    public static void clearSavedProgress(Context context, Object url) {
        if (url == null) {
            prefs(context).edit().clear().apply();
        } else {
            prefs(context).edit().remove("newVersion:" + url).apply();
        }
    }
}
