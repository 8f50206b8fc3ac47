/*
 * Dialog holding the caller's photo/picture view, pinned to the bottom of the screen at full width
 * and at the content's height.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ralrovel.spzs.R;

/**
 * 底部弹出的拍照/选图对话框，内容视图由调用者提供
 */
public class PhotoSelectDialog extends Dialog {

	public PhotoSelectDialog(Context context, View contentView) {
		super(context, R.style.loading_dialog);
		setContentView(contentView);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
