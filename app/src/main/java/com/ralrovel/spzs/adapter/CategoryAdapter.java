/*
 * Lists first-level categories with an icon, a name and a sub-category summary. The row at
 * selectedPosition is painted white and every other row light gray.
 */
package com.ralrovel.spzs.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.CategoryItem;

import java.util.List;

/**
 * 招商项目一级分类列表适配器，选中项高亮
 */
public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<CategoryItem> items = null;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int selectedPosition = -1;

	public CategoryAdapter(LayoutInflater inflater, List<CategoryItem> items) {
		this.inflater = inflater;
		this.items = items;
	}

	/**
	 * This does not notify the list, so the caller must call notifyDataSetChanged to repaint the
	 * highlight.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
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
			convertView = inflater.inflate(R.layout.category_list_item, parent, false);
		}
		CategoryItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.ivCategoryIcon)).setImageBitmap(item.getIcon());
		((TextView) convertView.findViewById(R.id.tvCategoryName)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tvSubCategories)).setText(item.getSubCategories());
		// Each bind sets the colour in both directions, so a recycled row that was white returns
		// to gray. For example, with selection 2, row 2 is white and rows 0, 1 and 3 are #F2F2F2.
		convertView.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.parseColor("#F2F2F2"));
		return convertView;
	}
}
