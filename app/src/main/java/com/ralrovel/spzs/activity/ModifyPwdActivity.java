/*
 * Lets the logged-in user change their password. The screen collects the old password and the new
 * one twice, checks them locally, and posts them to the web service. On a success code, the new
 * password is saved in the stored UserInfo and in the FirstConfig preferences, and then every
 * activity on the ActivityStack is finished. onCreate must run initViews, initListeners and
 * initData in that order, because the listeners and the data step use the views and preferences
 * that initViews looks up.
 */
package com.ralrovel.spzs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.AppContext;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.DeviceUtils;
import com.ralrovel.spzs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity implements OnClickListener {
	
	private ImageView returnButton = null;
	private TextView titleView = null;
	private EditText oldPwdEdit = null, newPwdEdit = null, ensurePwdEdit = null;
	private Button submitButton = null;
	private int userId = -1;
	private UserInfo userInfo = null;
	private SharedPreferences prefs;
	private Editor prefsEditor;
	private AppContext appContext;
	
	/**
	 * Checks the old field, then the new field, then the confirm field, then that new and confirm
	 * match. Only the first problem found is shown as a toast, and false is returned unless all
	 * four checks pass. Spaces count as input, because only the exact empty string is rejected.
	 */
	private boolean validateInput() {
		boolean pass = false;
		
		if (!"".equals(oldPwdEdit.getText().toString())) {
			if (!"".equals(newPwdEdit.getText().toString())) {
				if (!"".equals(ensurePwdEdit.getText().toString())) {
					if (newPwdEdit.getText().toString().equals(ensurePwdEdit.getText().toString())) {
						pass = true;
					} else {
						showToast("两次输入的密码不一致，请重新输入！");
					}
				} else {
					showToast("请再次输入新密码！");
				}
			} else {
				showToast("请输入新密码！");
			}
		} else {
			showToast("请输入原始密码！");
		}
		
		return pass;
	}
	
	/**
	 * Builds {Param:{UserId, OldPwd, NewPwd}, ClientInfo:"Android"}. UserId comes from the
	 * launching intent rather than the stored UserInfo. A JSONException is only printed, so a
	 * partly filled request would still be returned and sent.
	 */
	private JSONObject buildModifyPwdRequest() {
		JSONObject reqJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		
		try {
			paramJson.put("UserId", userId);
			paramJson.put("OldPwd", oldPwdEdit.getText().toString());
			paramJson.put("NewPwd", newPwdEdit.getText().toString());
			
			reqJson.put("Param", paramJson);
			reqJson.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return reqJson;
	}
	
	/**
	 * The loading dialog shown by onClick is dismissed on both the success path and the failure
	 * path.
	 */
	private void submitModifyPwd() {
		HttpClient.getInstance().post("https://service.example/Ashx/IWebService.ashx?method=ModifyPwd",
				buildModifyPwdRequest(),
				new HttpClient.ResponseCallback() {
					
					@Override
					public void onSuccess(JSONObject jsonObj) {
						try {
							dismissLoadingDialog();
							// The server's Message is shown whatever the Code is, so the user also
							// sees the reason for a rejection.
							showToast(jsonObj.getString("Message"));
							
							// Only Code 1 counts as success. Any other code leaves the stored
							// credentials untouched and keeps the screen open.
							if (jsonObj.getInt("Code") == 1) {
								userInfo.setPassword(newPwdEdit.getText().toString());
								UserInfo.save(ModifyPwdActivity.this, userInfo);
								
								if (userInfo != null) {
									// If the stored userId (0 when none is stored) differs from
									// this user, a user switch is flagged for whatever reads these
									// preferences.
									if (userInfo.getUserId() != prefs.getInt("userId", 0)) {
										prefsEditor.putBoolean("is_switch_user", true);
									}
									
									prefsEditor.putInt("userId", userInfo.getUserId());
									prefsEditor.putString("password",
											userInfo.getPassword());
									prefsEditor.putString("imei", DeviceUtils.getImei(getApplicationContext()));
									prefsEditor.putString("str_agent", appContext.getAgent());
									prefsEditor.putInt("user_vip", userInfo.getMemberLevel());
								}
								
								// commit writes synchronously, so the new values are on disk
								// before the activity stack is torn down.
								prefsEditor.commit();
								ActivityStack.getInstance().finishAll();
							}
						} catch (JSONException e) {
							// A missing Message or Code field ends handling here, after the dialog
							// has already been dismissed.
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(String errMsg) {
						dismissLoadingDialog();
						showToast(errMsg);
					}
				});
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		appContext = (AppContext)getApplicationContext();
		returnButton = (ImageView) findViewById(R.id.ivReturn);
		titleView = (TextView) findViewById(R.id.tvTitle);
		oldPwdEdit = (EditText) findViewById(R.id.etOldPwd);
		newPwdEdit = (EditText) findViewById(R.id.etNewPwd);
		ensurePwdEdit = (EditText) findViewById(R.id.etEnsurePwd);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		// The editor is created once here and reused by the success callback.
		prefs = getSharedPreferences(
				"FirstConfig", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		returnButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		
		titleView.setText("修改密码");
		// Defaults to -1 when the launching intent carries no UserId extra.
		userId = getIntent().getIntExtra("UserId", -1);
		userInfo = UserInfo.load(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivReturn:
			// Back closes every activity on the stack, not just this one.
			ActivityStack.getInstance().finishAll();
			break;
		case R.id.btnSubmit:
			if (validateInput()) {
				showLoadingDialog();
				submitModifyPwd();
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		
		initViews();
		initListeners();
		initData();
	}
	
	@Override
	public void onPause() {
		Logger.log("Baidu Mobstat", "ModifyPwdActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "ModifyPwdActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}
	
}
