/*
 * Multi-select dialog listing first-level category names, loaded once in the constructor from the
 * category database.
 */
package com.ralrovel.spzs.view;

import android.content.Context;

/**
 * 代理意向（行业分类）多选对话框
 */
public class AgentIntentDialog extends ListDialog {

	public AgentIntentDialog(Context context, int theme, PickerCallbacks.ItemSelectListener listener) {
		super(context, theme, "代理意向", true, listener);
		setItems(categoryNames(context));
	}
}
