/*
 * Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which is not served: a vertical
 * layout around one content view, with the header the default creator makes above it and the
 * footer below. A swipe down while the content is at its top refreshes; a swipe up while it is at
 * its end loads more, until the page says there is no more data.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;
    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshLoadMoreListener listener;
    private int[] colorIds;
    private boolean refreshing, loading, noMoreData;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        header = headerCreator != null ? headerCreator.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext());
        footer = footerCreator != null ? footerCreator.createRefreshFooter(getContext(), this) : new ClassicsFooter(getContext());
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (View v : new View[]{header.getView(), footer.getView()}) {
            if (colorIds != null && colorIds.length > 0) {
                v.setBackgroundResource(colorIds[0]);
            }
            if (colorIds != null && colorIds.length > 1 && v instanceof TextView) {
                ((TextView) v).setTextColor(getResources().getColor(colorIds[1]));
            }
        }
        header.onRefreshing(false);
        footer.onLoading(false, false);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the library, whose header and footer follow the finger and spring back, nothing moves
     * while dragging here: only lifting the finger at least 60 dp below or above where it went
     * down starts a refresh or a load, and only with the content already at that edge.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && listener != null && !refreshing && !loading) {
            float dy = e.getY() - downY;
            float pull = 60 * getResources().getDisplayMetrics().density;
            if (dy > pull && !content.canScrollVertically(-1)) {
                refreshing = true;
                header.onRefreshing(true);
                listener.onRefresh(this);
            } else if (dy < -pull && !content.canScrollVertically(1) && !noMoreData) {
                loading = true;
                footer.onLoading(true, false);
                listener.onLoadMore(this);
            }
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * The colors are only stored here, so they reach the header and footer only when set before
     * inflation ends; the library recolors existing ones at once.
     */
    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        colorIds = primaryColorId;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        header.onRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        footer.onLoading(false, noMoreData);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        footer.onLoading(loading, noMoreData);
        return this;
    }
}
