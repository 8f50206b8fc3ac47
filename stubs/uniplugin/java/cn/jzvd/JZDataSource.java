/*
 * Part of the stand-in for the JiaoZi video player (cn.jzvd): the served 7.x lacks JzvdStdTikTok,
 * JzvdStd.OnProgressListener and Jzvd.OnCompletionListener, so a small player on MediaPlayer.
 */
package cn.jzvd;

public class JZDataSource {
    public final String url;
    public boolean looping;

    public JZDataSource(String url) {
        this.url = url;
    }
}
