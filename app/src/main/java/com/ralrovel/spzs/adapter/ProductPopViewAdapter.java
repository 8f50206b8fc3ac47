/*
 * Pages enlarged product views in the popup, entirely through ViewListPagerAdapter.
 */
package com.ralrovel.spzs.adapter;

import android.view.View;

import java.util.List;

/**
 * 企业产品大图弹窗适配器
 */
public class ProductPopViewAdapter extends ViewListPagerAdapter {

	public ProductPopViewAdapter(List<View> views) {
		super(views);
	}
}
