/*
 * Same page setup as BaseActivity, but without the light-status-bar flag, so status bar icons are
 * drawn white.
 */
package io.dcloud.uniplugin.activity;

import android.view.View;

/**
 * 深色全屏页面：状态栏白色图标
 */
public abstract class BaseWhiteActivity extends BaseActivity {

    @Override
    protected int statusBarFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }
}
