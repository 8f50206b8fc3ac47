/*
 * Lists news items named by a push notification. onCreate calls initViews, initListeners and
 * initData in order. initData reads the notification, and loadNews posts pushnewslist with the
 * notification's Ids. The reply goes to showNews, which parses it into newsList and sets a new
 * adapter. Item taps index newsList to open NewsInfoActivity, and the return button finishes the
 * screen.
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
import com.ralrovel.spzs.adapter.NewsListAdapter;
import com.ralrovel.spzs.model.News;
import com.ralrovel.spzs.model.PushMessage;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushedNewsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	private TextView titleView = null;
	private ImageView returnButton = null;
	private PullToRefreshListView listView = null;
	
	private List<News> newsList = null;
	private NewsListAdapter adapter = null;
	private PushMessage notification = null;
	
	/**
	 * Stores the parsed list in newsList, which onItemClick indexes. Before the first reply, the
	 * field is null.
	 */
	private void showNews(JSONObject response) {
		newsList = News.parseList(response);
		adapter = new NewsListAdapter(this, newsList);
		listView.setAdapter(adapter);
	}

	/**
	 * NewsType 0 and Size 10 are fixed, and Ids is copied from the notification, so initData must
	 * read the notification before this runs. A JSONException is printed, and the possibly partial
	 * object is still logged and returned.
	 */
	private JSONObject buildNewsParams() {
		JSONObject param = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			param.put("NewsType", 0);
			param.put("Size", 10);
			param.put("Ids", notification.getIds());
			json.put("Param", param);
			json.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log("======推送资讯数据请求======>", json.toString());
		return json;
	}
	
	private void loadNews() {
		showLoadingDialog();
		HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=pushnewslist", buildNewsParams(),
				new HttpClient.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						dismissLoadingDialog();
						// The list is shown before the reply is logged, so the log line reflects
						// the same JSON that was parsed.
						showNews(json);
						Logger.log("======推送资讯返回======>", json.toString());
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
		titleView = (TextView) findViewById(R.id.tvTitle);
		returnButton = (ImageView) findViewById(R.id.ivReturn);
		listView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		// Pull gestures are switched off, so the list is only filled by the single load in
		// initData.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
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
		titleView.setText("最新资讯");
		notification = (PushMessage) getIntent().getSerializableExtra("myNotification");
		loadNews();
	}
	
	@Override
	public void onClick(View v) {
		// Only the return button id is handled. Clicks from any other view fall through and do
		// nothing.
		switch(v.getId()) {
			case R.id.ivReturn:
				ActivityStack.getInstance().finishCurrentActivity();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initListeners and initData, which use the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushed_news);
		initViews();
		initListeners();
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, NewsInfoActivity.class);
		// position 0 is the pull-to-refresh header
		intent.putExtra("newsId", newsList.get(position - 1).getId());
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		// The lifecycle change is logged, then passed to StatService after the superclass call;
		// onPause and onResume stay paired.
		Logger.log("Baidu Mobstat", "PushedNewsActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "PushedNewsActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	} 
}
