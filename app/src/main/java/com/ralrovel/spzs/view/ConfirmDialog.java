/*
 * Two-button confirm dialog built from the dialog_confirm layout. Both buttons close it, and only
 * the confirm button then calls the OnConfirmListener, if one is set. Callers set the title and
 * message after construction, and subclasses reach the views through the protected fields.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovel.spzs.R;

/**
 * 确认对话框：标题、内容、取消和确定按钮
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	protected TextView titleView = null;
	protected TextView messageView = null;
	protected Button cancelButton = null;
	protected Button confirmButton = null;
	private OnConfirmListener confirmListener = null;

	public ConfirmDialog(Context context) {
		// Both public constructors use the loading_dialog style; only subclasses can pass another
		// theme, through the protected constructor.
		this(context, R.style.loading_dialog);
	}

	public ConfirmDialog(Context context, OnConfirmListener listener) {
		this(context, R.style.loading_dialog);
		confirmListener = listener;
	}

	/**
	 * The content view is set and the views are looked up here, so setTitleText and setMessageText
	 * work right after new, before show.
	 */
	protected ConfirmDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_confirm);
		titleView = (TextView) findViewById(R.id.tvDialogTitle);
		messageView = (TextView) findViewById(R.id.tvDialogMessage);
		cancelButton = (Button) findViewById(R.id.btnDialogCancel);
		confirmButton = (Button) findViewById(R.id.btnDialogConfirm);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	public void setMessageText(String message) {
		messageView.setText(message);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
	}

	@Override
	public void onClick(View view) {
		// The dialog is closed before the listener runs, and a cancel tap only closes it.
		dismiss();
		if (view == confirmButton && confirmListener != null) {
			confirmListener.onConfirm();
		}
	}

	/**
	 * 确定按钮监听器
	 */
	public interface OnConfirmListener {
		void onConfirm();
	}
}
