/*
 * Category filter popup. Its list is an all row followed by the category names from
 * ListDialog.categoryNames.
 */
package com.ralrovel.spzs.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * 行业分类筛选下拉弹窗，"全部"回调空字符串
 */
public class TypePopup extends ListPopup {

	private CompanyTypeListener listener = null;

	public TypePopup(Activity activity, CompanyTypeListener listener) {
		super(activity);
		this.listener = listener;
		items.add("全部");
		items.addAll(ListDialog.categoryNames(activity));
	}

	public View getContainerView() {
		return containerView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The all row shifts every category down by one, so position 3 is the third category, and
		// position 0 yields "".
		String type = position == 0 ? "" : items.get(position);
		dismiss();
		listener.onTypeSelected(type);
	}

	/**
	 * 分类选择监听器
	 */
	public interface CompanyTypeListener {
		/**
		 * The default body means an implementation compiles without overriding anything, and then
		 * a pick just closes the popup.
		 */
		default void onTypeSelected(String type) {
		}
	}
}
