/*
 * Base for the plugin's pages. Each activity is registered with ActivityUtils when it is created
 * and removed when it is destroyed. Its content is laid out under a transparent status bar, using
 * flags that subclasses can change by overriding statusBarFlags. remeasureBar stretches a v_bar
 * placeholder to the system status bar height. Subclasses must handle clicks themselves through
 * onClick.
 */
package io.dcloud.uniplugin.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import io.dcloud.uniplugin.utils.ActivityUtils;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 页面画到状态栏下面(状态栏透明、深色图标)，布局里的点击用android:onClick="onClick"
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate and is undone in onDestroy, so ActivityUtils
        // only holds pages that have not yet been destroyed.
        ActivityUtils.getInstance().add(this);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The flags come from statusBarFlags, so a subclass picks the icon colour without touching
        // onCreate.
        getWindow().getDecorView().setSystemUiVisibility(statusBarFlags());
    }

    protected int statusBarFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }

    /**
     * 标题栏顶部的占位(v_bar)设为状态栏高度
     */
    protected void remeasureBar(Activity activity) {
        View bar = activity.findViewById(R.id.v_bar);
        // getIdentifier returns 0 when the system has no such dimen. In that case, and when the
        // layout has no v_bar, the bar keeps its own height.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (bar != null && id > 0) {
            bar.getLayoutParams().height = getResources().getDimensionPixelSize(id);
            bar.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.getInstance().remove(this);
    }
}
