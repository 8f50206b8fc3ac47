/*
 * ConfirmDialog whose confirm button is set up by the caller through a ButtonInitializer.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.widget.Button;

/**
 * 确认对话框，确定按钮的事件由调用者设置
 */
public class ConfirmDialog2 extends ConfirmDialog {

	public ConfirmDialog2(Context context, int theme) {
		super(context, theme);
	}

	public void setButtonInitializer(ButtonInitializer initializer) {
		// Runs immediately on the same button, initConfirmButton first and then initButton; both
		// do nothing unless overridden.
		initializer.initConfirmButton(confirmButton);
		initializer.initButton(confirmButton);
	}

	/**
	 * 确定按钮初始化器
	 */
	public interface ButtonInitializer {
		default void initConfirmButton(Button btnConfirm) {
		}

		default void initButton(Button button) {
		}
	}
}
