/*
 * Lets the user pick a clip of up to three minutes from a video and cuts it out with FFmpeg. The
 * video plays looped in a JzvdStdTikTok player above a horizontal strip of thumbnails, with a
 * VideoCutView frame on top of the strip. The frame's border fractions (left, right) and the
 * strip's scroll offset (hdTime) are combined in flushSelect into a start and end time in
 * microseconds. flushSelect also seeks the player and restarts the iv_jindu progress animation.
 * The player listeners keep playback inside that window. Confirming runs the cut in the background
 * and opens SendVideoActivity with the new file.
 */
package io.dcloud.uniplugin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.JzvdStdTikTok;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;

import io.dcloud.uniplugin.adapter.MyRlVideoPageAdapter;
import io.dcloud.uniplugin.popup.PopupLoading;
import io.dcloud.uniplugin.uni.UniBox;
import io.dcloud.uniplugin.utils.DensityUtils;
import io.dcloud.uniplugin.utils.FileUtils;
import io.dcloud.uniplugin.utils.MmrUtils;
import io.dcloud.uniplugin.utils.RunOnThreadSwitchUtils;
import io.dcloud.uniplugin.utils.ToastUtils;
import io.dcloud.uniplugin.utils.Tools;
import io.dcloud.uniplugin.view.VideoCutView;

import uni.dcloud.io.uniplugin_module.R;

