/*
 * Customer service screen where the user can phone a fixed service number or send a feedback form.
 * Submitting first checks that the message, real name and phone fields are all filled. It then
 * posts them with the logged-in user's id and name, or with 0 and an empty name for a guest, and
 * shows the server's "Message" text. Views, listeners and data are set up in that order, and only
 * when a network is available.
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
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom service activity.
 */
public class CustomServiceActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Log tag used by onPause and onResume.
	 */
	private String tag = "CustomServiceActivity";

	// View
	/** Return button */
	private ImageView returnView = null;
	/** Call custom service */
	private ImageView callServiceView = null;
	/** Activity title */
	private TextView titleView = null;
	/** Feedback message */
	private EditText feedbackMsgInput = null;
	/** Feedback user */
	private EditText feedbackUserInput = null;
	/** Feedback phone */
	private EditText feedbackPhoneInput = null;
	/** Submit button */
	private Button submitButton = null;

	// Data
	/** User information */
	private UserInfo userInfo = null;

	private JSONObject buildFeedbackParams(int userId, String userName)
	{
		JSONObject requestJson = new JSONObject();
		JSONObject param = new JSONObject();
		try
		{
			param.put("UserId", userId);
			param.put("UserName", userName);
			// FBType is always 11 for feedback sent from this screen.
			param.put("FBType", 11);
			param.put("FBInfo", feedbackMsgInput.getText().toString());
			param.put("RealName", feedbackUserInput.getText().toString());
			param.put("Phone", feedbackPhoneInput.getText().toString());
			requestJson.put("Param", param);
			requestJson.put("ClientInfo", "Android");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return requestJson;
	}

	/**
	 * Submit feedback to server.
	 * 
	 * @param userId
	 *            Submitter id
	 * @param userName
	 *            Submitter name
	 */
	private void submitFeedback(int userId, String userName)
	{
		// This endpoint is called over HTTPS, while the other screens use plain HTTP.
		HttpClient.getInstance().post("https://www.shop-portal.example/Ashx/IWebService.ashx?method=Feedback", buildFeedbackParams(userId, userName),
				new HttpClient.ResponseCallback()
				{

					@Override
					public void onFailure(String result)
					{
						dismissLoadingDialog();
						showToast(result);
					}

					@Override
					public void onSuccess(JSONObject jsonResult)
					{
						try
						{
							dismissLoadingDialog();
							// The toast text is the response's "Message" field; if that field is
							// missing, the JSONException is caught after the dialog is already
							// dismissed, so no toast appears.
							showToast(jsonResult.getString("Message"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Check if user input valid.
	 * 
	 * @return The input is valid or not
	 */
	private boolean validateInput()
	{
		// The fields are checked in screen order and only the first empty one is reported; for
		// example, with both message and name empty, only the message prompt is shown.
		boolean result = false;
		if ("".equals(feedbackMsgInput.getText().toString()))
		{
			showToast("请填写您的意见或建议！");
		}
		else if ("".equals(feedbackUserInput.getText().toString()))
		{
			showToast("请填写您的真实姓名！");
		}
		else if ("".equals(feedbackPhoneInput.getText().toString()))
		{
			showToast("请填写您的联系方式！");
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Validate user information and submit.
	 */
	private void submitIfValid()
	{
		if (validateInput())
		{
			// userInfo comes from initData; a guest submission is sent with user id 0 and an empty
			// user name.
			if (userInfo.isLogin())
			{
				// Had login
				showLoadingDialog();
				submitFeedback(userInfo.getUserId(), userInfo.getUserName());
			}
			else
			{
				// Had not login
				showLoadingDialog();
				submitFeedback(0, "");
			}
		}
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		returnView = (ImageView) findViewById(R.id.ivReturn);
		titleView = (TextView) findViewById(R.id.tvTitle);
		callServiceView = (ImageView) findViewById(R.id.ivCallCustomService);
		feedbackMsgInput = (EditText) findViewById(R.id.etFeedBackMsg);
		feedbackUserInput = (EditText) findViewById(R.id.etFeedBackUser);
		feedbackPhoneInput = (EditText) findViewById(R.id.etFeedBackPhone);
		submitButton = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		returnView.setOnClickListener(this);
		callServiceView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		super.initData();
		titleView.setText("客服中心");
		userInfo = UserInfo.load(this);
	}

	@Override
	public void onClick(View v)
	{
		// There is no default branch, so clicks from any other view are ignored.
		switch (v.getId())
		{
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		case R.id.ivCallCustomService:
			// Dials the fixed service number through CallUtil.
			CallUtil.call(this, "400-00-00000");
			break;
		case R.id.btnSubmit:
			submitIfValid();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_service);
		if (NetworkUtil.isNetworkAvailable(this))
		{
			initViews();
			initListeners();
			initData();
		}
		else
		{
			showToast("无法连接网络，请检查您的网络设置！");
		}
	}

	@Override
	public void onPause()
	{
		Logger.log(tag, "CustomServiceActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume()
	{
		Logger.log(tag, "CustomServiceActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

}
