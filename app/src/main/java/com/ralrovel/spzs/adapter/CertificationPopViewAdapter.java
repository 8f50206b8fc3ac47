/*
 * Pages enlarged certificate views in the popup, entirely through ViewListPagerAdapter.
 */
package com.ralrovel.spzs.adapter;

import android.view.View;

import java.util.List;

/**
 * 企业证照大图弹窗适配器
 */
public class CertificationPopViewAdapter extends ViewListPagerAdapter {

	public CertificationPopViewAdapter(List<View> views) {
		super(views);
	}
}
