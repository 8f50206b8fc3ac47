/*
 * Plays a local video with the JZVideo player, taking the video path and a poster image path from
 * the "VIDEO" intent extra. onCreate binds the views, sets up the player and starts playback. The
 * lifecycle callbacks stop all playback on pause and give the player the first chance to handle a
 * back press.
 */
package io.dcloud.uniplugin.activity;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import java.util.Objects;

import uni.dcloud.io.uniplugin_module.R;

public class VideoLookActivity extends BaseActivity {
    private FrameLayout fl_back;
    private ImageView iv_back;
    private JzvdStd mVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_look);
        fl_back = findViewById(R.id.fl_back);
        iv_back = findViewById(R.id.iv_back);
        mVideo = findViewById(R.id.video);

        try {
            JZUtils.clearSavedProgress(this, null);
            // The extra must look like "videoPath,posterPath", for example
            // "/sdcard/a.mp4,/sdcard/a.jpg". A missing extra or a missing comma throws, the catch
            // below handles it, and the player never starts.
            String[] split = Objects.requireNonNull(getIntent().getStringExtra("VIDEO")).split(",");
            mVideo.setUp("file://" + split[0], "", Jzvd.SCREEN_NORMAL);
            mVideo.posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mVideo.posterImageView.setImageBitmap(BitmapFactory.decodeFile(split[1]));
            mVideo.startVideo();

            mVideo.setOnProgressListener(new JzvdStd.OnProgressListener() {
                @Override
                public void onProgressChange(int progress) {

                }

                @Override
                public void onSecondaryProgressChange(int secProgress) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon's id closes the screen.
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("旋转orientation ", newConfig.orientation + "");
        Log.e("旋转ORIENTATION_PORTRAIT ", Configuration.ORIENTATION_PORTRAIT + "");
    }
}
