/*
 * Adds batch checkboxes to the product list rows. A SelectionState holds the editing flag and the
 * checked product ids, and getSelectedIds returns those ids joined by commas.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.InvestmentProduct;

import java.util.List;

/**
 * 我的招商信息列表适配器，可批量勾选
 */
public class BizListAdapter extends ProductListAdapter {

	private SelectionState selection = new SelectionState();

	public BizListAdapter(Context context, List<InvestmentProduct> products) {
		super(context, products);
	}

	/**
	 * This only updates the flag. Checkbox visibility changes at the next bind, so the caller must
	 * refresh the list.
	 */
	public void setEditing(boolean editing) {
		selection.setEditing(editing);
	}

	public String getSelectedIds() {
		return selection.getIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The checkbox is bound after the parent fills the row, so a recycled row shows this
		// position's checked state. The row layout must contain cbSelect.
		selection.bind((CheckBox) view.findViewById(R.id.cbSelect), products.get(position).getProductId());
		return view;
	}
}
