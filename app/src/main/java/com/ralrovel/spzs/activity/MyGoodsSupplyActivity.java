/*
 * Shows the current user's goods supply as a paged pull-to-refresh list. Pulling down reloads page
 * 1, pulling up loads the next page of 10, and tapping a row opens that item's detail screen.
 * requestGoods posts the page request and passes the reply to showGoodsList, which replaces the
 * list for page 1 and appends to it for later pages. The refresh listener and the request
 * callbacks share pageIndex and retryPending, so a failed page is requested again rather than
 * skipped. onCreate must call initViews before initListeners and initData, because those use the
 * list view and start the first load.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.GoodsListAdapter;
import com.ralrovel.spzs.model.GoodsInfo;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsSupplyActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	
	private ImageView returnButton = null;
	private TextView titleView = null;
	private PullToRefreshListView goodsListView = null;
	private GoodsListAdapter goodsAdapter = null;
	private List<GoodsInfo> goodsList = null;
	private UserInfo userInfo = null;
	/**
	 * Last page number loaded or attempted. It stays -1 until page 1 first succeeds or fails.
	 */
	private int pageIndex = -1;
	/**
	 * Set after a failure that should be retried, and cleared by any success.
	 */
	private boolean retryPending = false;
	
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requestGoods(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// after a failed request the same page is asked for again
			if (retryPending) {
				requestGoods(pageIndex);
			} else {
				// Example: after pages 1 and 2 have loaded, pageIndex is 2, so this asks for page
				// 3. If that request fails, pageIndex stays 3 with retryPending set, and the next
				// pull asks for page 3 again.
				requestGoods(++pageIndex);
			}
		}
	};
	
	private void showGoodsList(JSONObject jsonObj, int pageNo) {
		// Page 1 replaces the contents and installs a new adapter, so a pull-down refresh discards
		// earlier pages. pageIndex is reset to 1 so the next pull-up asks for page 2. Every branch
		// calls onRefreshComplete to stop the pull indicator.
		if (pageNo == 1) {
			goodsList.clear();
			goodsList.addAll(GoodsInfo.parseGoodsList(jsonObj));
			goodsAdapter = new GoodsListAdapter(this, goodsList);
			goodsListView.setAdapter(goodsAdapter);
			goodsListView.onRefreshComplete();
			
			pageIndex = 1;
		} else {
			goodsList.addAll(GoodsInfo.parseGoodsList(jsonObj));
			
			// An empty page adds nothing and only tells the user there is no more data. pageIndex
			// keeps this page number, so the next pull-up moves past it.
			if (GoodsInfo.parseGoodsList(jsonObj).size() == 0) {
				showToast("没有更多数据了！");
				pageIndex = pageNo;
				goodsListView.onRefreshComplete();
			} else {
				// The adapter is still null here when page 1 has never succeeded, so it is created
				// on first use.
				if (goodsAdapter == null) {
					goodsAdapter = new GoodsListAdapter(this, goodsList);
					goodsListView.setAdapter(goodsAdapter);
					goodsListView.onRefreshComplete();
				} else {
					goodsAdapter.notifyDataSetChanged();
					goodsListView.onRefreshComplete();
				}
			}
		}
	}
	
	private JSONObject buildGoodsListRequest(int pageNo) {
		JSONObject reqJson = new JSONObject();
		JSONObject paramJson = new JSONObject();
		
		try {
			paramJson.put("UserId", userInfo.getUserId());
			paramJson.put("Page", pageNo);
			// Page size is fixed at 10 items per request.
			paramJson.put("Size", 10);
			
			reqJson.put("Param", paramJson);
			reqJson.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger.log("---------->", reqJson.toString());
		
		return reqJson;
	}
	
	/**
	 * pageNo is final so that both callbacks know which page a reply or failure belongs to.
	 */
	private void requestGoods(final int pageNo) {
		HttpClient.getInstance().post("http://service.example/Ashx/IWebService.ashx?method=GoodsList",
				buildGoodsListRequest(pageNo),
				new HttpClient.ResponseCallback() {
					
					@Override
					public void onSuccess(JSONObject jsonObj) {
						retryPending = false;
						dismissLoadingDialog();
						showGoodsList(jsonObj, pageNo);
					}
					
					@Override
					public void onFailure(String errMsg) {
						dismissLoadingDialog();
						showToast(errMsg);
						goodsListView.onRefreshComplete();
						// A failed later page, or a failed first load with nothing on screen, is
						// marked for retry. A failed pull-down refresh over a filled list leaves
						// paging where it was, so the next pull-up continues after the pages
						// already shown.
						if (pageNo > 1 || goodsList.isEmpty()) {
							retryPending = true;
							pageIndex = pageNo;
						}
					}
				});
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		returnButton = (ImageView) findViewById(R.id.ivReturn);
		titleView = (TextView) findViewById(R.id.tvTitle);
		goodsListView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		returnButton.setOnClickListener(this);
		goodsListView.setOnRefreshListener(refreshListener);
		goodsListView.setOnItemClickListener(this);
		// BOTH enables pull-down refresh and pull-up load-more, which map to the two
		// refreshListener methods.
		goodsListView.setMode(Mode.BOTH);
		setupPullLabels(goodsListView);
	}

	@Override
	protected void initData() {
		super.initData();
		
		titleView.setText("货源列表");
		goodsList = new ArrayList<GoodsInfo>();
		userInfo = UserInfo.load(this);
		
		// The first load starts only after goodsList exists, because both callbacks use it.
		showLoadingDialog();
		requestGoods(1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivReturn:
			// Back closes every activity on the stack, not just this one.
			ActivityStack.getInstance().finishAll();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_goodsupply);
		
		initViews();
		initListeners();
		initData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the pull-to-refresh header takes position 0
		Intent intent = new Intent(this, GoodsSupplyInfoActivity.class);
		intent.putExtra("Id", goodsList.get(position - 1).getId());
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		Logger.log("Baidu Mobstat", "MyGoodsSupplyActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "MyGoodsSupplyActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

}
