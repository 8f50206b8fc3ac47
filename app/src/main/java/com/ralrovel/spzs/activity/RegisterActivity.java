/*
 * Registration screen: it collects account, contact and company fields, shows role-specific rows
 * based on the roleId extra, and posts the form as JSON once validateForm passes. Picker dialogs
 * built in initData write each selection back into its edit field and into the proxyIntention or
 * salesChannel string that buildRegisterParams sends. The verification-code button starts a
 * 60-second AuthCodeTimer and asks the server to send an SMS code. An SMS receiver registered in
 * onStart fills the code field from incoming messages. onCreate must call initViews before
 * initListeners and initData, since both use the views found there.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.db.CategoryDatabase;
import com.ralrovel.spzs.model.Category;
import com.ralrovel.spzs.model.ChannelCodes;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.ValidateUtil;
import com.ralrovel.spzs.localfunc.SMSBroadcastReceiver;
import com.ralrovel.spzs.view.AgentIntentDialog;
import com.ralrovel.spzs.view.AreaPickerDialog;
import com.ralrovel.spzs.view.ChannelPickerDialog;
import com.ralrovel.spzs.view.PickerCallbacks;
import com.ralrovel.spzs.view.SupplierTypeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private ImageView returnImage = null;
	private EditText userNameEdit = null, pwdEdit = null, ensurePwdEdit = null,
			contactEdit = null, phoneEdit = null, emailEdit = null,
			areaEdit = null, agentIntentEdit = null, companyNameEdit = null,
			authCodeEdit = null,saleRoadEdit = null,zhaoShangEdit=null;
	/**
	 * Encoded channel selection from the sales-channel picker, sent as-is in the registration
	 * request; it stays empty until a channel is picked.
	 */
	private String salesChannel = "";
	private View divider = null;
	private Button choiceButton = null, authCodeButton = null,
			submitButton = null;
	private AuthCodeTimer authCodeTimer = null;
	private CheckBox proxyCheckBox = null;
	private TextView titleText = null, proxyText = null;
	private TableRow agentIntentRow = null,saleRoadRow=null,zhaoShangRow=null;

	/**
	 * Role code read from the roleId extra in initData, or 0 if the extra is absent; it drives row
	 * visibility, the role-dependent validation checks and the WorkMode request field.
	 */
	private int workMode = -1;
	private LayoutInflater inflater = null;

	private AreaPickerDialog areaDialog = null;
	private AgentIntentDialog agentDialog = null;
	private ChannelPickerDialog saleRoadDialog = null;
	private SupplierTypeDialog investDialog = null;
	
	/**
	 * Comma-separated category ids built by mapToIds; whichever of the agent-intent or
	 * supplier-type callbacks ran last decides the value.
	 */
	private String proxyIntention = "";
	private CategoryDatabase categoryDatabase = null;

	/**
	 * Created and registered in onStart; onDestroy unregisters it when it is non-null.
	 */
	private SMSBroadcastReceiver smsReceiver;

	/**
	 * Looks up each name's id, then trims the brackets off List.toString to get a comma-separated
	 * string; for example, ids 3 and 7 give "[3, 7]" and then "3, 7". An empty array gives an
	 * empty string.
	 */
	private String mapToIds(String[] names) {
		List<Integer> items = new ArrayList<Integer>();
		for (String name : names) {
			items.add(Category.idOf(categoryDatabase.getDatabase(), name));
		}

		String result = items.toString();
		result = result.substring(1, result.length() - 1).trim();
		return result;
	}

	// Role codes: 1 manufacturer, 2 service provider, 3 raw material, 4 agent
	private boolean isAgentRole(int workMode) {
		// Only code 4 counts as an agent; 1, 2, 3 and any other value all give false.
		switch (workMode) {
		case 1:
			return false;
		case 3:
			return false;
		case 2:
			return false;
		case 4:
			return true;
		}
		return false;
	}

	/**
	 * The divider and the agent-intent row appear together for the agent role and are removed from
	 * layout (GONE) for every other role.
	 */
	private void setAgentViewsVisible(int workMode) {
		if (isAgentRole(workMode)) {
			divider.setVisibility(View.VISIBLE);
			agentIntentRow.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
			agentIntentRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Manufacturers (1) see the investment-type row, raw material (3) and agents (4) see the
	 * sales-channel row, and service providers (2) see neither. Any other code leaves both rows as
	 * the layout defined them.
	 */
	private void setSaleRowVisible(int workMode){
		switch(workMode){
		case 1:
			saleRoadRow.setVisibility(View.GONE);
			zhaoShangRow.setVisibility(View.VISIBLE);
			break;
		case 4:
			saleRoadRow.setVisibility(View.VISIBLE);
			zhaoShangRow.setVisibility(View.GONE);
			break;
		case 3:
			saleRoadRow.setVisibility(View.VISIBLE);
			zhaoShangRow.setVisibility(View.GONE);
			break;
		case 2:
			saleRoadRow.setVisibility(View.GONE);
			zhaoShangRow.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Checks fields in screen order and toasts only the first failure, returning true only when
	 * every check passes. Role-dependent checks require agent intent for 4, investment type for 1,
	 * and sales channel for 3 and 4. An empty username, phone or email fails on the empty test
	 * before its pattern is checked.
	 */
	private boolean validateForm() {
		if ("".equals(userNameEdit.getText().toString())
				|| !ValidateUtil.isValid(userNameEdit,
						ValidateUtil.USERNAME_PATTERN)) {
			showToast("请输入正确的用户名！");
		} else if ("".equals(pwdEdit.getText().toString())) {
			showToast("请输入密码！");
		} else if ("".equals(ensurePwdEdit.getText().toString())) {
			showToast("请再次输入密码！");
		} else if (!pwdEdit.getText().toString()
				.equals(ensurePwdEdit.getText().toString())) {
			showToast("两次密码输入不一致，请重新输入！");
		} else if ("".equals(contactEdit.getText().toString())) {
			showToast("请输入联系人！");
		} else if ("".equals(phoneEdit.getText().toString())
				|| !ValidateUtil.isValid(phoneEdit, ValidateUtil.PHONE_PATTERN)) {
			showToast("请输入正确的手机号码！");
		} else if ("".equals(emailEdit.getText().toString())
				|| !ValidateUtil.isValid(emailEdit, ValidateUtil.EMAIL_PATTERN)) {
			showToast("请输入正确的邮箱！");
		} else if ("".equals(areaEdit.getText().toString())) {
			showToast("请选择公司所在地！");
		} else if (4 == workMode
				&& "".equals(agentIntentEdit.getText().toString())) {
			showToast("请选择代理意向！");
		} else if (""
				.equals(zhaoShangEdit.getText().toString())
				&& 1 == workMode) {
			showToast("请选择招商类型！");
		} else if ("".equals(companyNameEdit.getText().toString())) {
			showToast("请输入公司名称！");
		} else if ("".equals(authCodeEdit.getText().toString())) {
			showToast("请输入验证码！");
		} else if (""
				.equals(saleRoadEdit.getText().toString())
				&& 3 == workMode) {
			showToast("请选择销售渠道！");
		}else if (""
				.equals(saleRoadEdit.getText().toString())
				&& 4 == workMode) {
			showToast("请选择销售渠道！");
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Wraps the form values in a Param object next to ClientInfo "Android". The picker-derived
	 * fields go out as their encoded strings rather than the displayed text.
	 */
	private JSONObject buildRegisterParams() {
		JSONObject root = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("WorkMode", workMode);
			param.put("UserName", userNameEdit.getText().toString());
			param.put("UserPwd", pwdEdit.getText().toString());
			param.put("LinkMan", contactEdit.getText().toString());
			param.put("CompanyMobile", phoneEdit.getText().toString());
			param.put("Email", emailEdit.getText().toString());
			param.put("CompanyAddress", areaEdit.getText().toString());
			param.put("CompanyName", companyNameEdit.getText().toString());
			param.put("ProxyIntention", proxyIntention);
			param.put("AuthCode", authCodeEdit.getText().toString());
			param.put("salesChannel", salesChannel);
			root.put("Param", param);
			root.put("ClientInfo", "Android");
		} catch (JSONException e) {
			// The exception is only printed, so the caller still receives and posts whatever root
			// holds at that point.
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Both callbacks close the loading dialog opened by the submit click. On success the server's
	 * Message is shown and every activity tracked by ActivityStack is finished.
	 */
	private void submitRegister() {
		HttpClient.getInstance().post("https://www.service.example/Ashx/IWebService.ashx?method=UserReg",
				buildRegisterParams(), new HttpClient.ResponseCallback() {

					@Override
					public void onFailure(String response) {
						dismissLoadingDialog();
						showToast(response);
					}

					@Override
					public void onSuccess(JSONObject response) {
						dismissLoadingDialog();
						showToast(response.optString("Message"));
						ActivityStack.getInstance().finishAll();
					}
				});
	}

	/**
	 * Uses the same envelope as the registration request but carries only the typed phone number.
	 */
	private JSONObject buildAuthCodeParams() {
		JSONObject root = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("PhoneNum", phoneEdit.getText().toString());
			root.put("Param", param);
			root.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * On failure the countdown is cancelled and the button is re-enabled so the user can retry at
	 * once. On success the countdown keeps running until AuthCodeTimer finishes.
	 */
	private void requestAuthCode() {
		HttpClient.getInstance().post("https://www.service.example/Ashx/IWebService.ashx?method=AuthCode",
				buildAuthCodeParams(), new HttpClient.ResponseCallback() {

					@Override
					public void onFailure(String response) {
						showToast(response);
						resetAuthCodeButton();
					}

					@Override
					public void onSuccess(JSONObject response) {
						showToast(response.optString("Message"));
					}
				});
	}

	/**
	 * Cancelling first stops pending ticks, which would otherwise relabel the button and make it
	 * unclickable again.
	 */
	private void resetAuthCodeButton() {
		authCodeTimer.cancel();
		authCodeButton.setText("重新验证");
		authCodeButton.setClickable(true);
	}

	/**
	 * A single listener serves every clickable view. The picker fields open dialogs when clicked,
	 * and btnChoice and etAgentIntent both open the agent dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivReturn:
				finish();
				break;
			case R.id.etZhaoShang:
				investDialog.show();
				break;
			case R.id.etArea:
				areaDialog.show();
				break;
			case R.id.et_sale_road:
				saleRoadDialog.show();
				break;
			case R.id.btnChoice:
			case R.id.etAgentIntent:
				agentDialog.show();
				break;
			case R.id.btnAuthCode:
				// Only a non-empty phone is required here. The countdown starts before the request
				// so the button is locked while the request is in flight.
				if (!"".equals(phoneEdit.getText().toString())) {
					authCodeTimer.start();
					requestAuthCode();
				} else {
					showToast("请输入手机号！");
				}
				break;
			case R.id.btnSubmit:
				// The loading dialog is shown only after validation passes; the submitRegister
				// callbacks dismiss it.
				if (validateForm()) {
					showLoadingDialog();
					submitRegister();
				}
				break;
			case R.id.tvProxy:
				// Turns the agreement link red to mark it as visited, then opens the agreement
				// screen on top of this one.
				proxyText.setTextColor(Color.RED);
				Intent intent = new Intent(RegisterActivity.this,
						UserProtocalActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Submit is enabled only while the agreement box is checked, with its background
			// switched to match.
			switch (buttonView.getId()) {
			case R.id.cbProxy:
				if (isChecked) {
					submitButton.setBackgroundResource(R.drawable.bg_button_able);
					submitButton.setEnabled(true);
				} else {
					submitButton.setBackgroundResource(R.color.list_content);
					submitButton.setEnabled(false);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the views.
		setContentView(R.layout.activity_register);
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		zhaoShangEdit = (EditText) findViewById(R.id.etZhaoShang);
		returnImage = (ImageView) findViewById(R.id.ivReturn);
		saleRoadEdit = (EditText) findViewById(R.id.et_sale_road);
		userNameEdit = (EditText) findViewById(R.id.etUserName);
		pwdEdit = (EditText) findViewById(R.id.etPwd);
		ensurePwdEdit = (EditText) findViewById(R.id.etEnsurePwd);
		contactEdit = (EditText) findViewById(R.id.etContact);
		phoneEdit = (EditText) findViewById(R.id.etPhone);
		emailEdit = (EditText) findViewById(R.id.etEmail);
		areaEdit = (EditText) findViewById(R.id.etArea);
		agentIntentEdit = (EditText) findViewById(R.id.etAgentIntent);
		companyNameEdit = (EditText) findViewById(R.id.etCompanyName);
		authCodeEdit = (EditText) findViewById(R.id.etAuthCode);
		divider = findViewById(R.id.view);
		choiceButton = (Button) findViewById(R.id.btnChoice);
		authCodeButton = (Button) findViewById(R.id.btnAuthCode);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		proxyCheckBox = (CheckBox) findViewById(R.id.cbProxy);
		titleText = (TextView) findViewById(R.id.tvTitle);
		proxyText = (TextView) findViewById(R.id.tvProxy);
		// Underlines the agreement text so it reads as a link.
		proxyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		proxyText.getPaint().setAntiAlias(true);
		agentIntentRow = (TableRow) findViewById(R.id.tableAgentIntent);
		saleRoadRow = (TableRow) findViewById(R.id.tableSaleRoad);
		zhaoShangRow = (TableRow)findViewById(R.id.tableZhaoShang);
		inflater = getLayoutInflater();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		returnImage.setOnClickListener(clickListener);
		areaEdit.setOnClickListener(clickListener);
		choiceButton.setOnClickListener(clickListener);
		authCodeButton.setOnClickListener(clickListener);
		proxyCheckBox.setOnCheckedChangeListener(checkedListener);
		proxyText.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		agentIntentEdit.setOnClickListener(clickListener);
		saleRoadEdit.setOnClickListener(clickListener);
		zhaoShangEdit.setOnClickListener(clickListener);
	}

	@Override
	protected void initData() {
		super.initData();
		categoryDatabase = new CategoryDatabase(this);
		titleText.setText(R.string.register_title);
		// A missing roleId gives 0, which matches no role: the agent row is hidden and
		// setSaleRowVisible leaves both rows unchanged.
		workMode = getIntent().getIntExtra("roleId", 0);
		setAgentViewsVisible(workMode);
		setSaleRowVisible(workMode);
		areaDialog = new AreaPickerDialog(this, R.style.MyDialogStyle,
				new PickerCallbacks.ItemSelectListener() {
					@Override
					public void onItemSelected(String item) {
						areaEdit.setText(item);
					}
				});
		agentDialog = new AgentIntentDialog(this, R.style.MyDialogStyle,
				new PickerCallbacks.ItemSelectListener() {
					@Override
					public void onItemSelected(String item) {
						// The picker item arrives wrapped in brackets, for example "[A, B]".
						// Stripping them gives "A, B" for the field, and splitting on ", " gives
						// the names for mapToIds.
						item = item.substring(1, item.length() - 1);
						agentIntentEdit.setText(item);
						String[] tags = item.split(", ");
						proxyIntention = mapToIds(tags);
					}
				});
		investDialog = new SupplierTypeDialog(this, R.style.MyDialogStyle,
				new PickerCallbacks.ItemSelectListener() {
					@Override
					public void onItemSelected(String item) {
						// Strips the brackets the same way as the agent picker; this callback also
						// overwrites proxyIntention.
						item = item.substring(1, item.length() - 1);
						zhaoShangEdit.setText(item);
						String[] tags = item.split(", ");
						proxyIntention = mapToIds(tags);
					}
				});
		saleRoadDialog = new ChannelPickerDialog(this, R.style.MyDialogStyle,
				new PickerCallbacks.ItemSelectListener() {
					@Override
					public void onItemSelected(String item) {
						// The channel names are bracket-stripped like the other pickers and then
						// encoded through ChannelCodes into salesChannel.
						saleRoadEdit.setText(item.substring(1, item.length() - 1));
						String[] tags = item.substring(1, item.length()-1).split(", ");
						for(String tag : tags){
							Logger.log("------>",tag);
						}
						ChannelCodes codes = ChannelCodes.load(RegisterActivity.this);
						salesChannel = ChannelCodes.encode(codes, tags);
					}
				});
		// 60,000 ms in total with 1,000 ms ticks, so the button counts down from about 60秒.
		authCodeTimer = new AuthCodeTimer(60 * 1000, 1 * 1000);
	}

	/**
	 * Countdown for the verification-code button: each tick locks the button and shows the seconds
	 * left, and onFinish unlocks it with a retry label.
	 */
	private class AuthCodeTimer extends CountDownTimer {

		public AuthCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			authCodeButton.setText(" 重新验证 ");
			authCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			authCodeButton.setClickable(false);
			// For example, 45,300 ms remaining shows 45秒, because integer division drops the
			// fraction.
			authCodeButton.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens without onStart having registered the
		// receiver.
		if (smsReceiver != null)
			unregisterReceiver(smsReceiver);
	}

	@Override
	public void onPause() {
		Logger.log("Baidu Mobstat", "RegisterActivity.onPause()");
		super.onPause();
		// StatService pause and resume calls are made in pairs in the lifecycle callbacks.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "RegisterActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		smsReceiver = new SMSBroadcastReceiver("106900000000");
		IntentFilter smsFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// The highest priority places this receiver first among the ordered SMS_RECEIVED
		// receivers.
		smsFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, smsFilter);

		smsReceiver.setOnSmsCodeListener(new SMSBroadcastReceiver.OnSmsCodeListener() {

			@Override
			public void onSmsCode(String messageBody) {
				// The extracted code replaces anything the user has already typed in the field.
				authCodeEdit.setText(CallUtil.extractAuthCode(messageBody));
			}
		});
	}
}
