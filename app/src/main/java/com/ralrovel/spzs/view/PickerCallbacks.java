/*
 * Holds the one-method listener a picker dialog uses to hand back the chosen item's text.
 */
package com.ralrovel.spzs.view;

/**
 * 选择对话框的回调
 */
public interface PickerCallbacks {

	/**
	 * 选中项监听器
	 */
	interface ItemSelectListener {
		void onItemSelected(String item);
	}
}
