/*
 * Serves the caller's fragment list as pages, by position, with the count equal to the list size.
 * FragmentPagerAdapter keeps created fragments in the manager, so getItem is asked only for pages
 * not yet added.
 */
package com.ralrovel.spzs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 商家详情页（简介、产品、收藏人、客服）适配器
 */
public class EnterpriseFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = null;

	public EnterpriseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
