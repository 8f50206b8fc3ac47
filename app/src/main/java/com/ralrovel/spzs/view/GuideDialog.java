/*
 * Dialog prompting the user to bind a phone, laid out from dialog_guide; its single button closes
 * the dialog and then notifies an optional OnGuideListener.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ralrovel.spzs.R;

/**
 * 绑定手机的引导对话框
 */
public class GuideDialog extends Dialog {

	private OnGuideListener guideListener = null;

	public GuideDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_guide);
		findViewById(R.id.btnGuide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then calls the listener only if one was set.
				dismiss();
				if (guideListener != null) {
					guideListener.onGuide();
				}
			}
		});
	}

	public void setOnGuideListener(OnGuideListener listener) {
		guideListener = listener;
	}

	/**
	 * 点击引导按钮监听器
	 */
	public interface OnGuideListener {
		void onGuide();
	}
}
