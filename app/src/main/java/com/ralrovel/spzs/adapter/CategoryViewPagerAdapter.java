/*
 * Pages the home-page category button views, entirely through ViewListPagerAdapter.
 */
package com.ralrovel.spzs.adapter;

import android.view.View;

import java.util.List;

/**
 * 首页分类按钮页适配器
 */
public class CategoryViewPagerAdapter extends ViewListPagerAdapter {

	public CategoryViewPagerAdapter(List<View> views) {
		super(views);
	}
}
