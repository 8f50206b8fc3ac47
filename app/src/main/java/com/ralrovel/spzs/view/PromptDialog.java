/*
 * Fixed notice that the user's coin balance is too low, with the cancel button hidden and only
 * confirm shown.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.view.View;

/**
 * 金信币余额不足的提示框
 */
public class PromptDialog extends ConfirmDialog {

	public PromptDialog(Context context, int theme) {
		super(context, theme);
		setTitleText("温馨提示");
		setMessageText("您的金信币余额不足，请充值后再查看~");
		cancelButton.setVisibility(View.GONE);
	}
}
