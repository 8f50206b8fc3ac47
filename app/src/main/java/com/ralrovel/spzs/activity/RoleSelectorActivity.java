/*
 * One-time role picker screen. Each of four buttons maps to a work-mode code, which is saved under
 * UserInfo along with a cleared isFirstSelectRole flag. The main tab screen then opens and
 * ActivityStack's finishAll is called. Pause and resume are reported to Baidu Mobstat.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.util.Logger;

public class RoleSelectorActivity extends BaseActivity implements View.OnClickListener{

	private Button manufacturerButton = null, rawMaterialButton = null,
			agentButton = null, serverButton = null;

	/**
	 * Both preference writes happen before FragmentTabs is started. For example, tapping btnAgent
	 * stores workMode 4.
	 */
	private void saveRoleAndOpenMain(int workMode) {
		PreferenceUtil.put(this, "Preferences",
				"isFirstSelectRole", false);
		PreferenceUtil.put(this, "UserInfo",
				"workMode", workMode);
		startActivity(new Intent(this, FragmentTabs.class));
		ActivityStack.getInstance().finishAll();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupStatusBar();
		setContentView(R.layout.layout_role_selector);
		// initViews must run before initListeners, because listeners are attached to the buttons
		// looked up there and would otherwise hit null fields.
		initViews();
		initListeners();
		initData();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		manufacturerButton = (Button) findViewById(R.id.btnManufacturer);
		rawMaterialButton = (Button) findViewById(R.id.btnYuanCaiLiao);
		serverButton = (Button) findViewById(R.id.btnServer);
		agentButton = (Button) findViewById(R.id.btnAgent);

	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		manufacturerButton.setOnClickListener(this);
		rawMaterialButton.setOnClickListener(this);

		serverButton.setOnClickListener(this);
		agentButton.setOnClickListener(this);

	}
	
	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	public void setupStatusBar() {
		// FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat) on, so older devices keep the
		// default opaque status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	// Role codes: 1 manufacturer, 2 service provider, 3 raw material, 4 agent
	@Override
	public void onClick(View v) {
		// All four buttons share this listener, so the view id picks the role code.
		switch (v.getId()) {
		case R.id.btnManufacturer:
			saveRoleAndOpenMain(1);
			break;
		case R.id.btnAgent:
			saveRoleAndOpenMain(4);
			break;
		case R.id.btnYuanCaiLiao:
			saveRoleAndOpenMain(3);
			break;
		case R.id.btnServer:
			saveRoleAndOpenMain(2);
			break;
		}
	}

	@Override
	public void onPause() {
		Logger.log("Baidu Mobstat", "RoleSelectorActivity.onPause()");
		super.onPause();
		// Each Mobstat call runs after the matching super lifecycle call.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "RoleSelectorActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

}
