/*
 * Shows dealers in the shared text row, with the company name as title and the company area as
 * info. The date view is never set here, so it keeps the layout's own text.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralrovel.spzs.model.Dealer;

import java.util.List;

/**
 * 经销商列表适配器
 */
public class DealerAdapter extends TextListAdapter<Dealer> {

	public DealerAdapter(Context context, List<Dealer> dealers) {
		super(LayoutInflater.from(context), dealers);
	}

	@Override
	void bind(Dealer dealer, TextView titleView, TextView infoView, TextView dateView) {
		titleView.setText(dealer.getCompanyName());
		infoView.setText(dealer.getCompanyArea());
	}
}
