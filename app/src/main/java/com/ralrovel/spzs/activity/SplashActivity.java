/*
 * Splash screen. onCreate makes the status bar translucent, deletes the update folder on external
 * storage and creates a home-screen shortcut if there is none, then continues only when a network
 * is available. The splash layout fades in over two seconds. When the fade ends, a worker thread
 * checks the local category database, may run an SQL file through it, and posts a message back so
 * that navigation runs on the main thread. Navigation first makes sure the push service is
 * running, then opens the welcome screen, the role selector or the main tabs depending on two
 * preference flags, and finishes the splash in every case.
 */
package com.ralrovel.spzs.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.PushService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.db.CategoryDatabase;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.NetworkUtil;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.util.StringUtils;

import java.io.File;

/**
 * 闪屏
 */
public class SplashActivity extends BaseActivity {
    //标签
    private String TAG = SplashActivity.class.getSimpleName();
    //闪屏布局
    private RelativeLayout splashLayout = null;
    //数据加载器
    private CategoryDatabase dataLoader = null;
    //启动时间和结束时间
    private long startTime = -1, endTime = -1;

    /**
     * 渐进动画
     *
     * @param view
     */
    private void startSplashAnimation(View view) {
        // Fades from 30% to full opacity over 2000 ms. Data loading starts only in onAnimationEnd,
        // so the splash is visible for at least these two seconds.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(2000);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The handler is created here on the main thread, so its Looper is the main one.
                // run() executes on the new thread, and sendEmptyMessage carries the result back
                // to the main thread.
                new Thread(new DataLoadHandler()).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 导航
     */
    private void navigateNext() {
        //保持推送
        ensurePushService();
        // Both flags default to true, so with neither stored the welcome screen opens. The role
        // selector opens once isWelcomed is false, and the main tabs open once both flags are
        // false.
        if (PreferenceUtil.getBoolean(this,"Preferences","isWelcomed",true)){//第一个欢迎页
            openActivity(this, WelcomeActivity.class);
            ActivityStack.getInstance().finishCurrentActivity();
        } else if (PreferenceUtil.getBoolean(this,"Preferences","isFirstSelectRole",true)){
            openActivity(this, RoleSelectorActivity.class);
            ActivityStack.getInstance().finishCurrentActivity();
        } else {
            openActivity(this, FragmentTabs.class);
            ActivityStack.getInstance().finishCurrentActivity();
        }
    }

    /**
     * 保持推送
     */
    private void ensurePushService() {
        // Looks for the push service by class name. If it is not running, the push preference is
        // set to true and the service is started.
        boolean isServiceAlive = CallUtil.isServiceRunning(this, "com.ralrovel.spzs.PushService");
        if (!isServiceAlive) {
            Logger.log("=====未检测到服务启动====>", "开启推送业务");
            //推送
            PreferenceUtil.putBoolean(this, "FirstConfig", "IsPushNotification", true);
            PushService.start(this);
        }
    }

    /**
     * 删除旧版本更新文件
     */
    private void deleteOldUpdates() {
        // Only touches external storage when it is mounted; the whole /SPZS/Update/ folder is
        // passed to PreferenceUtil.deleteFile.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String updateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SPZS/Update/";
            if (StringUtils.isNotEmpty(updateDir)) {
                File updateFile = new File(updateDir);
                PreferenceUtil.deleteFile(updateFile);
            }
        }
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        splashLayout = (RelativeLayout) findViewById(R.id.splashLayout);
    }

    /**
     * 权限管理
     *
     * @param savedInstanceState
     */
    @Override
    protected void checkPermissions(Bundle savedInstanceState) {
        super.checkPermissions(savedInstanceState);
    }

    /**
     * 监听
     */
    @Override
    protected void initListeners() {
        super.initListeners();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();
        //闪屏动画启动
        dataLoader = new CategoryDatabase(this);
        startSplashAnimation(splashLayout);
    }

    /**
     * 透明状态栏
     */
    @Override
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 权限授予之处理
     */
    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
    }

    /**
     * 请求相应权限
     *
     * @return
     */
    @Override
    public String[] getRequiredPermissions() {
        // Supplies the static permissions array declared at the end of the class.
        return permissions;
    }

    /**
     * 开始
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_splash);
        // 执行删除update文件操作
        deleteOldUpdates();
        // A shortcut is created only when CallUtil reports that none exists yet, so later launches
        // do not add duplicates.
        if (!CallUtil.isShortcutCreated(this)) {
            CallUtil.createShortcut(SplashActivity.this, SplashActivity.class);
        }
        //网络检测
        if (NetworkUtil.isNetworkAvailable(this)) {
            //初始化视图
            initViews();
            //初始化数据
            initData();
        } else {
            // Without a network, views and data are not set up, so no animation, database work or
            // navigation happens and the splash stays on screen.
            showToast("无法连接网络，请检查您的网络设置！");
        }
    }

    @Override
    public void onPause() {
        Logger.log(TAG, getClass().getSimpleName() + ".onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log(TAG, getClass().getSimpleName() + ".OnResume()");
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * 数据加载器
     */
    private class DataLoadHandler extends Handler implements Runnable {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // startTime is set only in run() when the SQL file is executed; otherwise it
                    // is still -1 and the logged value is not a duration.
                    endTime = System.currentTimeMillis();
                    Logger.log(TAG, "--------->" + (endTime - startTime));
                    //导航
                    navigateNext();
                default:
                    break;
            }
        }

        @Override
        public void run() {
            //判断区域表或者行业表是否存在
            if (dataLoader.tableExists("area") || dataLoader.tableExists("categoryI")) {
                startTime = System.currentTimeMillis();
                dataLoader.executeSqlFile("ralrovel_spzs.sql");
                sendEmptyMessage(1);
            } else {
                sendEmptyMessage(1);
            }
        }
    }

    /**
     * Phone-state access is the only permission listed for this screen.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };
}
