/*
 * Shows a list of agents fetched when a push notification is opened. onCreate sets the layout,
 * then calls initViews, initListeners and initData in that order. initData shows a loading dialog
 * and posts the request built by buildAgentListParams. The reply callback parses the agents into a
 * field and installs a new adapter. Item taps read that same field to open AgentInfoActivity, and
 * the return button finishes the current activity.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.AgentListAdapter;
import com.ralrovel.spzs.model.Agent;
import com.ralrovel.spzs.model.PushMessage;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushedAgentListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView returnButton = null;
	private TextView titleView = null;
	private PullToRefreshListView listView = null;

	private AgentListAdapter adapter = null;

	private List<Agent> agents = null;
	private PushMessage notification = null;

	/**
	 * The post is asynchronous. The loading dialog opened in initData is dismissed in both
	 * callbacks, so either outcome clears it.
	 */
	private void loadAgentList(PushMessage notification) throws JSONException {
		JSONObject request = buildAgentListParams();
		HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=AgentList", request,
				new HttpClient.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						Logger.log("====pushed_agentList===>", json.toString());
						dismissLoadingDialog();
						// The parsed list is kept in the field so onItemClick can map a tapped row
						// back to its Agent. Until this runs, agents is null.
						agents = Agent.parseList(json);
						showAgentList(agents);
					}

					@Override
					public void onFailure(String error) {
						dismissLoadingDialog();
						showToast(error);
					}
				});
	}

	/**
	 * Builds {"Param": {...}, "ClientInfo": "Android"} with fixed values Page 1, PostType "push"
	 * and PushCount 10. UserId is read from the "FirstConfig" preferences and is -1 when none was
	 * saved.
	 */
	private JSONObject buildAgentListParams() throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("Page", 1);
		param.put("PostType", "push");
		param.put("PushCount", 10);
		param.put("UserId", PreferenceUtil.getInt(this, "FirstConfig", "userId", -1));
		json.put("Param", param);
		json.put("ClientInfo", "Android");
		return json;
	}

	@Override
	protected void initViews() {
		super.initViews();
		returnButton = (ImageView) findViewById(R.id.ivReturn);
		titleView = (TextView) findViewById(R.id.tvTitle);
		listView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		// Pull gestures are switched off, so the list is only filled by the single load in
		// initData.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * Each call builds a fresh adapter and sets it on the list rather than updating an existing
	 * one.
	 */
	public void showAgentList(List<Agent> agents) {
		adapter = new AgentListAdapter(getLayoutInflater(), agents);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		returnButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		titleView.setText("最新代理信息");
		notification = (PushMessage) getIntent().getSerializableExtra(
				"myNotification");
		showLoadingDialog();
		try {
			loadAgentList(notification);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		ActivityStack.getInstance().finishCurrentActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before listeners are attached, and initData needs titleView and
		// listView to exist before it writes the title and starts loading.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushed_agentlist);
		initViews();
		initListeners();
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, AgentInfoActivity.class);
		// Both values go into one Bundle stored under "AgentInfo", not as top-level extras, so the
		// receiver finds Id and UserId inside that bundle.
		Bundle bundle = new Bundle();
		// position 0 is the pull-to-refresh header
		bundle.putInt("Id", agents.get(position - 1).getId());
		// The user id comes from the same "FirstConfig" preference as the list request, with -1
		// when none was saved.
		bundle.putInt("UserId",
				PreferenceUtil.getInt(PushedAgentListActivity.this,
						"FirstConfig", "userId", -1));
		intent.putExtra("AgentInfo", bundle);
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		// Each lifecycle change is logged, then passed to StatService after the superclass call;
		// onPause and onResume stay paired.
		Logger.log("Baidu Mobstat", "PushedAgentListActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "PushedAgentListActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}
}
