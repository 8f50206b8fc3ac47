/*
 * Shows the about screen and lets the user switch push notifications on or off. The setting lives
 * in the private preferences file FirstConfig under IsPushNotification. initViews reads it once to
 * pick the switch image and copies it into isPushNotification. A tap on the whole row or on the
 * switch writes the opposite value, starts or stops PushService, and then flips the field.
 * onCreate must run initViews before initListeners, since the listeners and the editor depend on
 * the views and preferences found there.
 */
package com.ralrovel.spzs.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.PushService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.util.Logger;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivReturn = null; // 返回

	private TextView tvTitle = null; // 标题

	// 关于我们界面，消息推送布局
	private LinearLayout li_us_pushnotification;
	// 系统消息推送的开\关
	private Button btn_push_switch;
	// 是否打开消息推送
	private Boolean isPushNotification = false;
	// 保存本地界面配置数据
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	@Override
	protected void initViews() {
		super.initViews();
		ivReturn = (ImageView) findViewById(R.id.ivReturn);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		li_us_pushnotification = (LinearLayout) findViewById(R.id.li_us_pushnotification);
		btn_push_switch = (Button) findViewById(R.id.btn_push_switch);
		//从本地FirstConfig中获取信息
		settings = getSharedPreferences("FirstConfig", MODE_PRIVATE);
		editor = settings.edit();
		// A missing key counts as on, so a fresh install shows the open switch, and its first tap
		// turns push off.
		isPushNotification=settings.getBoolean("IsPushNotification", true);
		if(isPushNotification)
		{
			btn_push_switch.setBackgroundResource(R.drawable.v1_userset_open);
		}else {
			btn_push_switch.setBackgroundResource(R.drawable.v1_userset_close);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		ivReturn.setOnClickListener(this);
		btn_push_switch.setOnClickListener(this);
		li_us_pushnotification.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		tvTitle.setText("关于我们");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		// The row and the button run the same toggle, so a tap anywhere on the row acts like a tap
		// on the switch.
		case R.id.li_us_pushnotification:
			Logger.log("AboutUsActivity", "---isPushNotification.." + isPushNotification);
			if (isPushNotification) {
				btn_push_switch
						.setBackgroundResource(R.drawable.v1_userset_close);
				editor.putBoolean("IsPushNotification",
						false);
				// commit writes synchronously, so the new value is stored before the push service
				// is stopped; the start branch below uses the same order.
				editor.commit();
				PushService.stop(AboutUsActivity.this);
			} else {
				btn_push_switch
						.setBackgroundResource(R.drawable.v1_userset_open);
				editor.putBoolean("IsPushNotification",
						true);
				editor.commit();
				PushService.start(AboutUsActivity.this);
			}

			isPushNotification = !isPushNotification;
			break;
		case R.id.btn_push_switch:
			if (isPushNotification) {
				btn_push_switch
						.setBackgroundResource(R.drawable.v1_userset_close);
				editor.putBoolean("IsPushNotification",
						false);
				editor.commit();
				PushService.stop(AboutUsActivity.this);
			} else {
				btn_push_switch
						.setBackgroundResource(R.drawable.v1_userset_open);
				editor.putBoolean("IsPushNotification",
						true);
				editor.commit();
				PushService.start(AboutUsActivity.this);
			}
			isPushNotification = !isPushNotification;
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initViews();
		initListeners();
		initData();

	}
	
	@Override
	public void onPause() {
		Logger.log(logTag, "AboutUsActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log(logTag, "AboutUsActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}
}
