/*
 * Holds one list's batch-edit state: a flag that shows or hides the checkboxes, and the set of
 * checked ids. bind ties one row's checkbox to its id, and getIds joins the checked ids into a
 * string.
 */
package com.ralrovel.spzs.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 批量修改时列表项的勾选状态
 */
class SelectionState {

	private boolean editing = false;
	/**
	 * LinkedHashSet drops duplicates and keeps the order in which ids were first checked.
	 */
	private Set<Integer> ids = new LinkedHashSet<Integer>();

	void setEditing(boolean editing) {
		this.editing = editing;
		// 取消批量时清空勾选
		if (!editing) {
			ids.clear();
		}
	}

	/**
	 * 编辑状态下显示勾选框，勾选或取消勾选该项
	 */
	void bind(CheckBox checkBox, final int id) {
		checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
		// The old listener is removed before setChecked. Otherwise restoring a recycled checkbox
		// would fire the previous row's listener and add or remove that row's id.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(ids.contains(id));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ids.add(id);
				} else {
					ids.remove(id);
				}
			}
		});
	}

	/**
	 * 勾选项的ID，以逗号分隔；没有勾选时为空串
	 */
	String getIds() {
		// For example, checking 7 and then 3 gives "7,3".
		StringBuilder builder = new StringBuilder();
		for (int id : ids) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(id);
		}
		return builder.toString();
	}
}
