/*
 * Settings screen. onCreate inflates the layout and then runs initViews, initListeners and
 * initData in that order. initData reads the user session, measures the image cache folder for
 * display and loads the push flag from the "FirstConfig" preferences; onCheckedChanged later
 * writes that flag back while starting or stopping the push service. Clearing the cache, logging
 * out and sharing each go through a dialog, and the cache is cleared on a worker thread that
 * reports back through a Handler. When the Weibo share flow returns, the new intent goes to the
 * share API, which calls onResponse to show the outcome.
 */
package com.ralrovel.spzs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.PushService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.activity.index.HomeFragment;
import com.ralrovel.spzs.activity.index.MineFragment;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.util.LocationService;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.view.ConfirmDialog;
import com.ralrovel.spzs.view.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.io.File;

/**
 * 设置页
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        IWeiboHandler.Response {
    /**
     * Opened in loadPreferences from the private "FirstConfig" file; the editor below comes from
     * the same call and is reused for every write in onCheckedChanged.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    //返回
    private ImageView returnButton = null;
    //标题
    private TextView titleView = null;
    //缓存大小
    private TextView cacheSizeView = null;
    //布局。清理缓存，应用分享，软件更新，关于软件
    private LinearLayout clearCacheLayout = null, appShareLayout = null,
            updateLayout = null, aboutLayout = null;
    //推送开关
    private ToggleButton pushToggle = null;
    //推送状态
    private Boolean pushEnabled = false;
    //意图
    private Intent intent = null;
    //缓存文件夹
    private File cacheDir = null;
    //用户session
    private UserInfo userSession = null;
    //分享对话框
    private ShareDialog shareDialog = null;
    //清除缓存对话框
    private ConfirmDialog clearCacheDialog = null;
    //退出登录对话框
    private ConfirmDialog logoutDialog = null;

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        super.initViews();
        // Each cast must match the widget type declared in activity_setup, or a ClassCastException
        // is thrown here.
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        titleView = (TextView) findViewById(R.id.tvTitle);
        cacheSizeView = (TextView) findViewById(R.id.tvCacheSize);
        clearCacheLayout = (LinearLayout) findViewById(R.id.linearClearCache);
        appShareLayout = (LinearLayout) findViewById(R.id.linearAppShare);
        updateLayout = (LinearLayout) findViewById(R.id.linearUpdate);
        aboutLayout = (LinearLayout) findViewById(R.id.linearAboutSoftware);
        pushToggle = (ToggleButton) findViewById(R.id.toggleButton);
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        returnButton.setOnClickListener(this);
        pushToggle.setOnCheckedChangeListener(this);
        clearCacheLayout.setOnClickListener(this);
        appShareLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        // The logout button is not kept in a field, because only its click matters and onClick
        // matches it by id.
        findViewById(R.id.btnLogout).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();
        titleView.setText("设置");
        //用户session
        userSession = UserInfo.load(this);
        //缓存文件夹
        cacheDir = StorageUtils.getOwnCacheDirectory(this, "SPZS/Cache");
        // The cache folder size is computed on the main thread when the screen opens and shown in
        // a readable unit.
        cacheSizeView.setText(PreferenceUtil.formatSize(PreferenceUtil.getFolderSize(cacheDir)));
        //加载Preferences
        loadPreferences();
        //分享对话框
        shareDialog = new ShareDialog(this);
        //退出登录对话框
        logoutDialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                logout();
            }
        });
        logoutDialog.setTitleText("退出登录");
        // The message is built once, so it shows the user name loaded when the screen was created;
        // userSession must be non-null here because it is dereferenced.
        logoutDialog.setMessageText("当前登录用户：" + userSession.getUserName() + "\n是否退出？");
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; every id handled here was registered in
        // initListeners, and any other id is ignored.
        switch (view.getId()) {
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
            case R.id.linearClearCache:
                // The dialog is rebuilt on each click so that its message shows the cache size
                // measured at that moment, not the size from when the screen opened.
                clearCacheDialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The progress dialog goes up before the background clear starts; the
                        // Handler in clearCache dismisses it when the worker thread reports
                        // success or failure.
                        showProcessingDialog();
                        clearCache();
                    }
                });
                clearCacheDialog.setTitleText("清除缓存");
                clearCacheDialog.setMessageText("当前缓存：" + PreferenceUtil.formatSize(PreferenceUtil.getFolderSize(cacheDir)) +
                        "\n是否清除？");
                clearCacheDialog.show();
                break;
            case R.id.linearAppShare:
                shareDialog.show();
                break;
            case R.id.linearUpdate:
                LocationService.getInstance().checkUpdate(this, true);
                break;
            case R.id.linearAboutSoftware:
                intent = new Intent(this, AboutSoftwareActivity.class);
                startActivity(intent);
                break;
            case R.id.btnLogout:
                logoutDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * ToggleButton选择事件
     *
     * @param compoundButton
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // commit writes synchronously, so the stored flag is updated before the service is started
        // or stopped.
        if (isChecked) {
            //开启推送
            prefsEditor.putBoolean("IsPushNotification", true);
            prefsEditor.commit();
            PushService.start(this);
        } else {
            //关闭推送
            prefsEditor.putBoolean("IsPushNotification", false);
            prefsEditor.commit();
            PushService.stop(this);
        }
        pushEnabled = !pushEnabled;
    }

    /**
     * SharePreferences设置
     */
    private void loadPreferences() {
        //推送开关
        prefs = getSharedPreferences("FirstConfig", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Push counts as enabled when the key has never been written.
        pushEnabled = prefs.getBoolean("IsPushNotification", true);
        if (pushEnabled) {
            // initListeners runs before initData, so this setChecked call runs onCheckedChanged
            // whenever it changes the toggle's state. That writes the same value back and starts
            // or stops the service, which is why prefsEditor is created just above.
            pushToggle.setChecked(true);
        } else {
            pushToggle.setChecked(false);
        }
    }

    /**
     * 用户注销
     */
    private void logout() {
        //设置用户登录状态
        LoginManager.getInstance().setLogin(false);
        //更新登录状态
        LoginManager.getInstance().setLoginChanged(true);
        //刷新首页页面
        HomeFragment.firstLoad = true;
        //刷新底部导航栏
        FragmentTabs.needRefresh = true;
        //刷新我的页面
        MineFragment.shouldRefresh = true;
        //清除用户session信息
        UserInfo.clear(this);
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Created on the main thread (clearCache is reached from a dialog callback), so
        // handleMessage runs there and may touch views and dialogs. The worker thread only posts a
        // result code to it.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1 means the disk cache was cleared and -1 means clearing threw. On success the
                // size label is set to 0KB directly instead of being measured again.
                switch (msg.what) {
                    case 1:
                        dismissLoadingDialog();
                        showToast("清除缓存成功！");
                        cacheSizeView.setText("0KB");
                        break;
                    case -1:
                        dismissLoadingDialog();
                        showToast("清除缓存失败！");
                        break;
                    default:
                        break;
                }
            }
        };
        // clearDiskCache runs off the main thread. Any exception is caught and turned into -1, so
        // the Handler gets a message whether or not clearing succeeds.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                try {
                    ImageLoader.getInstance().clearDiskCache();
                    message.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 新意图
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The share SDK reads the result carried by the returning intent and calls onResponse on
        // this activity.
        shareDialog.weiboShareHelper.mWeiboShareAPI.handleWeiboResponse(intent, this);//当前应用唤起微博分享后，返回当前应用
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Maps the share result code to a toast: 0 for success, 1 for cancelled, and 2 for failure
        // with the SDK's error text. Any other code shows nothing.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(this, "分享成功！", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls search it. The later
        // steps dereference the views that initViews finds, so the order must stay as it is.
        setContentView(R.layout.activity_setup);
        initViews();
        initListeners();
        initData();
    }

    /**
     * 回收处理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's references to these dialogs once it is destroyed.
        shareDialog = null;
        clearCacheDialog = null;
    }

    @Override
    public void onPause() {
        // Each pause and resume is logged and passed to the statistics service's matching call.
        Logger.log("Baidu Mobstat", getClass().getSimpleName() + ".onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", getClass().getSimpleName() + ".OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
