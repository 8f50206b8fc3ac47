/*
 * Shows a paged, pull-to-refresh list of leave messages fetched from the MessageList service, and
 * for one list type it decides by status how a tapped message may be opened. onCreateView inflates
 * the layout and wires the views and listeners, then loadData calls initData, which loads the
 * user, builds the dialog and requests page 1. The refresh listeners ask for page 1 or the next
 * page, and showLeaveMsgs replaces or appends to the shared leaveMsgs list. A tap either opens the
 * detail screen or shows a dialog that leads to recharging or to payToViewMsg. The detail screen
 * is started for a result so that a returned code can drop the viewed message from the list.
 */
package com.ralrovel.spzs.activity.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.MyLeaveMsgInfo;
import com.ralrovel.spzs.activity.RechargeActivity;
import com.ralrovel.spzs.adapter.LeaveMsgAdapter;
import com.ralrovel.spzs.model.LeaveMsg;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.view.ConfirmDialog2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的留言Fragment
 */
@SuppressLint("ValidFragment")
public class MyLeaveMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View rootView = null;
	private PullToRefreshListView listView = null;
	private List<LeaveMsg> leaveMsgs = null;
	private LeaveMsgAdapter adapter = null;
	private UserInfo userInfo = null;
	/**
	 * Filled from the stored UserInfo in initData and -1 before that; it is sent as UserId for
	 * lists that are not from a push, and it is passed to the detail screen.
	 */
	private int userId = -1;
	/**
	 * Last page requested or shown. showLeaveMsgs resets it to 1 on a first-page result and
	 * pull-up pre-increments it, so after page 1 the next pull-up asks for page 2.
	 */
	private int page = 0;
	/**
	 * 留言列表类型，作为 State 参数提交
	 */
	private int type = -1;
	private String sourceType = "";
	/**
	 * Only a successful list response clears this, so loadData keeps calling initData on later
	 * visibility changes until one load has succeeded.
	 */
	private boolean needLoad = true;
	/**
	 * Set only by taps in a type 0 list; onActivityResult removes this exact object from
	 * leaveMsgs.
	 */
	private LeaveMsg selectedMsg = null;
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * Written by onItemClick and read later by payToViewMsg's request and its success callback, so
	 * it always refers to the most recently tapped row.
	 */
	private int msgId;
	private boolean viewCreated;
	private ConfirmDialog2 dialog = null;
	
	/**
	 * Used only by buildListParams to read the user ID saved for push-sourced lists.
	 */
	private Context context;
	

	/**
	 * 我的留言Fragment
	 * 
	 * @param type
	 *            留言列表类型
	 * @param sourceType
	 *                来源类型："PUSH" 表示推送消息
	 */
	public MyLeaveMsgFragment(int type, String sourceType, Context context) {
		// Kept in fields because buildListParams reads them on every request and onItemClick reads
		// type on every tap.
		this.type = type;
		this.sourceType = sourceType;
		this.context = context;
	}

	@Override
	protected void initView() {
		super.initView();
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.pulltorefreshListView);
		// BOTH enables pull-down and pull-up, which refreshListener maps to page 1 and to the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initPullLabels(listView);
	}

	@Override
	protected void initListener() {
		super.initListener();
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		userInfo = UserInfo.load(getActivity());
		userId = userInfo.getUserId();
		// One dialog instance is reused; handleViewClick resets its title, message and confirm
		// button on each tap.
		dialog = new ConfirmDialog2(getActivity(), R.style.loading_dialog);
		leaveMsgs = new ArrayList<LeaveMsg>();
		showLoading();
		loadLeaveMsgs(userId, type, 1);
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadLeaveMsgs(userId, type, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadLeaveMsgs(userId, type, ++page);
		}
	};

	/**
	 * 加载留言列表
	 * 
	 * @param userId
	 *                用户ID
	 * @param type
	 *            留言列表类型
	 * @param page
	 *                页码
	 */
	private void loadLeaveMsgs(final int userId, final int type, final int page) {
		HttpClient.getInstance().post(
				"http://www.foodportal.example/Ashx/IWebService.ashx?method=MessageList",
				buildListParams(userId, type, page),
				new HttpClient.ResponseCallback() {

					@Override
					public void onSuccess(final JSONObject data) {
						// The response can arrive after the fragment is detached, and
						// getActivity() would then be null on the next line.
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only success clears needLoad. After a failure it stays set, so
								// the next visible loadData tries again.
								needLoad = false;
								showLeaveMsgs(page, data);
								hideLoading();
							}
						});
					}

					@Override
					public void onFailure(final String message) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoading();
								showShortToast(message);
								// Ends the pull animation here because showLeaveMsgs, which ends
								// it on success, is not reached.
								listView.onRefreshComplete();
							}
						});
					}
				});
	}

	/**
	 * 构建留言列表请求参数
	 * 
	 * @param userId
	 *                用户ID
	 * @param type
	 *            留言列表类型
	 * @param page
	 *                页码
	 * @return 请求参数
	 */
	private JSONObject buildListParams(int userId, int type, int page) {
		JSONObject params = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			// A "PUSH" source ignores the type and userId arguments. It sends State 0 and PostType
			// PUSH, plus the "userId" saved in the FirstConfig preferences (0 if absent) when a
			// context exists; without a context no UserId is sent.
			if (!"".equals(sourceType) && sourceType.equals("PUSH")) {
				param.put("State", 0);
				param.put("PostType", "PUSH");
				if(context != null) {
					param.put("UserId", context.getSharedPreferences("FirstConfig", 0).getInt("userId", 0));// 推送消息时从配置中读取用户ID
				}
			} else {
				param.put("State", type);
				param.put("UserId",userId);
			}
			// Pages hold 10 items, and the body is wrapped as {"Param": {...}, "ClientInfo":
			// "Android"}. A JSONException is only printed, and whatever was filled in so far is
			// still returned.
			param.put("Page", page);
			param.put("Size", 10);
			params.put("Param", param);
			params.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 显示留言列表
	 * 
	 * @param page
	 *                页码
	 * @param data
	 *                列表数据
	 */
	private void showLeaveMsgs(int page, JSONObject data) {
		// Page 1 replaces the contents and sets a fresh adapter, then resets page to 1 so the next
		// pull-up requests page 2.
		if (page == 1) {
			leaveMsgs.clear();
			leaveMsgs.addAll(LeaveMsg.parseList(data));
			adapter = new LeaveMsgAdapter(getActivity(), leaveMsgs);
			listView.setAdapter(adapter);
			listView.onRefreshComplete();
			this.page = 1;
		} else {
			// Later pages are appended. An adapter is created here only if none exists yet;
			// otherwise the existing one is notified.
			leaveMsgs.addAll(LeaveMsg.parseList(data));
			if (adapter == null) {
				adapter = new LeaveMsgAdapter(getActivity(), leaveMsgs);
				listView.setAdapter(adapter);
				listView.onRefreshComplete();
			} else {
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Loads only when the view exists, the inherited visible flag is set, and no earlier load
		// has succeeded.
		if (viewCreated) {
			if (visible) {
				if (needLoad) {
					initData();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_leave_msg, null, false);
		// Set before loadData below, so that a fragment which is already visible loads on
		// creation.
		viewCreated = true;
		initView();
		initListener();
		loadData();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts the pull-to-refresh header row, so one is subtracted to index
		// leaveMsgs.
		msgId = leaveMsgs.get(position - 1).getId();
		// Type 0 rows go through the status check and type 1 rows open directly; for any other
		// type, including -1, the tap does nothing.
		if (type != -1) {
			if (type == 0) {
				selectedMsg = leaveMsgs.get(position - 1);
				handleViewClick(leaveMsgs.get(position - 1).getStatus(), msgId);
			} else if (type == 1) {
				openLeaveMsgInfo(msgId);
			}
		}
	}

	/**
	 * 处理查看留言点击事件
	 * 
	 * @param status
	 *                留言状态
	 * @param msgId
	 *                留言ID
	 */
	private void handleViewClick(int status, final int msgId) {
		// Status 2 or 3 opens the message at once, 0 or -1 offers a recharge, and 1 asks to pay 30
		// coins; any other status does nothing.
		if (status == 2 || status == 3) {
			openLeaveMsgInfo(msgId);
		} else if (status == 0 || status == -1) {
			dialog.setTitleText("查看留言");
			dialog.setMessageText("您的金信币余额不足，无法查看留言~\n是否去充值？");
			dialog.setButtonInitializer(new ConfirmDialog2.ButtonInitializer() {

				@Override
				public void initConfirmButton(Button btnConfirm) {
					btnConfirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startActivity(new Intent(getActivity() , RechargeActivity.class));
						}
					});
				}
			});
			dialog.show();
		} else if (status == 1) {
			dialog.setTitleText("查看留言");
			dialog.setMessageText("查看该留言需要支付30个金信币~\n确认支付？");
			dialog.setButtonInitializer(new ConfirmDialog2.ButtonInitializer() {

				@Override
				public void initConfirmButton(Button btnConfirm) {
					btnConfirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The payment uses the msgId field set by the tap, not the msgId
							// parameter of this method.
							payToViewMsg(30);
						}
					});
				}
			});
			dialog.show();
		}
	}

	/**
	 * 支付金信币查看留言
	 *
	 */
	private void payToViewMsg(int goldNum) {
		// The request carries UserId, the tapped MsgID and the coin amount; on success the detail
		// screen for the same msgId opens.
		JSONObject json = new JSONObject();
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("UserId", userInfo.getUserId());
			paramJson.put("MsgID", msgId);
			paramJson.put("GoldNum", goldNum);
			json.put("Param", paramJson);
			json.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient.getInstance().post(
				"http://www.foodportal.example/Ashx/IWebService.ashx?method=AgentCharging",
				json, new HttpClient.ResponseCallback() {
					
					@Override
					public void onFailure(final String message) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								hideLoading();
								showShortToast(message);
							}
						});
					}
					
					@Override
					public void onSuccess(JSONObject data) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								hideLoading();
								openLeaveMsgInfo(msgId);
							}
						});
					}
				});
	}
	
	/**
	 * 转到留言详情页
	 * 
	 * @param msgId
	 *                留言ID
	 */
	private void openLeaveMsgInfo(int msgId) {
		// The extras are nested in a Bundle under "LeaveMsg", and request code 200 is the one that
		// onActivityResult checks.
		intent = new Intent(getActivity(), MyLeaveMsgInfo.class);
		bundle = new Bundle();
		bundle.putInt("UserId", userId);
		bundle.putInt("Id", msgId);
		intent.putExtra("LeaveMsg", bundle);
		startActivityForResult(intent, 200);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 300 from the detail screen removes the selected message and refreshes the
		// adapter, which exists because the row was tapped in it.
		if (requestCode == 200
				&& resultCode == 300) {
			leaveMsgs.remove(selectedMsg);
			adapter.notifyDataSetChanged();
		}
	}
}
