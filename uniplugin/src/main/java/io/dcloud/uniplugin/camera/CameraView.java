/*
 * SurfaceView that owns a Camera and a MediaRecorder. The camera opens when the view is attached
 * and is released on detach, and the preview starts once both camera and a valid surface exist,
 * whichever comes last. Recording unlocks the camera to the recorder, and stopping locks it back;
 * setSavePath has to be called before startRecord. Callers drive pinch zoom through onTouch, tap
 * focus through onFocus, and switching between the back and front cameras.
 */
package io.dcloud.uniplugin.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.dcloud.uniplugin.utils.DensityUtils;
import io.dcloud.uniplugin.utils.FileUtils;

import java.util.Collections;

/**
 * 相机预览+录制(双指缩放、点击聚焦、切换前后摄像头)
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private MediaRecorder mRecorder;
    /**
     * Passed to Camera.open as a camera index; the facing constants are 0 for back and 1 for
     * front, so this relies on that index order.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String mSavePath;
    private int mBeautyLevel;
    /**
     * Finger distance at the previous two-finger event, compared on each move to choose zoom in or
     * out.
     */
    private float mOldDist;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Opened here, possibly before the surface exists; surfaceCreated starts the preview once
        // it does.
        openCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The recorder is stopped first so that releaseRecorder re-locks the camera before it is
        // released.
        stopRecord();
        releaseCamera();
    }

    private void openCamera() {
        try {
            mCamera = Camera.open(mCameraId);
            // 90 degrees turns the sensor's landscape image upright for a portrait display.
            mCamera.setDisplayOrientation(90);
            // When the surface already exists, e.g. after switchCamera, the system will not call
            // surfaceCreated again, so it is called here to start the preview.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                surfaceCreated(getHolder());
            }
        } catch (Exception e) {
            // If Camera.open throws, mCamera stays null, and the null checks elsewhere then skip
            // preview, zoom and focus.
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays open until detach, so surfaceCreated can
        // restart it on a new surface.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public int getCameraId() {
        return mCameraId;
    }

    public void switchCamera() {
        // With fewer than two cameras, switching does nothing.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        // The current camera is released before the other one is opened.
        releaseCamera();
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    /**
     * 美颜等级(0关闭)；预览和录制用的是相机原始画面，等级只记下
     */
    public void changeBeautyLevel(int level) {
        mBeautyLevel = level;
    }

    /**
     * 双指缩放
     */
    public void onTouch(MotionEvent event) {
        if (mCamera == null || event.getPointerCount() < 2) {
            return;
        }
        // Distance between the first two pointers.
        float dist = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            Camera.Parameters p = mCamera.getParameters();
            if (p.isZoomSupported()) {
                // Each move event changes the zoom by one step, +1 when the fingers spread and -1
                // when they close, clamped to 0..getMaxZoom; e.g. pinching in at zoom 0 stays at
                // 0.
                p.setZoom(Math.max(0, Math.min(p.getMaxZoom(), p.getZoom() + (dist > mOldDist ? 1 : -1))));
                mCamera.setParameters(p);
            }
        }
        // Updated on every two-finger event, including the pointer-down one, so the first move
        // compares with the starting distance.
        mOldDist = dist;
    }

    /**
     * 点击聚焦，point为相机方向上的坐标
     */
    public void onFocus(Point point, Camera.AutoFocusCallback callback) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters p = mCamera.getParameters();
            if (p.getMaxNumFocusAreas() > 0) {
                // Maps screen pixels to the camera's -1000..1000 focus coordinates, e.g. x 540 on
                // a 1080-px display gives 540*2000/1080-1000 = 0, the centre.
                int x = point.x * 2000 / DensityUtils.getDisplayWidth() - 1000;
                int y = point.y * 2000 / DensityUtils.getDisplayHeight() - 1000;
                // A 200-unit square around the point, clamped to -1000..1000 at the edges, with
                // the maximum weight of 1000.
                Rect rect = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100), Math.min(1000, x + 100), Math.min(1000, y + 100));
                p.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
                mCamera.setParameters(p);
            }
            // autoFocus runs even when focus areas are not supported, focusing where the camera
            // chooses.
            mCamera.autoFocus(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSavePath(String path) {
        mSavePath = path;
    }

    public void startRecord() {
        try {
            // unlock hands the camera to MediaRecorder, and releaseRecorder locks it back. The
            // calls below keep MediaRecorder's required order: sources, then output format, then
            // encoders and settings, then prepare and start; another order throws
            // IllegalStateException.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The camera has to support 1280x720, or prepare or start can fail and the catch
            // releases the recorder.
            mRecorder.setVideoSize(1280, 720);
            // 3 * 1024 * 1024 = 3,145,728 bits per second.
            mRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
            // Rotation stored for playback: 270 for the front camera, 90 for the back, matching
            // the 90-degree display rotation.
            mRecorder.setOrientationHint(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            mRecorder.setOutputFile(mSavePath);
            mRecorder.setPreviewDisplay(getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and the camera re-locked, so the preview camera
            // stays usable.
            releaseRecorder();
        }
    }

    public void stopRecord() {
        if (mRecorder != null) {
            try {
                // stop throws RuntimeException when no valid data was recorded, e.g. stopping
                // right after start; the partial file is then deleted.
                mRecorder.stop();
            } catch (RuntimeException e) {
                FileUtils.deleteFile(mSavePath);
            }
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            // lock takes the camera back from the recorder so this view can use it again.
            mCamera.lock();
        }
    }
}
