/*
 * Records video in segments through a custom camera preview, then merges the segments and opens
 * the send screen. It can also import a picked video instead. A background loop posts a tick every
 * 100 ms to the handler, which advances size only while isRecording is true, so size holds the
 * total recorded time in tenths of a second across all segments. Starting and stopping add and
 * close parts in mMediaObject and swap the record and stop controls. Stopping finishes through a
 * 250 ms delayed task before any follow-up callback runs. isFull blocks new segments once 180
 * seconds is reached.
 */
package io.dcloud.uniplugin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.dcloud.uniplugin.callback.StopRecordBack;
import io.dcloud.uniplugin.camera.CameraView;
import io.dcloud.uniplugin.camera.FocusImageView;
import io.dcloud.uniplugin.camera.MediaObject;
import io.dcloud.uniplugin.popup.PopupCamOut;
import io.dcloud.uniplugin.popup.PopupLoading;
import io.dcloud.uniplugin.utils.DensityUtils;
import io.dcloud.uniplugin.utils.DialogUtils;
import io.dcloud.uniplugin.utils.FileUtils;
import io.dcloud.uniplugin.utils.RunOnThreadSwitchUtils;
import io.dcloud.uniplugin.utils.ToastUtils;
import io.dcloud.uniplugin.video.VideoFile;
import io.dcloud.uniplugin.view.CircularProgressView;

import java.util.ArrayList;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 自定义相机(功能:分段录制视频+切换摄像头+聚焦+录制进度+录制完成之后跳转到发送页)
 */
public class CameraActivity extends BaseWhiteActivity implements View.OnClickListener {
    private CameraView mCameraView;
    private FocusImageView mFocusIv;

    private int screenWidth;
    private int screenHeight;

    private LinearLayout ll_exchange, ll_time, ll_del, ll_ok;
    private TextView tv_lx, tv_time;
    private View v_start, v_start2, v_end, v_end2;
    private CircularProgressView progress;
    /**
     * Set when the total reaches 180 seconds; while true, tapping record shows a toast instead of
     * starting. Cleared again by delRecord and resetCamera.
     */
    private boolean isFull;
    /**
     * Holds the recorded parts: each start adds one part, a delete removes the current one, and
     * the send path merges them into one file.
     */
    private MediaObject mMediaObject;

    /**
     * Runs on the main thread for the ticks posted by runTime. Each tick of 101 while recording
     * adds one to size, so 1800 ticks fill the bar: for example size 75 gives 75 * 100 / 1800 ≈
     * 4.17 percent and shows 7秒.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 101) {
                if (isRecording) {
                    size++;
                    progress.setProgress(size * 100f / 1800f);
                    tv_time.setText(size / 10 + "秒");
                    // The send button appears at 60 ticks, six seconds of total footage, and stays
                    // until delRecord or resetCamera hide it.
                    if (size / 10 >= 6) {
                        ll_ok.setVisibility(View.VISIBLE);
                    }
                    // At 1800 ticks recording stops on its own. The camera switch is hidden after
                    // the call, because onStopRecording has just made it visible.
                    if (size / 10 >= 180) {
                        isFull = true;
                        onStopRecording(null);
                        ll_exchange.setVisibility(View.GONE);
                    }
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);

        init();

        initCamera();

        // Starts the 100 ms tick loop, which keeps running until onDestroy clears isRun.
        runTime();
    }

    private void init() {
        screenWidth = DensityUtils.getDisplayWidth();
        screenHeight = DensityUtils.getDisplayHeight();
        // Must be true before runTime starts, or the tick loop would exit on its first check.
        isRun = true;
        if (mMediaObject == null) {
            mMediaObject = new MediaObject();
        }

        mCameraView = findViewById(R.id.record_camera_view);
        mFocusIv = findViewById(R.id.recorder_focus_iv);

        progress = findViewById(R.id.progress);
        v_start = findViewById(R.id.v_start);
        v_start2 = findViewById(R.id.v_start2);
        v_end = findViewById(R.id.v_end);
        v_end2 = findViewById(R.id.v_end2);
        ll_exchange = findViewById(R.id.ll_exchange);
        ll_time = findViewById(R.id.ll_time);
        ll_del = findViewById(R.id.ll_del);
        ll_ok = findViewById(R.id.ll_ok);
        tv_lx = findViewById(R.id.tv_lx);
        tv_time = findViewById(R.id.tv_time);
    }

    private void initCamera() {
        /**
         * 触摸聚焦
         */
        mCameraView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCameraView.onTouch(event);
                if (mCameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }

