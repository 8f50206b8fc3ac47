/*
 * Lets the user choose a cover frame for a video and saves it as an image file. A horizontal strip
 * holds one thumbnail per three seconds, at least ten. A VideoPageView slider sits over the strip.
 * The slider position (bfb1) and the strip's scroll fraction (bfb2) are combined in flushPage into
 * a frame time in microseconds, which is shown as mm:ss and decoded into the preview. While
 * dragging or scrolling the decode runs asynchronously; when movement stops it runs directly.
 * Confirming writes the chosen bitmap and returns its path with RESULT_OK under "VIDEO_PAGE".
 */
package io.dcloud.uniplugin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import io.dcloud.uniplugin.adapter.MyRlVideoPageAdapter;
import io.dcloud.uniplugin.popup.PopupLoading;
import io.dcloud.uniplugin.utils.DensityUtils;
import io.dcloud.uniplugin.utils.FileUtils;
import io.dcloud.uniplugin.utils.ImgUtils;
import io.dcloud.uniplugin.utils.MmrUtils;
import io.dcloud.uniplugin.utils.RunOnThreadSwitchUtils;
import io.dcloud.uniplugin.utils.ToastUtils;
import io.dcloud.uniplugin.view.VideoPageView;

import uni.dcloud.io.uniplugin_module.R;

