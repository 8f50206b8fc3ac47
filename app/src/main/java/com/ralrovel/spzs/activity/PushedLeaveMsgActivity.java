/*
 * Shows one message opened from a push notification, and can reveal its hidden contact details.
 * initData loads the saved UserInfo and the notification, then loadMessage posts MessageShow with
 * the notification id and user id. The reply is parsed into a LeaveMsg and drawn by showMessage,
 * which hands off to updateActionButtons. That method uses the message status to show either real
 * contact fields or placeholder text. Tapping a placeholder opens a confirm dialog. Confirming
 * posts MessageShowAll with the same parameters, and the reply is redrawn through the same
 * showMessage path.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.LeaveMsg;
import com.ralrovel.spzs.model.PushMessage;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.util.StringUtils;
import com.ralrovel.spzs.view.ConfirmDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class PushedLeaveMsgActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView returnButton = null;
	private ImageView callButton = null;
	private TextView titleView = null;
	private TextView senderView = null;
	private TextView postDateView = null;
	private TextView msgTitleView = null;
	private TextView msgView = null;
	private TextView receiverView = null;
	private TextView qqView = null;
	private TextView areaView = null;
	private TextView agentNameView = null;
	private TextView productTypeView = null;
	private TextView contactWayView = null;

	private UserInfo userInfo = null;
	
	private PushMessage notification = null;
	
	/**
	 * One dialog instance is created in initViews and reused. confirmViewMessage installs a new
	 * button initializer each time before showing it.
	 */
	private ConfirmDialog2 confirmDialog = null;

	/**
	 * Acts only while the tapped field still shows the placeholder "查看" written by
	 * updateActionButtons. Once real QQ or contact text is shown, taps on these fields do nothing.
	 * The dialog asks the user to confirm paying 30 coins to view the message.
	 */
	private void confirmViewMessage(TextView view) {
		if("查看".equals(view.getText().toString())) {
			confirmDialog.setTitleText("查看留言");
			confirmDialog.setMessageText("查看该留言需要支付30个金信币~\n确认支付？");
			confirmDialog.setButtonInitializer(new ConfirmDialog2.ButtonInitializer() {
				@Override
				public void initButton(Button button) {
					// The confirm button closes the dialog first, then requests the full message.
					// That request shows its own loading dialog.
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							loadAllMessages();
						}
					});
				}
			});
			confirmDialog.show();
		}
	}

	/**
	 * The receiver name comes from the locally loaded userInfo, not from the reply. initData loads
	 * userInfo before loadMessage, so it is set before any reply arrives.
	 */
	private void showMessage(LeaveMsg msg) {
		senderView.setText(msg.getSender());
		postDateView.setText(msg.getPostDate());
		msgView.setText(msg.getContent());
		msgTitleView.setText(msg.getTitle());
		receiverView.setText(userInfo.getUserName());
		areaView.setText(msg.getArea());
		agentNameView.setText(msg.getAgentName());
		productTypeView.setText(InvestmentProduct
				.getTypeName(this, msg.getProductType()));
		// The QQ, contact and call-button state are left to updateActionButtons because they
		// depend on the message status.
		updateActionButtons(msg);
	}

	/**
	 * Status 2 or 3 shows the call button and the real QQ and contact values. Status -1 or 0 hides
	 * the call button, shows placeholders and toasts that the coin balance is too low. Status 1
	 * hides the button and shows placeholders without a toast. Any other status leaves the fields
	 * and button as they were. For example, status 0 gives placeholders plus the toast.
	 */
	private void updateActionButtons(LeaveMsg msg) {
		if (msg.getStatus() == 2 || msg.getStatus() == 3) {
			callButton.setVisibility(View.VISIBLE);
			qqView.setText(msg.getQq());
			contactWayView.setText(msg.getContactWay());
		} else if (msg.getStatus() == -1 || msg.getStatus() == 0) {
			callButton.setVisibility(View.INVISIBLE);
			qqView.setText("查看");
			contactWayView.setText("查看");
			showToast("您的金信币余额不足，无法查看留言\n您可以到示例商城进行充值……");
		} else if (msg.getStatus() == 1) {
			callButton.setVisibility(View.INVISIBLE);
			qqView.setText("查看");
			contactWayView.setText("查看");
		}
	}

	/**
	 * A JSONException is printed and the possibly partial object is still returned. Id comes from
	 * the notification read in initData, and UserId is -1 when no id was saved.
	 */
	private JSONObject buildMessageParams() {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("Id", notification.getId());
			param.put("UserId",
					PreferenceUtil.getInt(this,
							"FirstConfig", "userId", -1));
			json.put("Param", param);
			json.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void loadMessage() {
		showLoadingDialog();
		HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=MessageShow", buildMessageParams(),
				new HttpClient.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						dismissLoadingDialog();
						showMessage(LeaveMsg.parse(json));
					}

					@Override
					public void onFailure(String error) {
						dismissLoadingDialog();
						showToast(error);
					}
				});
	}

	/**
	 * Uses the same parameters and the same rendering as loadMessage and differs only in the
	 * method named in the URL. Its reply replaces every field that showMessage writes.
	 */
	private void loadAllMessages() {
		showLoadingDialog();
		HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=MessageShowAll",
				buildMessageParams(), new HttpClient.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						dismissLoadingDialog();
						showMessage(LeaveMsg.parse(json));
					}

					@Override
					public void onFailure(String error) {
						dismissLoadingDialog();
						showToast(error);
					}
				});
	}

	@Override
	protected void initViews() {
		super.initViews();
		returnButton = (ImageView) findViewById(R.id.ivReturn);
		callButton = (ImageView) findViewById(R.id.ivMakeCall);
		titleView = (TextView) findViewById(R.id.tvTitle);
		senderView = (TextView) findViewById(R.id.tvSender);
		postDateView = (TextView) findViewById(R.id.tvPostDate);
		msgView = (TextView) findViewById(R.id.tvMsg);
		msgTitleView = (TextView) findViewById(R.id.tvMsgTitle);
		receiverView = (TextView) findViewById(R.id.tvRecevier);
		qqView = (TextView) findViewById(R.id.tvQQ);
		areaView = (TextView) findViewById(R.id.tvArea);
		agentNameView = (TextView) findViewById(R.id.tvAgentName);
		productTypeView = (TextView) findViewById(R.id.tvProductType);
		contactWayView = (TextView) findViewById(R.id.tvContactWay);
		confirmDialog = new ConfirmDialog2(this, R.style.loading_dialog);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		returnButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		qqView.setOnClickListener(this);
		contactWayView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		titleView.setText("新的留言");
		userInfo = UserInfo.load(this);
		notification = (PushMessage) getIntent().getSerializableExtra(
				"myNotification");
		loadMessage();
	}

	@Override
	public void onClick(View v) {
		String contact = "";
		switch (v.getId()) {
			case R.id.ivReturn:
				ActivityStack.getInstance().finishCurrentActivity();
				break;
			case R.id.ivMakeCall:
				// The call button reads whatever the contact field currently shows. That is the
				// real contact only after a status of 2 or 3. An empty value gives a toast instead
				// of a call.
				contact = contactWayView.getText().toString();
				if (StringUtils.isNotEmpty(contact)) {
					CallUtil.call(this, contact);
				} else {
					showToast("这个家伙很懒，连个电话都不留！");
				}
				break;
			// Both the contact and QQ fields go through confirmViewMessage, which ignores the tap
			// unless the field shows the placeholder.
			case R.id.tvContactWay:
				confirmViewMessage(contactWayView);
				break;
			case R.id.tvQQ:
				confirmViewMessage(qqView);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initListeners and initData, which use the views and the dialog
		// it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushed_leave_msg);
		initViews();
		initListeners();
		initData();
	}
	
	@Override
	public void onPause() {
		// The lifecycle change is logged, then passed to StatService after the superclass call.
		Logger.log("Baidu Mobstat", "PushedLeaveMsgActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "PushedLeaveMsgActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}
}
