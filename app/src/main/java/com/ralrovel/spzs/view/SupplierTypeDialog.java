/*
 * Investment category dialog on ListDialog titled 招商类别, filled with the same categoryNames list
 * that ProductTypeDialog uses.
 */
package com.ralrovel.spzs.view;

import android.content.Context;

/**
 * 招商类别（行业分类）多选对话框
 */
public class SupplierTypeDialog extends ListDialog {

	public SupplierTypeDialog(Context context, int theme, PickerCallbacks.ItemSelectListener listener) {
		super(context, theme, "招商类别", true, listener);
		setItems(categoryNames(context));
	}
}
