/*
 * Modal loading dialog showing dialog_loading with a message that can be changed; touches outside
 * do not close it.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralrovel.spzs.R;

/**
 * 加载中对话框
 */
public class LoadingDialog2 extends Dialog {

	private TextView messageView = null;

	public LoadingDialog2(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		messageView = (TextView) findViewById(R.id.tvLoadingMsg);
	}

	/**
	 * Can be called while the dialog is showing to change the text in place.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}
}
