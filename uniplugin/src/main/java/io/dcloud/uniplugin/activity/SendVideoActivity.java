/*
 * Screen for publishing a recorded video: it shows the cover and collects a title, label, optional
 * product and optional new cover, then runs a chain of steps on submit. The chain converts the
 * video to HLS with FFmpeg, uploads the cover to Qiniu, gets a video upload token, uploads every
 * file in the HLS directory one after another, and finally posts the title, cover URL, playlist
 * URL, product and label. Each step starts the next from its own success callback. The steps share
 * one progress popup and the fields vPageUrl, vM3u8Url and qiNiuNum. Any failure dismisses the
 * popup with a toast and ends the chain.
 */
package io.dcloud.uniplugin.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.dcloud.uniplugin.bean.LabelResult;
import io.dcloud.uniplugin.bean.Result;
import io.dcloud.uniplugin.bean.SelectProductResult;
import io.dcloud.uniplugin.callback.LimitInputFilter;
import io.dcloud.uniplugin.callback.LimitInputTextWatcher;
import io.dcloud.uniplugin.popup.MyPopSelectAdapter;
import io.dcloud.uniplugin.popup.PopupLoading;
import io.dcloud.uniplugin.popup.PopupProgress;
import io.dcloud.uniplugin.popup.PopupSelect;
import io.dcloud.uniplugin.uni.UniBox;
import io.dcloud.uniplugin.utils.ActivityUtils;
import io.dcloud.uniplugin.utils.Const;
import io.dcloud.uniplugin.utils.DialogUtils;
import io.dcloud.uniplugin.utils.FileUtils;
import io.dcloud.uniplugin.utils.KeyboardUtils;
import io.dcloud.uniplugin.utils.NetUtils;
import io.dcloud.uniplugin.utils.RunOnThreadSwitchUtils;
import io.dcloud.uniplugin.utils.ToastUtils;
import io.dcloud.uniplugin.utils.Tools;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

public class SendVideoActivity extends BaseActivity {
    private RoundedImageView iv_bmp;
    private LinearLayout ll_cp;
    private RoundedImageView iv_cp_img;
    private TextView tv_cp_title;
    private TextView tv_cp_msg;
    private TextView tv_cp_type;
    private EditText et_cp_title;
    private TextView tv_cp_title_count;

    /**
     * Holds the video path and the cover path joined by a comma. It is split in initData, rebuilt
     * in onActivityResult, and passed as the VIDEO extra to the preview and cover screens.
     */
    private String video;
    private File videoFile;
    private File videoPage;
    /**
     * Captured from the title field only when submit is tapped, then sent as Title in the final
     * request.
     */
    private String cpTitle;
    /**
     * Set during segment upload when an uploaded key ends with "m3u8", and read by submitVideoMsg
     * as Url.
     */
    private String vM3u8Url;
    /**
     * Set when the cover upload succeeds, and read by submitVideoMsg as CoverPic.
     */
    private String vPageUrl;
    /**
     * Starts as the first label from the server list when the screen opens, and is replaced when
     * the user picks one in the popup; null sends VideoLabel "0".
     */
    private LabelResult.ResultDTO label;
    /**
     * Null until a product is returned from the product screen; null sends ProId "0".
     */
    private SelectProductResult.ResultDTO productDto;

