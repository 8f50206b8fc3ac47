/*
 * Pages the home-page ad views; all paging behaviour comes from ViewListPagerAdapter over the
 * given list.
 */
package com.ralrovel.spzs.adapter;

import android.view.View;

import java.util.List;

/**
 * 首页广告轮播适配器
 */
public class AdsViewPagerAdapter extends ViewListPagerAdapter {

	public AdsViewPagerAdapter(List<View> views) {
		super(views);
	}
}