public class VideoPageActivity extends BaseActivity {
    private RecyclerView rl;
    private LinearLayoutManager llm;
    private MyRlVideoPageAdapter adapter;
    private RoundedImageView iv_page;
    private Bitmap bmp;
    private VideoPageView thumb_view;
    private TextView tv_select;
    private TextView tv_time;
    /**
     * bfb1 is the slider position across the ten visible thumbnails; bfb2 is the fraction of the
     * strip's extra width scrolled past.
     */
    private float bfb1;
    private float bfb2;
    private int mVideoDuration;
    private String mVideoPath;
    private int frame;
    /**
     * True while the user is still moving; guarded by this activity's lock because the background
     * decode reads it.
     */
    private boolean isRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_page);
        init();
        initClick();
        initThumbs();
    }

    private void initClick() {
        thumb_view.setOnScrollBorderListener(new VideoPageView.OnScrollBorderListener() {
            @Override
            public void onScrollBorder(float left, float right) {
                // During a drag the preview is refreshed asynchronously so the UI stays
                // responsive.
                try {
                    bfb1 = thumb_view.getRectLeft();
                    flushPage(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrollStateChange() {
                try {
                    // When the drag ends the frame is decoded directly, giving the final cover.
                    bfb1 = thumb_view.getRectLeft();
                    flushPage(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rl.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                try {
                    // With ten or fewer thumbnails there is no scroll range and frame_total would
                    // be zero, so bfb2 keeps its value.
                    if (frame > 10) {
                        int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                        View view = llm.findViewByPosition(firstVisibleItemPosition);
                        int unit_wb = DensityUtils.getDisplayWidth() / 10;
                        int frame_total = unit_wb * (frame - 10);
                        // Each thumbnail is taken as a tenth of the display width; the scrolled
                        // pixels over the extra width give a 0–1 fraction.
                        bfb2 = (float) ((unit_wb * firstVisibleItemPosition) - view.getLeft()) / frame_total;
                        flushPage(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                try {
                    // Once scrolling stops, a direct decode replaces any pending asynchronous
                    // preview.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && frame > 10) {
                        int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                        View view = llm.findViewByPosition(firstVisibleItemPosition);
                        int unit_wb = DensityUtils.getDisplayWidth() / 10;
                        int frame_total = unit_wb * (frame - 10);
                        bfb2 = (float) ((unit_wb * firstVisibleItemPosition) - view.getLeft()) / frame_total;
                        flushPage(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void flushPage(boolean isRunning) {
        // Setting the flag under the lock lets a later direct call stop an earlier background
        // decode from writing bmp.
        synchronized (this) {
            this.isRunning = isRunning;
        }
        // Example: 60000 ms with 20 frames, bfb1 0.5 and bfb2 0.25 gives 15000000 + 7500000 =
        // 22500000 µs, shown as 00:22.
        float coverTimeUs = (mVideoDuration * 10f / frame) * bfb1 * 1000 + (mVideoDuration * (frame - 10f) / frame) * bfb2 * 1000;

        float ss = (coverTimeUs / 1000f / 1000);
        int mm = (int) (ss / 60);
        // Drops the fraction, then subtracts the whole minutes so ss holds only the seconds.
        ss = (int) ss - (mm * 60);
        tv_select.setText("已选封面 " + getSelectTime(mm, (int) ss));

        if (this.isRunning) {
            RunOnThreadSwitchUtils.getInstance().onSingleSwitchRun(new RunOnThreadSwitchUtils.CallBack() {
                @Override
                public RunOnThreadSwitchUtils.ThreadData runOnThread() {
                    Bitmap bitmap = FileUtils.getBmpForVideo(mVideoPath, (long) coverTimeUs);
                    // Stores the decoded frame only if no direct call has switched the flag off
                    // meanwhile; the frame is returned through the bmp field, not the result.
                    synchronized (VideoPageActivity.this) {
                        if (VideoPageActivity.this.isRunning) {
                            bmp = bitmap;
                        }
                    }
                    return null;
                }

                @Override
                public void onUiThread(RunOnThreadSwitchUtils.ThreadData data) {
                    // Re-checks the flag so a late preview does not replace the cover chosen after
                    // the movement stopped.
                    if (bmp != null && VideoPageActivity.this.isRunning) {
                        iv_page.setImageBitmap(bmp);
                    }
                }
            });
        } else {
            // Runs on the calling thread; a failed decode leaves the previous preview on screen
            // while bmp becomes null.
            bmp = FileUtils.getBmpForVideo(mVideoPath, (long) coverTimeUs);
            if (bmp != null) {
                iv_page.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Zero-pads both parts into "mm:ss"; e.g. (5, 7) gives "05:07", and minutes of 100 or more
     * print all digits.
     */
    private String getSelectTime(int mm, int ss) {
        String m;
        String s;
        if (mm < 10) {
            m = "0" + mm;
        } else {
            m = String.valueOf(mm);
        }

        if (ss < 10) {
            s = ":0" + ss;
        } else {
            s = ":" + ss;
        }
        return m + s;
    }

    private void init() {
        remeasureBar(this);
        iv_page = findViewById(R.id.iv_page);
        tv_select = findViewById(R.id.tv_select);
        tv_time = findViewById(R.id.tv_time);
        thumb_view = findViewById(R.id.thumb_view);
        rl = findViewById(R.id.rl);
        llm = new LinearLayoutManager(VideoPageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rl.setLayoutManager(llm);

        try {
            String video = getIntent().getStringExtra("VIDEO");
            if (video != null) {
                // The extra holds "videoPath,coverPath"; a missing part throws and is caught
                // below.
                mVideoPath = video.split(",")[0];
                // Starts bmp as the existing cover so confirming without moving still has an image
                // to save.
                bmp = BitmapFactory.decodeFile(video.split(",")[1]);
                iv_page.setImageBitmap(bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initThumbs() {
        MediaMetadataRetriever mmr = MmrUtils.getInstance().getMmr();
        mmr.setDataSource(mVideoPath);
        //总时长
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The metadata duration is in milliseconds.
        mVideoDuration = Integer.parseInt(duration);

        int mm = (mVideoDuration / 1000) / 60;
        int ss = (mVideoDuration / 1000) - (mm * 60);
        tv_time.setText("总时长 " + getSelectTime(mm, ss));

        //每3秒加载一张图片，至少10张
        frame = mVideoDuration / 3 / 1000;
        // One thumbnail per three seconds, at least ten; e.g. 60 s gives 20 and 20 s gives 10.
        if (frame < 10) {
            frame = 10;
        }
        adapter = new MyRlVideoPageAdapter(this, frame);
        rl.setAdapter(adapter);

        // Microseconds between thumbnails, as getFrameAtTime expects.
        long time_unt = (mVideoDuration * 1000L) / frame;
        for (int i = 0; i < frame; i++) {
            int index = i;
            RunOnThreadSwitchUtils.getInstance().onSwitchRun(new RunOnThreadSwitchUtils.CallBack() {
                @Override
                public RunOnThreadSwitchUtils.ThreadData runOnThread() {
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_ok) {
            // A null bmp means the last direct decode failed, so nothing is saved.
            if (bmp == null) {
                ToastUtils.showToast(VideoPageActivity.this, "保存封面失败");
            } else {
                PopupLoading.getInstance().create(this).show();
                RunOnThreadSwitchUtils.getInstance().onSingleSwitchRun(new RunOnThreadSwitchUtils.CallBack() {
                    @Override
                    public RunOnThreadSwitchUtils.ThreadData runOnThread() {
                        // The saved file path is read back as data.msg.
                        return RunOnThreadSwitchUtils.ThreadData.create(ImgUtils.saveBmpToFile(bmp, FileUtils.getVideoBmpPath()));
                    }

                    @Override
                    public void onUiThread(RunOnThreadSwitchUtils.ThreadData data) {
                        PopupLoading.getInstance().dismiss();
                        // A missing or empty path counts as a failed save and keeps the screen
                        // open.
                        if (data == null || TextUtils.isEmpty(data.msg)) {
                            ToastUtils.showToast(VideoPageActivity.this, "保存封面失败");
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra("VIDEO_PAGE", data.msg));
                            finish();
                        }
                    }
                });
            }
        }
    }
}
