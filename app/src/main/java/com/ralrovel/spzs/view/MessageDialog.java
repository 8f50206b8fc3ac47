/*
 * Title and message dialog on ConfirmDialog. Type 1 shows both buttons and any other type hides
 * cancel. Clicks go to the listener when one is set, and otherwise just close the dialog.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.view.View;

import com.ralrovel.spzs.R;

/**
 * 消息对话框，类型1带取消和确定两个按钮，其他类型只有右边的按钮
 */
public class MessageDialog extends ConfirmDialog {

	private MessageDialogListener listener = null;

	public MessageDialog(Context context, String title, String content, int type) {
		super(context, R.style.loading_dialog);
		setTitleText(title);
		setMessageText(content);
		cancelButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
	}

	public void setListener(MessageDialogListener listener) {
		this.listener = listener;
	}

	public void setButtonTexts(String textBtnLeft, String textBtnRight) {
		cancelButton.setText(textBtnLeft);
		confirmButton.setText(textBtnRight);
	}

	@Override
	public void onClick(View view) {
		// Without a listener every button only dismisses; with one, nothing here dismisses, so the
		// listener has to close the dialog itself.
		if (listener == null) {
			dismiss();
		} else if (view == confirmButton) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
	}

	/**
	 * 按钮事件监听器
	 */
	public interface MessageDialogListener {
		void onConfirm();

		void onCancel();
	}
}
