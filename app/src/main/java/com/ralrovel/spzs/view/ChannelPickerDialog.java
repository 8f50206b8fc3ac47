/*
 * Multi-select dialog whose choices come from the sales_channel string-array resource, set once in
 * the constructor; selections reach the listener as ListDialog's bracketed list text.
 */
package com.ralrovel.spzs.view;

import android.content.Context;

import com.ralrovel.spzs.R;

import java.util.Arrays;

/**
 * 销售渠道多选对话框
 */
public class ChannelPickerDialog extends ListDialog {

	public ChannelPickerDialog(Context context, int theme, PickerCallbacks.ItemSelectListener listener) {
		super(context, theme, "销售渠道", true, listener);
		setItems(Arrays.asList(context.getResources().getStringArray(R.array.sales_channel)));
	}
}
