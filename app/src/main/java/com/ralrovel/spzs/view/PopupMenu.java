/*
 * Home-screen menu popup whose rows open activities by class name. The clicked row position
 * indexes ACTIVITIES, so the labels given to setItems must keep the same order.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * 首页右上角的菜单：食品资讯、货源列表
 */
public class PopupMenu extends ListPopup {

	private static final String[] ACTIVITIES = { "com.ralrovel.spzs.activity.NewsActivity",
			"com.ralrovel.spzs.activity.MyGoodsSupplyActivity" };

	private Context context = null;

	public PopupMenu(Context context) {
		super(context);
		this.context = context;
		// 160 dp converted to pixels, e.g. 320 px at density 2.0.
		setWidth((int) (160 * context.getResources().getDisplayMetrics().density));
		setItems(Arrays.asList("食品资讯", "货源列表"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// Row 0 opens the first class name and row 1 the second.
		context.startActivity(new Intent().setClassName(context, ACTIVITIES[position]));
	}
}
