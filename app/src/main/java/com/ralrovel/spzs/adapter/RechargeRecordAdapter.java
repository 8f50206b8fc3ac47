/*
 * Shows recharge records in the shared text row: the description, the gold as "+N", and the time
 * added. clear and addRecords support paged reloads. A row tap is handed to the listener the
 * caller sets.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrovel.spzs.model.RechargeRecord;

import java.util.List;

/**
 * 充值记录列表适配器，点击记录交给监听器（打开充值明细）
 */
public class RechargeRecordAdapter extends TextListAdapter<RechargeRecord> {

	/**
	 * Stays null until it is set, and taps made before then are ignored.
	 */
	private OnRechargeItemClickListener listener = null;

	public RechargeRecordAdapter(Context context, List<RechargeRecord> records) {
		super(LayoutInflater.from(context), records);
	}

	public void setOnRechargeItemClickListener(OnRechargeItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * This clears the list passed in by the caller, because the adapter holds that same list.
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addRecords(List<RechargeRecord> records) {
		items.addAll(records);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The listener is bound again on every getView, so a recycled row reports the record at
		// its current position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRecordClick(items.get(position));
				}
			}
		});
		return view;
	}

	@Override
	void bind(RechargeRecord record, TextView titleView, TextView infoView, TextView dateView) {
		titleView.setText(record.getDesc());
		// For example, a gold number of 50 shows as "+50".
		infoView.setText("+" + record.getGoldNum());
		dateView.setText(record.getAddTime());
	}

	public interface OnRechargeItemClickListener {
		void onRecordClick(RechargeRecord record);
	}
}
