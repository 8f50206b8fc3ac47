/*
 * Has one page per title. Each page is a new NewsListFragment whose arguments hold "titleId" set
 * to the page position, so the title order must match the news type numbers the fragment uses.
 */
package com.ralrovel.spzs.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrovel.spzs.activity.index.NewsListFragment;

import java.util.List;

/**
 * 资讯分类页适配器，标题位置即资讯类型（0 为最新资讯）
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {

	private List<String> titles = null;

	public NewsPagerAdapter(FragmentManager fm, List<String> titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		// For example, the third tab gets titleId 2, and the first tab gets 0.
		args.putInt("titleId", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public int getCount() {
		return titles.size();
	}
}
