/*
 * Shows one dealer's company details, fetched by the dealer user id in the launching intent's
 * "UserId" extra. initData loads the stored user, shows a loading dialog and posts the dealer id
 * together with the logged-in user's id. The response is parsed into a Dealer, and its access
 * level decides whether the contact fields are filled in and the call icon shown, or every contact
 * field is replaced by a notice. Unlike the other screens, setup runs without first checking the
 * network.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.model.Dealer;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dealer information.
 */
public class DealerInfoActivity extends BaseActivity implements View.OnClickListener
{

	// View
	private ImageView returnView = null;
	/**
	 * Call icon; shown only for access level "1", and it dials the contact-way text.
	 */
	private ImageView contactUsView = null;
	private TextView titleView = null;
	private TextView companyNameView = null;
	private TextView companyAreaView = null;
	private TextView contactView = null;
	private TextView contactAddressView = null;
	private TextView contactWayView = null;
	private TextView postCodeView = null;
	private TextView websiteView = null;
	private TextView emailView = null;

	// Data
	/** Dealer information */
	private Dealer dealerInfo = null;
	/** Dealer user id */
	private int dealerUserId = -1;
	/** User information */
	private UserInfo userInfo = null;

	private void showDealerInfo(JSONObject json)
	{
		// The parsed dealer is kept in dealerInfo; only the labels below read from it.
		dealerInfo = Dealer.fromJson(json);
		companyNameView.setText(dealerInfo.getCompanyName());
		companyAreaView.setText(dealerInfo.getCompanyArea());
		// Level "1" fills every contact field, "2" replaces them with a membership notice, and "3"
		// with a prompt to log in. Any other level leaves the labels and icon as the layout
		// defines them.
		if (dealerInfo.getAccessLevel().equals("1"))
		{
			contactUsView.setVisibility(View.VISIBLE);
			contactView.setText(dealerInfo.getContact());
			contactAddressView.setText(dealerInfo.getContactAddress());
			contactWayView.setText(dealerInfo.getContactWay());
			postCodeView.setText(dealerInfo.getPostCode());
			websiteView.setText(dealerInfo.getWeb());
			emailView.setText(dealerInfo.getEmail());
		}
		else if (dealerInfo.getAccessLevel().equals("2"))
		{
			// INVISIBLE hides the icon but keeps its space, so the layout does not shift between
			// access levels.
			contactUsView.setVisibility(View.INVISIBLE);
			contactView.setText("金信通/VIP查看");
			contactAddressView.setText("金信通/VIP查看");
			contactWayView.setText("金信通/VIP查看");
			postCodeView.setText("金信通/VIP查看");
			websiteView.setText("金信通/VIP查看");
			emailView.setText("金信通/VIP查看");
		}
		else if (dealerInfo.getAccessLevel().equals("3"))
		{
			contactUsView.setVisibility(View.INVISIBLE);
			contactView.setText("登录后查看");
			contactAddressView.setText("登录后查看");
			contactWayView.setText("登录后查看");
			postCodeView.setText("登录后查看");
			websiteView.setText("登录后查看");
			emailView.setText("登录后查看");
		}
	}

	private void requestDealerInfo(int dealerId)
	{
		HttpClient.getInstance().post("http://www.shop-portal.example/Ashx/IWebService.ashx?method=DealerInfo", buildDealerInfoParams(dealerId),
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
						dismissLoadingDialog();
						showDealerInfo(jsonResult);
					}
				});
	}

	private JSONObject buildDealerInfoParams(int dealerId)
	{
		JSONObject requestJson = new JSONObject();
		JSONObject param = new JSONObject();
		try
		{
			param.put("UserId", dealerId);
			// Sends the viewer's id alongside the dealer id, so both travel in the same request.
			param.put("LoginUserId", userInfo.getUserId());
			requestJson.put("Param", param);
			requestJson.put("ClientInfo", "Android");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return requestJson;
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		returnView = (ImageView) findViewById(R.id.ivReturn);
		contactUsView = (ImageView) findViewById(R.id.ivContactUs);
		titleView = (TextView) findViewById(R.id.tvTitle);
		companyNameView = (TextView) findViewById(R.id.tvCompanyName);
		companyAreaView = (TextView) findViewById(R.id.tvCompanyArea);
		contactView = (TextView) findViewById(R.id.tvContact);
		contactAddressView = (TextView) findViewById(R.id.tvContactAddress);
		contactWayView = (TextView) findViewById(R.id.tvContactWay);
		postCodeView = (TextView) findViewById(R.id.tvPostCode);
		websiteView = (TextView) findViewById(R.id.tvWeb);
		emailView = (TextView) findViewById(R.id.tvEmail);
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		returnView.setOnClickListener(this);
		contactUsView.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		super.initData();
		titleView.setText("经销商详情");
		userInfo = UserInfo.load(this);
		dealerUserId = getIntent().getIntExtra("UserId", -1);
		// The dialog is dismissed by whichever callback of requestDealerInfo runs.
		showLoadingDialog();
		requestDealerInfo(dealerUserId);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		case R.id.ivContactUs:
			// The icon is clickable only while visible, that is at access level "1", so the number
			// dialed is the real contact way and never a notice; empty text is skipped.
			if (!"".equals(contactWayView.getText().toString()))
			{
				CallUtil.call(this, contactWayView.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealer_info);
		// Views, listeners and data are set up in the order the fields need: views first, then
		// listeners on them, then data that writes into them.
		initViews();
		initListeners();
		initData();
	}

	@Override
	public void onPause()
	{
		Logger.log("Baidu Mobstat", "DealerInfoActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume()
	{
		Logger.log("Baidu Mobstat", "DealerInfoActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

}