                float x = event.getRawX();
                float y = event.getRawY();
                // Maps the raw screen point into the rotated preview frame, swapping the axes and
                // mirroring x. On a 1080 x 1920 screen, a touch at (270, 960) gives yy = 1080 *
                // 960 / 1920 = 540 and xx = (1080 - 270) * 1920 / 1080 = 1440, so the focus point
                // is (540, 1440).
                float yy = screenWidth * y / screenHeight;
                float xx = (screenWidth - x) * screenHeight / screenWidth;
                Point point = new Point((int) yy, (int) xx);
                mCameraView.onFocus(point, new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            mFocusIv.onFocusSuccess();
                        } else {
                            mFocusIv.onFocusFailed();
                        }
                    }
                });
                // The indicator is drawn at the unconverted screen point, while the camera
                // receives the mapped one.
                mFocusIv.startFocus(new Point((int) x, (int) y));

                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // While recording, the same button stops the segment. Otherwise it starts a new segment
        // unless the 180 second limit was hit.
        if (id == R.id.fl_take) {//开始|停止拍摄
            if (!isRecording) {
                if (isFull) {
                    ToastUtils.showToast(this, "最多录制180秒");
                } else {
                    onStartRecording();
                }
            } else {
                onStopRecording(null);
            }

        } else if (id == R.id.tv_reset) {//重置拍摄，退出之前的录制
            // The steps run in order: stop any segment, wait for its delayed close, delete all
            // parts off the main thread, then reset the UI on the main thread.
            PopupCamOut.getInstance().dismiss();
            PopupLoading.getInstance().create(this).show();
            onStopRecording(new StopRecordBack() {
                @Override
                public void onStop() {
                    RunOnThreadSwitchUtils.getInstance().onSingleSwitchRun(new RunOnThreadSwitchUtils.CallBack() {
                        @Override
                        public RunOnThreadSwitchUtils.ThreadData runOnThread() {
                            mMediaObject.removeAllPart();
                            return null;
                        }

                        @Override
                        public void onUiThread(RunOnThreadSwitchUtils.ThreadData threadData) {
                            PopupLoading.getInstance().dismiss();
                            resetCamera();
                        }
                    });
                }
            });
        } else if (id == R.id.iv_back) {
            ifFinish();
        } else if (id == R.id.ll_del) {
            DialogUtils.showDialog(this, "提示", "确定删除上一段视频？", "删除", "取消", true,
                    new DialogUtils.CallBack() {
                        @Override
                        public void onClickListener(boolean isOk) {
                            if (isOk) {
                                delRecord();
                            }
                        }
                    });
        } else if (id == R.id.ll_ok) {//合并视频并进入发送页
            PopupLoading.getInstance().create(this).show();
            // The merge waits for onStop, so the last segment is closed first. The result travels
            // as one string, the video path and thumbnail path joined by a comma, under the VIDEO
            // extra.
            onStopRecording(new StopRecordBack() {
                @Override
                public void onStop() {
                    RunOnThreadSwitchUtils.getInstance().onSingleSwitchRun(new RunOnThreadSwitchUtils.CallBack() {
                        @Override
                        public RunOnThreadSwitchUtils.ThreadData runOnThread() {
                            String videoPath = mMediaObject.mergeVideo();
                            String bmpPathForVideo = FileUtils.getBmpPathForVideo(videoPath);
                            return RunOnThreadSwitchUtils.ThreadData.create(videoPath + "," + bmpPathForVideo);
                        }

                        @Override
                        public void onUiThread(RunOnThreadSwitchUtils.ThreadData threadData) {
                            PopupLoading.getInstance().dismiss();
                            if (threadData == null || TextUtils.isEmpty(threadData.msg)) {
                                ToastUtils.showToast(CameraActivity.this, "录制视频失败");
                            } else {
                                startActivity(new Intent(CameraActivity.this, SendVideoActivity.class).putExtra("VIDEO", threadData.msg));
                            }
                        }
                    });
                }
            });

        } else if (id == R.id.ll_xc) {
            // The picked video comes back in onActivityResult under request code 1001.
            startActivityForResult(new Intent(CameraActivity.this, VideoPickActivity.class), 1001);
        } else if (id == R.id.ll_exchange) {
            mCameraView.switchCamera();
            // Beauty level 3 is used on the front camera and 0 on the back. It is set after the
            // switch, so getCameraId already reports the new camera.
            mCameraView.changeBeautyLevel(mCameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 3 : 0);
        }
    }

    /**
     * Shows the exit confirmation only when any footage has been counted; with size 0 the screen
     * closes at once.
     */
    private void ifFinish() {
        if (size > 0) {
            PopupCamOut.getInstance().create(this).show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading popup is showing, so the screen stays open while a
        // background step is running.
        if (!PopupLoading.getInstance().isShow()) {
            ifFinish();
        }
    }

    /**
     * Counts 100 ms ticks across all segments; delRecord rebuilds it from the remaining parts'
     * duration.
     */
    private int size;//录制时长size/10

    private boolean isRecording;

    /**
     * 开始录制
     */
    private void onStartRecording() {
        // isRecording is set first, so the very next tick already counts toward this segment.
        isRecording = true;
        // Each segment gets a new file path, registered in mMediaObject before the camera starts
        // writing to it.
        String path = FileUtils.getStorageMp4();
        mMediaObject.buildMediaPart(path);
        mCameraView.setSavePath(path);
        mCameraView.startRecord();

        ll_del.setVisibility(View.INVISIBLE);
        ll_exchange.setVisibility(View.GONE);
        tv_lx.setVisibility(View.GONE);
        ll_time.setVisibility(View.VISIBLE);

        v_start.setVisibility(View.GONE);
        v_start2.setVisibility(View.GONE);
        v_end.setVisibility(View.VISIBLE);
        v_end2.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * 停止录制
     */
    private void onStopRecording(StopRecordBack back) {
        // When not recording, this only runs the callback. Callers can therefore always chain
        // their work through back.
        if (isRecording) {
            isRecording = false;
            // Marks a segment boundary on the progress bar at the current total, on the same
            // 1800-tick scale as the handler.
            progress.setLine(size * 100f / 1800f);
            mCameraView.stopRecord();
            // The part is closed in mMediaObject 250 ms after the camera stops, and back.onStop
            // runs only after that close.
            RunOnThreadSwitchUtils.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMediaObject.stopRecord(CameraActivity.this, mMediaObject);
                    if (back != null) {
                        back.onStop();
                    }
                }
            }, 250);

            ll_del.setVisibility(View.VISIBLE);
            ll_exchange.setVisibility(View.VISIBLE);
            tv_lx.setVisibility(View.GONE);
            ll_time.setVisibility(View.VISIBLE);

            v_end.setVisibility(View.GONE);
            v_end2.setVisibility(View.GONE);
            v_start.setVisibility(View.VISIBLE);
            v_start2.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

        } else {
            if (back != null) back.onStop();
        }
    }

    private boolean isRun;

    /**
     * Loops off the main thread, posting message 101 every 100 ms. The handler ignores ticks while
     * not recording, so the loop keeps going between segments.
     */
    private void runTime() {
        RunOnThreadSwitchUtils.getInstance().onRun(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRun) {
                        SystemClock.sleep(100);
                        handler.sendEmptyMessage(101);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the tick loop on its next check; a loop caught mid-sleep may still post one more
        // tick.
        isRun = false;
    }

    /**
     * 删除录制
     */
    private void delRecord() {
        isFull = false;
        // Only the current part is removed; when no parts remain, the screen goes back to its
        // first state.
        MediaObject.MediaPart part = mMediaObject.getCurrentPart();
        if (part != null) {
            mMediaObject.removePart(part, true);
            if (mMediaObject.getMediaParts().size() == 0) {
                resetCamera();
            } else {
                progress.delLastLine();//删除线
                ll_exchange.setVisibility(View.VISIBLE);
                int duration = mMediaObject.getDuration();
                if (duration > 0) {
                    // Rebuilds size from the remaining parts. For example, 12345 gives size 123,
                    // which shows 12秒 and keeps the send button visible. When duration is 0, size
                    // and the bar keep their old values.
                    size = (int) (duration / 100);
                    progress.setProgress(size * 100f / 1800f);
                    tv_time.setText(size / 10 + "秒");
                    ll_ok.setVisibility(size / 10 >= 6 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }


    /**
     * 初始化拍摄界面
     */
    private void resetCamera() {
        // Returns counters and controls to the first-launch state; the media parts themselves are
        // not touched here.
        progress.clearLines();
        ll_exchange.setVisibility(View.VISIBLE);
        ll_del.setVisibility(View.INVISIBLE);
        ll_ok.setVisibility(View.INVISIBLE);
        tv_lx.setVisibility(View.VISIBLE);
        ll_time.setVisibility(View.GONE);
        size = 0;
        progress.setProgress(0);
        tv_time.setText("0秒");
        isFull = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes any segment in progress, and the user must start a new one on
        // return.
        onStopRecording(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            try {
                // Only the first picked video is used.
                ArrayList<VideoFile> list = data.getParcelableArrayListExtra("ResultPickVideo");
                if (list != null && list.size() > 0) {
                    PopupLoading.getInstance().create(CameraActivity.this).show();
                    RunOnThreadSwitchUtils.getInstance().onSingleSwitchRun(new RunOnThreadSwitchUtils.CallBack() {
                        @Override
                        public RunOnThreadSwitchUtils.ThreadData runOnThread() {
                            String path = list.get(0).getPath();
                            String bmpPathForVideo = FileUtils.getBmpPathForVideo(path);
                            long videoDur = FileUtils.getVideoDur(path);
                            // arg carries the duration, and msg carries the video and thumbnail
                            // paths joined by a comma.
                            return RunOnThreadSwitchUtils.ThreadData.create(videoDur, path + "," + bmpPathForVideo, null);
                        }

                        @Override
                        public void onUiThread(RunOnThreadSwitchUtils.ThreadData threadData) {
                            PopupLoading.getInstance().dismiss();
                            // The duration picks the route. Under 6000 is rejected as too short.
                            // Up to VideoCutActivity.CutTime goes straight to sending. Anything
                            // longer opens the cut screen with the same VIDEO string.
                            if (threadData == null || TextUtils.isEmpty(threadData.msg) || threadData.arg <= 0) {
                                ToastUtils.showToast(CameraActivity.this, "选择视频失败");
                            } else if (threadData.arg < 6000) {//视频不能少于6秒
                                ToastUtils.showToast(CameraActivity.this, "视频不能少于6秒");
                            } else if (threadData.arg <= VideoCutActivity.CutTime) {//视频在3分钟内
                                startActivity(new Intent(CameraActivity.this, SendVideoActivity.class).putExtra("VIDEO", threadData.msg));
                            } else {//如果时长超过3分钟，进入裁剪的页面
                                startActivity(new Intent(CameraActivity.this, VideoCutActivity.class).putExtra("VIDEO", threadData.msg));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
