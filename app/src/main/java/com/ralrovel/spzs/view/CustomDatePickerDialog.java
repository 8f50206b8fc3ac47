/*
 * Wraps DatePickerDialog to accept a 1-based month and pass the chosen date to an
 * OnDateSelectListener, with the latest selectable date set to the current moment.
 */
package com.ralrovel.spzs.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择对话框：传入的月份从1开始，只能选到今天
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	public CustomDatePickerDialog(Context context, int theme, final OnDateSelectListener listener,
			int year, int month, int date) {
		// The month - 1 below converts the caller's 1-based month, so passing 3 opens the picker
		// on March.
		super(context, theme, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int date) {
				// The month is forwarded as DatePicker reports it, 0-based, with no +1: choosing
				// March passes 2.
				listener.onDateSelect(view, year, month, date);
			}
		}, year, month - 1, date);
		getDatePicker().setMaxDate(System.currentTimeMillis());
	}

	/**
	 * 日期选择监听器，月份从0开始
	 */
	public interface OnDateSelectListener {
		void onDateSelect(DatePicker datePicker, int year, int month, int date);
	}
}
