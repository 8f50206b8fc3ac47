/*
 * Binds each company into the shared three-text row of TextListAdapter, with the name as title and
 * the description beneath it. In compact mode the description is hidden. The date view is never
 * written.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrovel.spzs.model.Company;

import java.util.List;

/**
 * 企业列表适配器
 */
public class CompanyAdapter extends TextListAdapter<Company> {

	// 紧凑模式（首页推荐）只显示企业名称
	private boolean compact = false;

	public CompanyAdapter(Context context, List<Company> companies) {
		super(LayoutInflater.from(context), companies);
	}

	/**
	 * Only affects rows bound after the call.
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	@Override
	void bind(Company company, TextView titleView, TextView infoView, TextView dateView) {
		titleView.setText(company.getName());
		infoView.setText(company.getDescription());
		// Visibility is set in both directions on every bind, because row views are recycled
		// between positions.
		infoView.setVisibility(compact ? View.GONE : View.VISIBLE);
	}
}
