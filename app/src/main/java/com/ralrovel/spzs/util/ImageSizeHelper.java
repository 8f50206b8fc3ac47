/*
 * Holds two separate helpers: one builds the ?w= width suffix that image addresses get, and the
 * other sizes a ListView to the summed height of its rows.
 */
package com.ralrovel.spzs.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 按屏幕宽度请求图片尺寸（图片地址后缀 ?w=宽度），以及 ScrollView 中 ListView 的高度
 */
public class ImageSizeHelper {

    private static String widthSuffix(Context context, int parts) {
        // Integer division: a 1080 px wide screen gives ?w=1080 for large and ?w=360 for small,
        // and 1000 px gives ?w=333 for small.
        return "?w=" + context.getResources().getDisplayMetrics().widthPixels / parts;
    }

    public static String getLargeImageSuffix(Context context) {
        return widthSuffix(context, 1);
    }

    public static String getSmallImageSuffix(Context context) {
        return widthSuffix(context, 3);
    }

    /**
     * 让 ListView 的高度容纳全部列表项
     */
    public static void adjustListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural
            // height without the list's width applied.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1: three rows of 50 px with 1 px dividers
        // give 152.
        params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
