/*
 * Phone-number reset screen: it prefills the field with the stored user's phone, validates the
 * entry, and posts it with the UserId extra as the new SMS receiving number. On success the number
 * is saved under the UserInfo preferences and every activity on ActivityStack is finished; the
 * back image also finishes them without submitting. onCreate calls initViews before initListeners
 * and initData, which both depend on the views found there.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.util.ValidateUtil;
import com.ralrovel.spzs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView returnImage = null;
	private TextView titleText = null;
	private EditText phoneEdit = null;
	private Button submitButton = null;
	/**
	 * Read from the UserId extra in initData; when the extra is missing it stays -1 and is sent as
	 * -1.
	 */
	private int userId = -1;
	
	private UserInfo userInfo = null;
	
	/**
	 * Builds a Param object with the user id and the typed phone, next to ClientInfo "Android", as
	 * in the other requests.
	 */
	private JSONObject buildPhoneResetParams() {
		JSONObject root = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", userId);
			param.put("ReceiveSMSPhone", phoneEdit.getText().toString());
			root.put("Param", param);
			root.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	private void submitPhoneReset() {
		HttpClient.getInstance().post("https://www.service.example/Ashx/IWebService.ashx?method=PhoneReset",
				buildPhoneResetParams(), new HttpClient.ResponseCallback() {

					@Override
					public void onFailure(String response) {
						dismissLoadingDialog();
						showToast(response);
					}

					@Override
					public void onSuccess(JSONObject response) {
						// The dialog is dismissed before getString, which throws if Message is
						// absent. The catch then skips the preference save and the finishing, and
						// the user stays on this screen.
						try {
							dismissLoadingDialog();
							showToast(response.getString("Message"));
							// Saves the number as typed when the response arrives, so an edit made
							// while the request was in flight is the value stored.
							PreferenceUtil.put(ResetPhoneNumActivity.this,
									"UserInfo",
									"receiveSMSPhone", 
									phoneEdit.getText().toString());
							ActivityStack.getInstance().finishAll();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * An empty field and a pattern mismatch get separate toasts; only input matching PHONE_PATTERN
	 * returns true.
	 */
	private boolean validatePhone() {
		if ("".equals(phoneEdit.getText().toString())) {
			showToast("请输入手机号码");
		} else if (!ValidateUtil.isValid(phoneEdit.getText().toString(),
				ValidateUtil.PHONE_PATTERN)) {
			showToast("请输入正确的手机号码！");
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void initViews() {
		super.initViews();
		returnImage = (ImageView) findViewById(R.id.ivReturn);
		titleText = (TextView) findViewById(R.id.tvTitle);
		phoneEdit = (EditText) findViewById(R.id.etPhoneNumber);
		submitButton = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		returnImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		titleText.setText("号码重置");
		userInfo = UserInfo.load(this);
		phoneEdit.setText(userInfo.getPhone());
		userId = getIntent().getIntExtra("UserId", -1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivReturn:
			// Back finishes every activity on the stack rather than only this screen.
			ActivityStack.getInstance().finishAll();
			break;
		case R.id.btnSubmit:
			if (validatePhone()) {
				showLoadingDialog();
				submitPhoneReset();
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_phonenum);
		initViews();
		initListeners();
		initData();
	}

	@Override
	public void onPause() {
		// StatService pause and resume calls are made in pairs in the lifecycle callbacks.
		Logger.log("Baidu Mobstat", "ResetPhoneNumActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "ResetPhoneNumActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

}
