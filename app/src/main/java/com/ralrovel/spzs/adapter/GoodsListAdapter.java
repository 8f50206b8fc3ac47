/*
 * Shows the user's goods in the shared text row: the goods name, the route as "start -
 * destination", and the post date.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralrovel.spzs.model.GoodsInfo;

import java.util.List;

/**
 * 我的货源列表适配器
 */
public class GoodsListAdapter extends TextListAdapter<GoodsInfo> {

	public GoodsListAdapter(Context context, List<GoodsInfo> goodsList) {
		super(LayoutInflater.from(context), goodsList);
	}

	@Override
	void bind(GoodsInfo goods, TextView titleView, TextView infoView, TextView dateView) {
		titleView.setText(goods.getGoodsName());
		// For example, a starting point "A" and destination "B" show as "A - B".
		infoView.setText(goods.getStarting() + " - " + goods.getDestination());
		dateView.setText(goods.getPostDate());
	}
}
