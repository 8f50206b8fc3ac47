/*
 * Shows expense records in the shared text row: the deal content, the gold spent as "-N", and the
 * time added. clear and addRecords change the shared list and refresh it for paged loading.
 * Tapping a row opens RecordsDetailsActivity with an expense tag and that record.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.RecordsDetailsActivity;
import com.ralrovel.spzs.model.ExpenseRecord;

import java.util.List;

/**
 * 消费记录列表适配器，点击记录打开消费明细
 */
public class ExpenseRecordAdapter extends TextListAdapter<ExpenseRecord> {

	public ExpenseRecordAdapter(Context context, List<ExpenseRecord> records) {
		super(LayoutInflater.from(context), records);
	}

	/**
	 * items is the list passed to the constructor, so this also empties the caller's list.
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addRecords(List<ExpenseRecord> records) {
		items.addAll(records);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The listener is set again on every bind, so a recycled row opens the record now at its
		// own position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				Intent intent = new Intent(context, RecordsDetailsActivity.class);
				intent.putExtra("tag", context.getString(R.string.expense_records));
				// The record goes in as an extra, so ExpenseRecord must be Serializable or
				// Parcelable.
				intent.putExtra("data", items.get(position));
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	void bind(ExpenseRecord record, TextView titleView, TextView infoView, TextView dateView) {
		titleView.setText(record.getDealContent());
		// For example, a gold number of 30 shows as "-30".
		infoView.setText("-" + record.getGoldNum());
		dateView.setText(record.getAddTime());
	}
}
