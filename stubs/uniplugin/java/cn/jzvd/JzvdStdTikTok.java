/*
 * Part of the stand-in for the JiaoZi video player (cn.jzvd): the served 7.x lacks JzvdStdTikTok,
 * JzvdStd.OnProgressListener and Jzvd.OnCompletionListener, so a small player on MediaPlayer.
 */
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;

/** The full-page player: no seek bar, a tap pauses or resumes. */
public class JzvdStdTikTok extends JzvdStd {

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar.setVisibility(GONE);
    }
}
