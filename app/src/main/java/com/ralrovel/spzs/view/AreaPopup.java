/*
 * Area filter popup for list screens: the parent class handles the province and city steps, and
 * this class ties it to the checkbox that shows whether the popup is open.
 */
package com.ralrovel.spzs.view;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

/**
 * 企业库、经销商库的地区筛选下拉弹窗，关闭时取消地区复选框的选中并回到省份列表
 */
public class AreaPopup extends AreaPopupWindow {

	public AreaPopup(Activity activity, final CompoundButton areaBox, AreaSelectListener listener) {
		super(activity, listener);
		// Runs on every dismiss, after a pick or a tap outside, so the box is unchecked and the
		// next opening starts again at the province list.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				areaBox.setChecked(false);
				areaText.setLength(0);
				reset();
				level = 1;
			}
		});
	}

	public View getContainerView() {
		return containerView;
	}

	/**
	 * 地区选择监听器
	 */
	public interface AreaSelectListener extends OnAreaSelectedListener {
	}
}
