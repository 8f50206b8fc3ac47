/*
 * Shows the finance menu. Three rows open the recharge, recharge-records and expense-records
 * screens, each receiving this screen's UserId. The return icon closes the screen through
 * ActivityStack. onCreate wires everything in order.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;

/**
 * 财务管理：充值、充值记录、消费记录
 */
public class FinanceManagementActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivReturn = null;
	private TextView tvTitle = null;

	@Override
	protected void initViews() {
		super.initViews();
		ivReturn = (ImageView) findViewById(R.id.ivReturn);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		ivReturn.setOnClickListener(this);
		findViewById(R.id.linearRecharge).setOnClickListener(this);
		findViewById(R.id.linearRechargeRecords).setOnClickListener(this);
		findViewById(R.id.linearExpenseRecords).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		tvTitle.setText("财务管理");
	}

	@Override
	public void onClick(View v) {
		// For the three rows, target is set to the screen to open. The return icon finishes and
		// returns early, so it never reaches the intent code below.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.linearRecharge:
			target = RechargeActivity.class;
			break;
		case R.id.linearRechargeRecords:
			target = RecordsRechargeActivity.class;
			break;
		case R.id.linearExpenseRecords:
			target = RecordsExpenseActivity.class;
			break;
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			return;
		}
		Intent intent = new Intent(this, target);
		// The UserId is forwarded exactly as received, or -1 when this activity was started
		// without one.
		intent.putExtra("UserId", getIntent().getIntExtra("UserId", -1));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_management);
		// Views must be found first, because initListeners and initData use the fields that
		// initViews fills.
		initViews();
		initListeners();
		initData();
	}
}
