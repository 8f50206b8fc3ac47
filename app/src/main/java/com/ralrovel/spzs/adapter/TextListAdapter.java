/*
 * Holds a list, inflates list_text_item rows and recycles them. Subclasses supply only bind, which
 * fills the title, info and date views for one item. items is protected so subclasses can change
 * it and then notify.
 */
package com.ralrovel.spzs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovel.spzs.R;

import java.util.List;

/**
 * 文字列表项（标题、说明、日期）适配器的公共部分
 */
abstract class TextListAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater = null;
	/**
	 * This is the caller's list itself, not a copy, so changes made anywhere show after
	 * notifyDataSetChanged.
	 */
	protected List<T> items = null;

	TextListAdapter(LayoutInflater inflater, List<T> items) {
		this.inflater = inflater;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_text_item, parent, false);
		}
		// Rows are recycled, so bind must set every view it uses, or old text from another item
		// stays visible.
		bind(items.get(position), (TextView) convertView.findViewById(R.id.tvItemTitle),
				(TextView) convertView.findViewById(R.id.tvItemInfo),
				(TextView) convertView.findViewById(R.id.tvItemDate));
		return convertView;
	}

	/**
	 * 把一项数据填入列表项
	 */
	abstract void bind(T item, TextView titleView, TextView infoView, TextView dateView);
}