    /**
     * Index of the next file in submitHls. The progress handler also reads it to place the bar, so
     * it must be reset to 0 before the first upload.
     */
    private int qiNiuNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_video);
        // init must run before initClick and initData because both use the views it looks up.
        init();
        initClick();
        initData();
        // Passing false loads the label list and preselects its first entry without opening a
        // popup.
        showSelectLabel(false);
    }

    private void initClick() {
        // Restricts typed characters to a whitelist character class, enforced by LimitInputFilter.
        et_cp_title.setFilters(new InputFilter[]{new LimitInputFilter("[\\ \u300b\u300a\\>\\_\\<~!@#$%\\^\\&*\uff01\uffe5\u2026\u2026\uff0c\u3002\u3001\uff1f\uff1b\uff1a\u2018\u201c\u201d\u2019|\u3010\u3011\\{\\},./:;''\\+=\\-\uff08\uff09()0-9a-zA-Z\u4e00-\u9fa5]+")});
        // Limits the title to 50 characters, shows the count in tv_cp_title_count and shows the
        // given message at the limit.
        et_cp_title.addTextChangedListener(new LimitInputTextWatcher(et_cp_title, tv_cp_title_count, 50, "不能超过50个字"));
    }

    private void initData() {
        try {
            video = getIntent().getStringExtra("VIDEO");
            // Part 0 of the extra is the video file and part 1 is the cover image. If there is no
            // comma, index 1 throws, the catch below swallows it, and videoPage stays null.
            if (!TextUtils.isEmpty(video)) {
                videoFile = new File(video.split(",")[0]);
                videoPage = new File(video.split(",")[1]);
                iv_bmp.setImageBitmap(BitmapFactory.decodeFile(videoPage.getAbsolutePath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        remeasureBar(this);
        iv_bmp = findViewById(R.id.iv_bmp);
        ll_cp = findViewById(R.id.ll_cp);

        iv_cp_img = findViewById(R.id.iv_cp_img);
        tv_cp_title = findViewById(R.id.tv_cp_title);
        tv_cp_msg = findViewById(R.id.tv_cp_msg);
        tv_cp_type = findViewById(R.id.tv_cp_type);
        et_cp_title = findViewById(R.id.et_cp_title);
        tv_cp_title_count = findViewById(R.id.tv_cp_title_count);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            ifFinish();
        } else if (view.getId() == R.id.tv_submit) {
            // Only emptiness is checked here; the length and character limits are already enforced
            // while typing.
            cpTitle = et_cp_title.getText().toString();
            if (TextUtils.isEmpty(cpTitle)) {
                ToastUtils.showToast(this, "请输入视频标题");
                return;
            }

            // Starts the publish chain: video2Hls, then submitPage, submitVideo, submitHls and
            // submitVideoMsg.
            video2Hls();
        } else if (view.getId() == R.id.ll_cp_type) {
            KeyboardUtils.hide(this);
            // Hides the keyboard first so the popup is not covered, then fetches the label list
            // again and shows it for picking.
            showSelectLabel(true);
        } else if (view.getId() == R.id.ll_product) {
            // Request codes 1001 (product) and 1002 (cover) are matched in onActivityResult.
            startActivityForResult(new Intent(this, SelectProductActivity.class), 1001);
        } else if (view.getId() == R.id.ll_page) {
            startActivityForResult(new Intent(this, VideoPageActivity.class).putExtra("VIDEO", video), 1002);
        } else if (view.getId() == R.id.ll_look) {
            startActivity(new Intent(this, VideoLookActivity.class).putExtra("VIDEO", video));
        }
    }

    private void ifFinish() {
        // Only a callback with isOk false notifies UniBox with "OUT" and closes the screen; the
        // other choice leaves the screen open.
        DialogUtils.showDialog(this, "提示", "是否退出本次编辑？", "继续填写", "退出", true, new DialogUtils.CallBack() {
            @Override
            public void onClickListener(boolean isOk) {
                if (!isOk) {
                    UniBox.getInstance().invoke("OUT");
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading or progress popup is showing, so a running publish
        // can't be left through the exit dialog.
        if (!PopupLoading.getInstance().isShow()
                && !PopupProgress.getInstance().isShow()) {
            ifFinish();
        }
    }

    private void video2Hls() {
        // Creates the single progress popup that every later step updates through getInstance.
        PopupProgress.getInstance().create(this).setMsg("处理视频中...").show();
        // The timestamped playlist name is written into the shared HLS directory, which
        // submitVideo later reads back.
        String path = FileUtils.getVideoHlsPath() + "/" + System.currentTimeMillis() + ".m3u8";
        RunOnThreadSwitchUtils.getInstance().onRun(new Runnable() {
            @Override
            public void run() {
                // Clearing the directory before slicing matters because submitVideo uploads every
                // file found there, so leftover segments from earlier runs would be uploaded too.
                FileUtils.clearVideoHlsCache();
                FFmpegCommand.runCmd(FFmpegUtils.video2HLS(FileUtils.renameFile(videoFile.getAbsolutePath()), path, 6), new CommonCallBack() {
                    @Override
                    public void onComplete() {
                        submitPage();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // Dividing by 5 puts slicing in the first part of the bar; a progress of
                        // 100 shows as 20, where the cover upload range starts.
                        PopupProgress.getInstance().setProgress(progress / 5);
                    }

                    @Override
                    public void onError(int rc, String errMsg) {
                        // Ends the chain; nothing is uploaded when slicing fails.
                        dismissProgress("视频切片失败");
                    }
                });
            }
        });
    }

    private void dismissProgress(String msg) {
        // Posted to the UI thread because callers run inside worker runnables and upload or
        // network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupProgress.getInstance().dismiss();
                ToastUtils.showToast(SendVideoActivity.this, msg);
            }
        });
    }

    /**
     * Third step, called only after the cover is uploaded and vPageUrl is set. It gets a token and
     * then uploads the HLS files.
     */
    private void submitVideo() {
        PopupProgress.getInstance().setMsg("上传视频中...");

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UniBox.getInstance().getData());
        map.put("FileType", "0");
        map.put("FileName", videoFile.getName());
        map.put("DeviceModel", "Android");
        map.put("IMEI", Tools.getSerialNumber());
        map.put("FileSize", "0");
        // Sends seconds since the epoch, not milliseconds.
        map.put("unixtime", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("appVersionCode", Const.VERSION_NAME);
        NetUtils.getInstance().loadUrl(SendVideoActivity.this, "https://api.app.example/api/live/GetVideoUploadToken", map, false, new NetUtils.CallBack() {
            @Override
            public void onSuccess(String data, String msg) throws Exception {
                Result result = JSON.parseObject(data, Result.class);
                if (result.getCode() == 0) {
                    RunOnThreadSwitchUtils.getInstance().onRun(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Resets the index so submitHls starts at the first file and the
                                // progress bar starts at 40.
                                qiNiuNum = 0;
                                // File.listFiles gives no ordering guarantee, so the playlist is
                                // found by its suffix in submitHls rather than by position.
                                File[] files = new File(FileUtils.getVideoHlsPath()).listFiles();
                                if (files != null && files.length > 0) {
                                    submitHls(files, result.getResult());
                                } else {
                                    // An empty or unreadable directory stops the chain before any
                                    // upload.
                                    dismissProgress("视频文件不存在");
                                }
                            } catch (Exception e) {
                                dismissProgress("七牛云上传失败");
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    dismissProgress(result.getMsg());
                }
            }

            @Override
            public void onFail(String msg, String code) {
                dismissProgress(msg);
            }
        });
    }

    /**
     * Uploads files[qiNiuNum] under its own file name as key, then calls itself again from the
     * completion handler. The upload order is therefore strictly sequential, and the first failed
     * file stops the chain.
     */
    private void submitHls(File[] files, String token) {
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(files[qiNiuNum], files[qiNiuNum].getName(), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    Log.e("dev", "==============" + key);
                    // Only the playlist's key becomes the published URL; segment keys are uploaded
                    // but not recorded.
                    if (key.endsWith("m3u8")) {
                        vM3u8Url = "https://video.app.example/" + key;
                    }
                    // Increments before the bound check. With 4 files, after the fourth upload
                    // qiNiuNum is 4, which is not below 4, so submitVideoMsg runs.
                    qiNiuNum++;
                    if (qiNiuNum < files.length) {
                        submitHls(files, token);
                    } else {
                        submitVideoMsg();
                    }
                } else {
                    dismissProgress("七牛云上传失败");
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            // Each file gets an equal slice of the 50-point range. With 4 files, qiNiuNum 2 and
            // percent 0.5: 2*50/4+40 = 65, plus 12.5*0.5 = 6.25, so the bar shows 71.
            @Override
            public void progress(String key, double percent) {
                // Segment uploads fill the progress range from 40 to 90
                PopupProgress.getInstance().setProgress((int) ((qiNiuNum * 50f / files.length + 40) + 50f / files.length * percent));
            }
        }, null));
    }

    /**
     * Last step, reached only after every HLS file uploaded. It sends the metadata collected in
     * the fields.
     */
    private void submitVideoMsg() {
        PopupProgress.getInstance().setMsg("发布视频中...");

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UniBox.getInstance().getData());
        map.put("Title", cpTitle);
        map.put("CoverPic", vPageUrl);
        map.put("Url", vM3u8Url);
        map.put("UrlType", "0");
        // A product is optional; without one the server receives "0".
        map.put("ProId", productDto == null ? "0" : String.valueOf(productDto.getProcuceId()));
        map.put("VideoLabel", label != null ? String.valueOf(label.getId()) : "0");
        map.put("unixtime", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("appVersionCode", Const.VERSION_NAME);
        NetUtils.getInstance().loadUrl(SendVideoActivity.this, "https://api.app.example/api/live/AddLiveShowInfo", map, false, new NetUtils.CallBack() {
            @Override
            public void onSuccess(String data, String msg) throws Exception {
                Result result = JSON.parseObject(data, Result.class);

                Log.e("❤❤---", result.toString());

                // On success, the bar is set to 100 and the message stays visible for 2000 ms.
                // Then UniBox is notified with "OK" and both CameraActivity and this screen are
                // closed.
                if (result.getCode() == 0) {
                    PopupProgress.getInstance().setMsg("发布成功");
                    PopupProgress.getInstance().setProgress(100);
                    RunOnThreadSwitchUtils.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UniBox.getInstance().invoke("OK");
                            PopupProgress.getInstance().dismiss();
                            ActivityUtils.getInstance().finish(CameraActivity.class);
                            finish();
                        }
                    }, 2000);
                } else {
                    // A server-side rejection reports the server's message, and the uploaded files
                    // remain where they were sent.
                    dismissProgress(result.getMsg());
                }
            }

            @Override
            public void onFail(String msg, String code) {
                dismissProgress(msg);
            }
        });
    }

    /**
     * Second step, run from FFmpeg's onComplete. It gets a cover token and uploads the cover
     * before any video file.
     */
    private void submitPage() {
        // A missing cover file stops the chain here, so no token is requested and nothing is
        // uploaded.
        if (!videoPage.exists()) {
            PopupProgress.getInstance().dismiss();
            ToastUtils.showToast("请设置封面");
            return;
        }
        PopupProgress.getInstance().setMsg("上传视频封面中...");

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UniBox.getInstance().getData());
        map.put("FileType", "0");
        map.put("FileName", videoPage.getName());
        map.put("DeviceModel", "Android");
        map.put("IMEI", Tools.getSerialNumber());
        map.put("FileSize", "0");
        map.put("unixtime", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("appVersionCode", Const.VERSION_NAME);
        NetUtils.getInstance().loadUrl(SendVideoActivity.this, "https://api.app.example/api/live/GetCoverPicUplooadToken", map, false, new NetUtils.CallBack() {
            @Override
            public void onSuccess(String data, String msg) throws Exception {
                Result result = JSON.parseObject(data, Result.class);
                if (result.getCode() == 0) {
                    RunOnThreadSwitchUtils.getInstance().onRun(new Runnable() {
                        @Override
                        public void run() {
                            UploadManager uploadManager = new UploadManager();
                            uploadManager.put(videoPage, videoPage.getName(), result.getResult(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        // The public cover URL is built from the key the upload
                                        // reports, which is the cover file name.
                                        vPageUrl = "https://img.app.example/" + key;
                                        submitVideo();
                                    } else {
                                        dismissProgress("七牛云上传失败");
                                    }
                                }
                            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                                @Override
                                public void progress(String key, double percent) {
                                    // The cover upload fills the bar from 20 to 40; at percent 0.5
                                    // this gives 20 + 10 = 30.
                                    PopupProgress.getInstance().setProgress((int) (20 + 20 * percent));
                                }
                            }, null));
                        }
                    });
                } else {
                    dismissProgress(result.getMsg());
                }
            }

            @Override
            public void onFail(String msg, String code) {
                dismissProgress(msg);
            }
        });
    }

    /**
     * With isSelect false the first label becomes the default silently. With true the full list
     * opens in a popup, and the tapped item becomes the label.
     */
    private void showSelectLabel(boolean isSelect) {
        NetUtils.getInstance().loadUrlGet(this, "https://api.app.example/api/live/GetVideoLabelList", null, true, "", new NetUtils.CallBack() {
            @Override
            public void onSuccess(String data, String msg) throws Exception {
                LabelResult result = JSON.parseObject(data, LabelResult.class);
                if (result.getCode() == 0) {
                    // An empty or missing list leaves label unchanged and only shows a toast.
                    if (result.getResult() != null && result.getResult().size() > 0) {
                        if (isSelect) {
                            PopupSelect.getInstance().create(SendVideoActivity.this, result.getResult(), new MyPopSelectAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(LabelResult.ResultDTO data) {
                                    label = data;
                                    PopupSelect.getInstance().dismiss();
                                    tv_cp_type.setText(data.getLabelName());
                                }
                            }).show();
                        } else {
                            label = result.getResult().get(0);
                            tv_cp_type.setText(label.getLabelName());
                        }
                    } else {
                        ToastUtils.showToast(SendVideoActivity.this, "没有数据>_<");
                    }
                } else {
                    ToastUtils.showToast(SendVideoActivity.this, result.getMsg());
                }
            }

            @Override
            public void onFail(String msg, String code) {
                ToastUtils.showToast(SendVideoActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous product and cover are kept.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1001) {
                    if (data == null) {
                        return;
                    }
                    ll_cp.setVisibility(View.VISIBLE);
                    // If the extra is missing, getParam throws, and the catch below swallows it
                    // after ll_cp is already visible.
                    productDto = (SelectProductResult.ResultDTO) data.getSerializableExtra("SELECT_PRODUCT");
                    String param = "";
                    // The spec line stays empty when the product has no param.
                    if (!TextUtils.isEmpty(productDto.getParam())) {
                        param = "规格：" + productDto.getParam();
                    }
                    Glide.with(this).load(productDto.getImgUrl()).into(iv_cp_img);
                    tv_cp_title.setText(productDto.getTitle());
                    tv_cp_msg.setText(param);
                } else if (requestCode == 1002) {
                    if (data == null) {
                        return;
                    }
                    String path = data.getStringExtra("VIDEO_PAGE");
                    // A null path keeps the current cover.
                    if (path != null) {
                        videoPage = new File(path);
                        // Rebuilds the comma-joined string so later preview and cover screens
                        // receive the new cover path.
                        video = videoFile.getAbsolutePath() + "," + videoPage.getAbsolutePath();
                        iv_bmp.setImageBitmap(BitmapFactory.decodeFile(videoPage.getAbsolutePath()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
