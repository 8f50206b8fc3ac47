/*
 * Always has exactly two pages. Each getItem call builds a new MyLeaveMsgFragment from the page
 * position, the source type and the context this adapter was given.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrovel.spzs.activity.index.MyLeaveMsgFragment;

/**
 * 我的留言适配器：第 0 页未读留言，第 1 页已读留言
 */
public class MyLeaveMsgPagerAdapter extends FragmentPagerAdapter {

	private String sourceType = "";
	private Context context = null;

	public MyLeaveMsgPagerAdapter(FragmentManager fm, String sourceType, Context context) {
		super(fm);
		this.sourceType = sourceType;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// The position goes straight into the fragment's constructor, so page 0 and page 1 get
		// different fragment modes.
		return new MyLeaveMsgFragment(position, sourceType, context);
	}

	@Override
	public int getCount() {
		return 2;
	}
}
