/*
 * Plain Dialog whose appearance comes only from the theme passed in; the caller sets its content.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 透明背景的对话框，内容由调用者设置
 */
public class TransparentDialog extends Dialog {

	public TransparentDialog(Context context, int theme) {
		super(context, theme);
	}
}