public class VideoCutActivity extends BaseActivity {
    /**
     * Longest selectable clip in milliseconds (180000); multiplying by 1000 gives microseconds.
     */
    public static final long CutTime = 1000 * 60 * 3;
    /**
     * Pixel width that the left and right fractions are scaled by when positioning the progress
     * marker.
     */
    private final long cutDis = DensityUtils.getDisplayWidth() - Tools.dp2px(UniBox.getInstance().getContext(), 10);
    private RecyclerView rl;
    private LinearLayoutManager llm;
    private MyRlVideoPageAdapter adapter;
    private JzvdStdTikTok tikTok;
    private ImageView iv_jindu;
    private VideoCutView cut_view;
    private TextView tv_select;
    /**
     * Border positions as fractions of the cut view's width; right starts at 1 so the initial
     * window covers a full CutTime.
     */
    private float left;
    private float right = 1f;
    /**
     * Microsecond offset added to both selection ends, derived from how far the thumbnail strip is
     * scrolled.
     */
    private float hdTime;
    private int frame;
    private String mVideoPath;
    private int mVideoDuration;
    private int selectTime;
    /**
     * Selection bounds in microseconds; divide by 1000 for player milliseconds or by 1000000 for
     * seconds.
     */
    private float mSelStartTime;
    private float mSelEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        init();
        initClick();
        initThumbs();
        initAnim();
    }

    private void initAnim() {
        // Inset by 20dp on each side so the marker travels between the inner edges of the selected
        // frame.
        float startX = left * cutDis + Tools.dp2px(VideoCutActivity.this, 20);
        float endX = right * cutDis - Tools.dp2px(VideoCutActivity.this, 20);
        // Microseconds divided by 1000 gives milliseconds, so the marker crosses the window in the
        // clip's real play time.
        long anim_time = (long) ((mSelEndTime - mSelStartTime) / 1000f);
        TranslateAnimation ta2 = new TranslateAnimation(startX, endX, 0, 0);
        ta2.setDuration(anim_time);
        ta2.setFillAfter(true);
        ta2.setInterpolator(new LinearInterpolator());
        iv_jindu.startAnimation(ta2);
    }

    private void initClick() {
        tikTok.setOnCompletionListener(new Jzvd.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // With looping on, a finished video jumps back to the selection start and the
                // marker restarts.
                tikTok.seekTo((long) (mSelStartTime / 1000f));
                initAnim();
            }
        });
        tikTok.setOnProgressListener(new JzvdStd.OnProgressListener() {
            @Override
            public void onProgressChange(int progress) {
                // progress is a percentage, so this gives milliseconds; e.g. 50% of a 360000 ms
                // video is 180000 ms, compared against the end converted to milliseconds.
                float time = progress * mVideoDuration / 100f;
                if (time > mSelEndTime / 1000) {
                    tikTok.seekTo((long) (mSelStartTime / 1000f));
                    initAnim();
                }
            }

            @Override
            public void onSecondaryProgressChange(int secProgress) {

            }
        });
        cut_view.setOnScrollBorderListener(new VideoCutView.OnScrollBorderListener() {
            @Override
            public void onScrollBorder(float x1, float x2) {

            }

            @Override
            public void onScrollStateChange() {
                try {
                    // Exceptions here are caught so a border drag that happens before layout
                    // cannot crash the screen.
                    left = cut_view.getLeftInterval() / cut_view.getTotalWidth();
                    right = cut_view.getRightInterval() / cut_view.getTotalWidth();
                    flushSelect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rl.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                    View view = llm.findViewByPosition(firstVisibleItemPosition);
                    // Treats each thumbnail as one tenth of the display width; frame_total is the
                    // scrollable width beyond the first ten, and bfb2 is the scrolled fraction of
                    // it, or 0 when there are ten or fewer thumbnails.
                    int unit_wb = DensityUtils.getDisplayWidth() / 10;
                    int frame_total = unit_wb * (frame - 10);
                    float bfb2 = frame_total > 0 ? (float) ((unit_wb * firstVisibleItemPosition) - view.getLeft()) / frame_total : 0;
                    // Scales the scroll fraction to the time hidden off-screen; e.g. 20 frames of
                    // a 360000 ms video at bfb2 0.5 gives 360000*10*0.5*1000/20 = 90000000 µs (90
                    // s).
                    hdTime = mVideoDuration * (frame - 10f) * bfb2 * 1000 / frame;
                    flushSelect();
                }
            }
        });
    }

    private void init() {
        remeasureBar(this);
        tikTok = findViewById(R.id.video);
        iv_jindu = findViewById(R.id.iv_jindu);
        tv_select = findViewById(R.id.tv_select);
        cut_view = findViewById(R.id.cut_view);
        rl = findViewById(R.id.rl);
        llm = new LinearLayoutManager(VideoCutActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rl.setLayoutManager(llm);

        try {
            String video = getIntent().getStringExtra("VIDEO");
            if (video != null) {
                // The extra holds "videoPath,coverPath"; a missing cover part throws and is caught
                // below, leaving playback unset.
                mVideoPath = video.split(",")[0];

                JZDataSource jzDataSource = new JZDataSource(mVideoPath);
                jzDataSource.looping = true;
                tikTok.setUp(jzDataSource, Jzvd.SCREEN_NORMAL);
                tikTok.posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tikTok.posterImageView.setImageBitmap(BitmapFactory.decodeFile(video.split(",")[1]));
                tikTok.startVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees the player so playback does not continue after the screen closes.
        Jzvd.releaseAllVideos();
    }

    private void initThumbs() {
        MediaMetadataRetriever mmr = MmrUtils.getInstance().getMmr();
        mmr.setDataSource(mVideoPath);
        //总时长
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The metadata duration is in milliseconds.
        mVideoDuration = Integer.parseInt(duration);

        // Default end of the window, CutTime in microseconds, before flushSelect recomputes it.
        mSelEndTime = CutTime * 1000;
        flushSelect();

        //每3分钟加载10张图片
        frame = Math.max(1, (int) (mVideoDuration * 10 / CutTime));
        // frame is ten thumbnails per three minutes, at least one; e.g. 360000 ms * 10 / 180000 =
        // 20.
        adapter = new MyRlVideoPageAdapter(this, frame);
        rl.setAdapter(adapter);

        // Microseconds between thumbnails; e.g. 360000 ms over 20 frames is 18000000 µs (18 s).
        long time_unt = (mVideoDuration * 1000L) / frame;
        for (int i = 0; i < frame; i++) {
            int index = i;
            RunOnThreadSwitchUtils.getInstance().onSwitchRun(new RunOnThreadSwitchUtils.CallBack() {
                @Override
                public RunOnThreadSwitchUtils.ThreadData runOnThread() {
                    // The bitmap returned here reaches onUiThread, which puts it in the adapter
                    // slot for index; a null frame is skipped.
                    Bitmap bitmap = mmr.getFrameAtTime(time_unt * index, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    return RunOnThreadSwitchUtils.ThreadData.create(index, "", bitmap);
                }

                @Override
                public void onUiThread(RunOnThreadSwitchUtils.ThreadData data) {
                    if (data != null && data.obj != null) {
                        adapter.addBitmap(index, (Bitmap) data.obj);
                    }
                }
            });
        }
    }

    private void flushSelect() {
        // Scales the border fractions to the CutTime window, then shifts both ends by the strip
        // offset.
        mSelStartTime = left * CutTime * 1000;
        mSelEndTime = right * CutTime * 1000;

        mSelStartTime += hdTime;
        mSelEndTime += hdTime;

        // Whole seconds; e.g. left 0.25, right 0.75 gives 90 s.
        selectTime = (int) ((mSelEndTime - mSelStartTime) / 1000f / 1000);
        tv_select.setText("已选时长" + selectTime + "s");

        try {
            // Seeks in milliseconds; exceptions are caught so a call before the player is ready
            // cannot crash.
            tikTok.seekTo((long) (mSelStartTime / 1000f));
            initAnim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_ok) {
            PopupLoading.getInstance().create(this).show();
            RunOnThreadSwitchUtils.getInstance().onRun(new Runnable() {
                @Override
                public void run() {
                    // Names the output with the current time in milliseconds.
                    String fcMP4Path = FileUtils.getVideoPath() + "/" + System.currentTimeMillis() + ".mp4";

                    int start_time = (int) (mSelStartTime / 1000f / 1000);
                    // Pulls the start back so the clip ends within the video; e.g. a 200 s video,
                    // start 30 and 180 s selected gives start 20.
                    if (start_time + selectTime >= mVideoDuration / 1000) {
                        start_time = Math.max(0, mVideoDuration / 1000 - selectTime);
                    }
                    // Passes start and length in whole seconds; the callbacks hop to the UI thread
                    // before touching the popup or views.
                    FFmpegCommand.runCmd(FFmpegUtils.cutVideo(mVideoPath, start_time, selectTime, fcMP4Path), new CommonCallBack() {
                        @Override
                        public void onComplete() {
                            String bmpPath = FileUtils.getBmpPathForVideo(fcMP4Path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PopupLoading.getInstance().dismiss();
                                    // Passes "clipPath,coverPath" in the same format this screen
                                    // reads from its own VIDEO extra.
                                    startActivity(new Intent(VideoCutActivity.this, SendVideoActivity.class).putExtra("VIDEO", fcMP4Path + "," + bmpPath));
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PopupLoading.getInstance().dismiss();
                                    ToastUtils.showToast(VideoCutActivity.this, "视频剪切失败");
                                }
                            });
                        }
                    });
                }
            });
        } else if (view.getId() == R.id.tv_back) {
            finish();
        }
    }
}
