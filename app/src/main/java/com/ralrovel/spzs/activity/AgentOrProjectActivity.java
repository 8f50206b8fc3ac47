/*
 * Hosts two fragments declared in the layout, one for agents and one for projects, and shows only
 * the one the caller picks with the Type extra. It extends FragmentActivity rather than
 * BaseActivity, so onCreate repeats the tinted status bar setup and the ActivityStack registration
 * itself. It then finds the fragments, which must happen after setContentView, and applies the
 * requested one.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.StatusBarTintManager;

public class AgentOrProjectActivity extends FragmentActivity {

	private String tag = "AgentOrProjectActivity";
	private Fragment agentFragment = null;
	private Fragment projectFragment = null;
	private FragmentManager fragmentManager = null;

	private void findFragments() {
		fragmentManager = getSupportFragmentManager();
		agentFragment = fragmentManager.findFragmentById(R.id.agenFragment);
		projectFragment = fragmentManager.findFragmentById(R.id.projFragment);
	}

	/**
	 * Hides both fragments and shows type 1 (agent) or type 2 (project) in one transaction. Any
	 * other value, such as the default -1 when Type is absent, commits nothing, so both fragments
	 * keep the visibility they have in the layout.
	 */
	private void showFragment(int fragmentType) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(agentFragment);
		transaction.hide(projectFragment);
		switch (fragmentType) {
		case 1:
			transaction.show(agentFragment).commit();
			break;
		case 2:
			transaction.show(projectFragment).commit();
			break;
		default:

		}
	}

	private void initListeners() {

	}

	private void showFragmentFromIntent() {
		Intent intent = getIntent();
		int type = intent.getIntExtra("Type", -1);
		showFragment(type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			StatusBarTintManager tintManager = new StatusBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.main_red);
		}
		setContentView(R.layout.activity_agent_or_project);
		ActivityStack.getInstance().addActivity(this);
		findFragments();
		initListeners();
		showFragmentFromIntent();
	}
}
