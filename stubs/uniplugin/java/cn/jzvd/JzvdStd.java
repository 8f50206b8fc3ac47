/*
 * Part of the stand-in for the JiaoZi video player (cn.jzvd): the served 7.x lacks JzvdStdTikTok,
 * JzvdStd.OnProgressListener and Jzvd.OnCompletionListener, so a small player on MediaPlayer.
 */
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

/** The player with a seek bar at its foot showing, and moving, the playback and buffering progress. */
public class JzvdStd extends Jzvd {
    protected SeekBar progressBar;
    private OnProgressListener onProgressListener;

    public interface OnProgressListener {
        void onProgressChange(int progress);

        void onSecondaryProgressChange(int secProgress);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new SeekBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    seekTo((long) seekBar.getProgress() * mediaPlayer.getDuration() / 100);
                }
            }
        });
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    @Override
    protected void onProgress(int progress) {
        progressBar.setProgress(progress);
        if (onProgressListener != null) {
            onProgressListener.onProgressChange(progress);
        }
    }

    @Override
    protected void onBuffering(int percent) {
        progressBar.setSecondaryProgress(percent);
        if (onProgressListener != null) {
            onProgressListener.onSecondaryProgressChange(percent);
        }
    }
}
