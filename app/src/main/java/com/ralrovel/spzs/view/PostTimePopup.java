/*
 * Post-time filter popup in which the clicked row position is itself the time code handed to the
 * listener, so the labels must stay in the order of codes 0 to 4.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * 发布时间筛选弹窗，时间类型：0全部，1一天内，2一周内，3半月内，4一月内
 */
public class PostTimePopup extends ListPopup {

	private PostTimeListener listener = null;

	public PostTimePopup(Context context, PostTimeListener listener) {
		super(context);
		this.listener = listener;
		setItems(Arrays.asList("全部", "一天内", "一周内", "半月内", "一月内"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// position 0 means all and 4 means within a month, as in the label list above.
		listener.onPostTimeSelected(position);
	}

	/**
	 * 发布时间选择监听器
	 */
	public interface PostTimeListener {
		void onPostTimeSelected(int postTime);
	}
}
