/*
 * Shows a screen with a fixed title, a two-line version label, a back button that finishes the
 * screen through ActivityStack, and a button that dials a fixed hotline through CallUtil. onCreate
 * sets the layout and then runs the BaseActivity hooks initViews, initListeners and initData in
 * that order, because the later two use the views the first one finds. onPause and onResume also
 * report the screen to StatService.
 */
package com.ralrovel.spzs.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;

public class AboutSoftwareActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ivReturn = null;
	private ImageView ivCallCustomService = null;
	private TextView tvTitle = null;

	// 版本号
	private TextView tvVersionName = null;
	/**
	 * Version name, read once in initData; it stays null if the package lookup fails.
	 */
	private String version = null;

	@Override
	protected void initViews() {
		super.initViews();
		ivReturn = (ImageView) findViewById(R.id.ivReturn);
		ivCallCustomService = (ImageView) findViewById(R.id.ivCallCustomService);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvVersionName = (TextView) findViewById(R.id.tvVersionName);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		ivReturn.setOnClickListener(this);
		ivCallCustomService.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		tvTitle.setText("关于软件");

		try {
			version = CallUtil.getVersionName(this);
			// Builds two lines, a fixed name and then "V" plus the version, so version 1.2 shows
			// as V1.2 on the second line.
			tvVersionName.setText("美食汇"+'\n'+"V" + version); // 设置好地显示出来
		} catch (PackageManager.NameNotFoundException e) {
			// On a failed lookup only the stack trace is printed, and the label keeps its layout
			// text.
			e.printStackTrace(System.err);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		case R.id.ivCallCustomService:
			CallUtil.call(this, "400-000-0000");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_software);
		initViews();
		initListeners();
		initData();
	}
	@Override
	public void onPause() {
		Logger.log(logTag, "AboutSoftwareActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log(logTag, "AboutSoftwareActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

}
