/*
 * Part of the stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which is not served.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 30, 0, 30);
    }

    /** Size in dp of the mark beside the text. */
    public ClassicsFooter setDrawableSize(float size) {
        int px = (int) (size * getResources().getDisplayMetrics().density);
        // The library sizes its arrow and progress images; this stub draws a plain square in the
        // text color instead.
        Drawable d = new ColorDrawable(getCurrentTextColor());
        d.setBounds(0, 0, px, px);
        setCompoundDrawables(d, null, null, null);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onLoading(boolean loading, boolean noMoreData) {
        setText(noMoreData ? "没有更多数据了" : "正在加载...");
        setVisibility(loading || noMoreData ? VISIBLE : GONE);
    }
}
