/*
 * Shows the advertising-service screen with a fixed title, a hotline button that dials a fixed
 * number through CallUtil, and a back button that finishes the screen through ActivityStack.
 * onCreate sets the layout before running the BaseActivity hooks initViews, initListeners and
 * initData, because each later hook uses the views found by the first. onPause and onResume also
 * report the screen to StatService.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;

public class AdServiceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivReturn = null;
	private TextView tvTitle = null; // 标题

	private Button btnHotLine = null;

	@Override
	protected void initViews() {
		super.initViews();

		ivReturn = (ImageView) findViewById(R.id.ivReturn);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnHotLine = (Button) findViewById(R.id.btnHotLine);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		ivReturn.setOnClickListener(this);
		btnHotLine.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		tvTitle.setText("广告服务");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHotLine:
			CallUtil.call(this, "400-000-0000");
			break;
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_service);
		initViews();
		initListeners();
		initData();
	}

	@Override
	public void onPause() {
		Logger.log(logTag, "AdServiceActivity.onPause()");
		super.onPause();
		// super.onPause runs first, and in BaseActivity it hides any loading dialog before the
		// pause is reported to StatService.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log(logTag, "AdServiceActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

}
