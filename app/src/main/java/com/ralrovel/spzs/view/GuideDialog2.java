/*
 * Full-screen guide laid out from dialog_guide2; a tap anywhere on its frameGuide view dismisses
 * it, and nothing is reported back to the caller.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ralrovel.spzs.R;

/**
 * 首次启动的全屏引导，点击任意处关闭
 */
public class GuideDialog2 extends Dialog {

	public GuideDialog2(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_guide2);
		findViewById(R.id.frameGuide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
