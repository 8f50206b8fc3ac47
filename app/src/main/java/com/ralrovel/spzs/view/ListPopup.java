/*
 * Shared base for the list popups: the constructor inflates popup_list, puts an ArrayAdapter over
 * the items list into its ListView and sends row clicks to the subclass's onItemClick. Subclasses
 * call super first, then fill the rows with setItems.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralrovel.spzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 各筛选弹窗共用的列表弹窗
 */
abstract class ListPopup extends PopupWindow implements AdapterView.OnItemClickListener {

	protected ViewGroup containerView = null;
	/**
	 * The adapter is built on this very list object, so it is only edited in place; assigning a
	 * new list would leave the adapter showing the old rows.
	 */
	protected List<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter = null;

	ListPopup(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_list, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		containerView = (ViewGroup) getContentView().findViewById(R.id.linearPopup);
		ListView listView = (ListView) getContentView().findViewById(R.id.lvPopup);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setOutsideTouchable(true);
		// A fully transparent background; on older Android versions a PopupWindow without a
		// background does not close on outside touches.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * Replaces all rows; notifyDataSetChanged makes the ListView redraw from the edited list.
	 */
	protected void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
