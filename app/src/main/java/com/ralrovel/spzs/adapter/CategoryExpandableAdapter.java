/*
 * Backs an expandable list in which the groups are sub-categories and the children are products.
 * The products list is parallel to subCategories: entry i holds the children of group i. type
 * decides whether children can be selected.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.Product;
import com.ralrovel.spzs.model.SubCategory;

import java.util.List;

/**
 * 二级分类（分组）及其产品（子项）适配器
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;
	private List<SubCategory> subCategories = null;
	/**
	 * This list must be at least as long as subCategories, or getChildrenCount throws
	 * IndexOutOfBoundsException for the extra groups.
	 */
	private List<List<Product>> products = null;
	// 1：产品可点选，进入招商列表
	private int type = 0;

	public CategoryExpandableAdapter(Context context, List<SubCategory> subCategories, List<List<Product>> products) {
		this.inflater = LayoutInflater.from(context);
		this.subCategories = subCategories;
		this.products = products;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getGroupCount() {
		return subCategories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return products.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return subCategories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return products.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The child id is the child's position alone, so the same id repeats in every group. Because
	 * hasStableIds is false, the list does not rely on ids across data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The group and child layouts must each have a TextView as root, since both are cast
		// directly to set the name.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_group_item, parent, false);
		}
		((TextView) convertView).setText(subCategories.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_child_item, parent, false);
		}
		((TextView) convertView).setText(products.get(groupPosition).get(childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable only when type is 1. With the default 0, or any other value,
		// they are not.
		return type == 1;
	}
}
