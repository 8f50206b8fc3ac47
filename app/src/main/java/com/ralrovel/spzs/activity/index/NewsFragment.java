/*
 * Builds the news screen: a ViewPager whose NewsPagerAdapter gets seven category titles and the
 * child fragment manager, linked to a TabPageIndicator. onCreateView runs initView, initListener
 * and initData in that order, because initData sets text and adapters on the views that initView
 * finds.
 */
package com.ralrovel.spzs.activity.index;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.NewsPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {

	private View rootView = null;
	private ImageView returnButton = null;
	private TextView titleView = null;
	private TabPageIndicator tabIndicator = null;
	private ViewPager viewPager = null;
	private NewsPagerAdapter pagerAdapter = null;
	private List<String> titles = null;

	/**
	 * 构造标题
	 * 
	 * @return 标题列表
	 */
	private List<String> buildTitles() {
		// The adapter receives these seven titles in this order.
		titles = new ArrayList<String>();
		titles.add("最新资讯");
		titles.add("综合报道");
		titles.add("名企动态");
		titles.add("商学院");
		titles.add("创业致富");
		titles.add("食品安全");
		titles.add("政策法规");
		return titles;
	}

	@Override
	protected void initView() {
		super.initView();
		returnButton = (ImageView) rootView.findViewById(R.id.ivReturn);
		titleView = (TextView) rootView.findViewById(R.id.tvTitle);
		tabIndicator = (TabPageIndicator) rootView
				.findViewById(R.id.tabPageIndicator);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// The limit counts pages on each side. With seven pages the farthest one is six away, so 7
		// keeps every page alive rather than recreating it on a swipe.
		viewPager.setOffscreenPageLimit(7);
	}

	@Override
	protected void initListener() {
		super.initListener();

	}

	@Override
	protected void initData() {
		super.initData();
		titleView.setText("食品资讯");
		returnButton.setVisibility(View.GONE);
		titles = buildTitles();
		pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), titles);
		viewPager.setAdapter(pagerAdapter);
		// TabPageIndicator needs the pager to have an adapter already, so this binding comes after
		// setAdapter.
		tabIndicator.setViewPager(viewPager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_news, container,
				false);
		initView();
		initListener();
		initData();
		return rootView;
	}
}
