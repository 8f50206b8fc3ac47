/*
 * Part of the stand-in for the JiaoZi video player (cn.jzvd): the served 7.x lacks JzvdStdTikTok,
 * JzvdStd.OnProgressListener and Jzvd.OnCompletionListener, so a small player on MediaPlayer.
 */
package cn.jzvd;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Plays its data source on a SurfaceView, the poster covering it until playback starts; a tap pauses or resumes. */
public class Jzvd extends FrameLayout implements SurfaceHolder.Callback {
    public static final int SCREEN_NORMAL = 0;
    static Jzvd CURRENT_JZVD;

    public ImageView posterImageView;
    public JZDataSource jzDataSource;
    public int screen;
    protected MediaPlayer mediaPlayer;
    private boolean prepared;
    private SurfaceHolder holder;
    private OnCompletionListener onCompletionListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
                onProgress((int) (mediaPlayer.getCurrentPosition() * 100L / mediaPlayer.getDuration()));
            }
            handler.postDelayed(this, 300);
        }
    };

    public interface OnCompletionListener {
        void onCompletion();
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        posterImageView = new ImageView(context);
        addView(posterImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else if (prepared) {
                mediaPlayer.start();
            }
        });
    }

    /**
     * The title is ignored here, while the JiaoZi library keeps it in the data source and its
     * standard player shows it over the video.
     */
    public void setUp(String url, String title, int screen) {
        setUp(new JZDataSource(url), screen);
    }

    public void setUp(JZDataSource jzDataSource, int screen) {
        this.jzDataSource = jzDataSource;
        this.screen = screen;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void startVideo() {
        releaseAllVideos();
        CURRENT_JZVD = this;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(jzDataSource.url);
            mediaPlayer.setLooping(jzDataSource.looping);
            if (holder != null) {
                mediaPlayer.setDisplay(holder);
            }
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                mp.seekTo((int) JZUtils.getSavedProgress(getContext(), jzDataSource.url));
                mp.start();
                posterImageView.setVisibility(GONE);
                handler.post(progressTask);
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> onBuffering(percent));
            mediaPlayer.setOnCompletionListener(mp -> {
                JZUtils.saveProgress(getContext(), jzDataSource.url, 0);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    /** Moves playback to time ms once the video is ready. */
    public void seekTo(long time) {
        if (prepared) {
            mediaPlayer.seekTo((int) time);
        }
    }

    protected void onProgress(int progress) {
    }

    protected void onBuffering(int percent) {
    }

    void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            if (prepared) {
                JZUtils.saveProgress(getContext(), jzDataSource.url, mediaPlayer.getCurrentPosition());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        posterImageView.setVisibility(VISIBLE);
    }

    public static void releaseAllVideos() {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.release();
            CURRENT_JZVD = null;
        }
    }

    /** True when the back press closed a full-screen player; this player has no full-screen mode. */
    public static boolean backPress() {
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
