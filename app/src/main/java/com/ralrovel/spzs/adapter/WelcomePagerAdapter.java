/*
 * Public welcome-page adapter that reuses ViewListPagerAdapter unchanged, so callers outside the
 * package can use it.
 */
package com.ralrovel.spzs.adapter;

import android.view.View;

import java.util.List;

/**
 * 欢迎页适配器
 */
public class WelcomePagerAdapter extends ViewListPagerAdapter {

	public WelcomePagerAdapter(List<View> views) {
		super(views);
	}
}
