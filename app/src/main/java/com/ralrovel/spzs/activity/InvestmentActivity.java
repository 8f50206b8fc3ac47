/*
 * Lists investment products ten per page from the BizList service, filtered by the category type
 * and keyword taken from the intent. Pulling down reloads page 1, and pulling up fetches the next
 * page. pageIndex and retryPending are shared between the refresh listener and the request
 * callbacks, so a failed page is remembered and the next pull-up asks for it again instead of
 * skipping it. Tapping an item either places a bid first or opens the product detail screen
 * directly. When the screen is entered from a push message, the request asks for pushed items and
 * pulling is turned off.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.ProductListAdapter;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招商信息列表页
 */
public class InvestmentActivity extends BaseActivity {

	// 日志记录类型
	private String tag = "InvestmentActivity";
	// 请求的页码，默认为第一页
	private int pageIndex = 1;
	// 标记上次请求是否失败，需要重试当前页
	private boolean retryPending = false;
	// 标记是否通过推送消息进入页面
	private boolean pushedMsgMode = false;
	// 分类参数的类型
	private String categoryType = "";
	// 招商项目类型名称
	private String categoryName = "";
	// 关键字
	private String keyword = "";
	/**
	 * The current user, loaded in initData; its id is compared with each item's owner, and a match
	 * skips bidding.
	 */
	private UserInfo userInfo = null;

	// 返回按钮
	private ImageView backButton = null;
	// 标题
	private TextView titleView = null;
	// 招商信息列表
	private PullToRefreshListView listView = null;
	// 数据容器
	private List<InvestmentProduct> itemList = null;
	// 适配器
	private ProductListAdapter listAdapter = null;

	// 返回按钮点击监听
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivReturn:
				InvestmentActivity.this.finish();
				break;
			}
		}
	};

	// 列表上下拉刷新监听器
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always reloads page 1; handleListResult then replaces the list and resets
			// pageIndex.
			requestList(keyword, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// After a failed request, pageIndex already names the failed page, so that page is
			// requested again without advancing. For example, with pages 1 and 2 loaded, a pull-up
			// asks for 3; if it fails, the next pull-up asks for 3 again.
			if (retryPending) {
				requestList(keyword, pageIndex);
			} else {
				pageIndex++;
				requestList(keyword, pageIndex);
			}
		}
	};

	// 列表项点击事件监听器
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表项为前八项、竞价标记为1且不是用户自己的项目时，参与竞价
			if (itemList.get(position - 1).getBidState() == 1 && (position - 1) < 8
					&& itemList.get(position - 1).getUserId() != userInfo.getUserId()) {
				// The detail screen opens only after the bid request succeeds; on failure a toast
				// is shown and the list stays.
				showLoadingDialog();
				requestBid(itemList.get(position - 1));
			} else {
				Intent intent = new Intent(InvestmentActivity.this, InvesProductInfoActivity.class);
				intent.putExtra("SelectItem", itemList.get(position - 1));
				startActivity(intent);
			}
		}
	};

	// 构建竞价申请参数
	private JSONObject buildBidParams(InvestmentProduct product) {
		JSONObject request = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			// The bid payload carries the product id, the product owner's id and the product
			// price.
			param.put("BizId", product.getProductId());
			param.put("CustId", product.getUserId());
			param.put("Px", product.getPrice());
			request.put("Param", param);
			request.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log("=====处理用户点击参与竞价的产品，请求数据封装=====+>", request.toString());
		return request;
	}

	// 构建招商信息列表请求参数
	private JSONObject buildListParams(String keywords, int pageIndex) {
		JSONObject request = new JSONObject();
		JSONObject param = new JSONObject();
		try {

			param.put("Type", categoryType);
			// Android's JSONObject.put removes the key when the value is null, so with no Keyword
			// extra the request has no Keywords field.
			param.put("Keywords", keywords);
			param.put("Page", pageIndex);
			// The page size is fixed at 10, matching the push count below.
			param.put("Size", 10);
			// Push mode asks for pushed items, with the count sent as the string "10".
			if (pushedMsgMode) {
				param.put("PostType", "push");
				param.put("PushCount", "10");
			}
			request.put("Param", param);
			request.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log(tag, "----招商信息--->" + request.toString());
		return request;
	}

	// 处理列表信息
	private void handleListResult(int page, JSONObject response) {
		// Page 1 replaces the list and gets a fresh adapter, so a pull-down after paging starts
		// over at pageIndex 1.
		if (page == 1) {
			itemList.clear();
			itemList.addAll(InvestmentProduct.parseList(this, response));
			listAdapter = new ProductListAdapter(this, itemList);
			listView.setAdapter(listAdapter);
			listView.onRefreshComplete();
			pageIndex = 1;
		} else {
			itemList.addAll(InvestmentProduct.parseList(this, response));
			// Later pages are appended; a new adapter is only needed if no page-1 response has
			// ever arrived.
			if (listAdapter == null) {
				listAdapter = new ProductListAdapter(this, itemList);
				listView.setAdapter(listAdapter);
				listView.onRefreshComplete();
			} else {
				listAdapter.notifyDataSetChanged();
				// Each branch calls onRefreshComplete so the pull indicator stops.
				listView.onRefreshComplete();
			}
		}
	}

	// 进行竞价申请、发起请求
	private void requestBid(final InvestmentProduct product) {
		HttpClient.getInstance().post("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=BizBidPx",
				this.buildBidParams(product), new HttpClient.ResponseCallback() {

			@Override
			public void onFailure(String error) {
				dismissLoadingDialog();
				showToast(error);
			}

			@Override
			public void onSuccess(JSONObject response) {
				dismissLoadingDialog();
				Intent intent = new Intent(InvestmentActivity.this, InvesProductInfoActivity.class);
				intent.putExtra("SelectItem", product);
				InvestmentActivity.this.startActivity(intent);
			}
		});
	}

	private void requestList(final String keyword, final int page) {
		HttpClient.getInstance().post("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=BizList",
				this.buildListParams(keyword, page), new HttpClient.ResponseCallback() {

			@Override
			public void onFailure(String error) {
				dismissLoadingDialog();
				showToast(error);
				listView.onRefreshComplete();
				// A failed page-1 refresh over existing items changes nothing, so paging continues
				// from the current pageIndex; any other failure marks that page for retry.
				if (page > 1 || itemList.isEmpty()) {
					retryPending = true;
					pageIndex = page;
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Cleared before handling, so the next pull-up advances to a new page.
				retryPending = false;
				dismissLoadingDialog();
				handleListResult(page, response);
			}
		});
	}

	@Override
	protected void initViews() {
		super.initViews();
		backButton = (ImageView) this.findViewById(R.id.ivReturn);
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		listView = (PullToRefreshListView) this.findViewById(R.id.pulltorefreshListView);
		listView.setMode(PullToRefreshBase.Mode.BOTH); // 默认，允许上下拉刷新
		listView.setEmptyView(this.findViewById(R.id.iv_nodata_view)); // 默认没有数据时显示的视图
		this.setupPullLabels(listView);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backButton.setOnClickListener(backClickListener);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initData() {
		super.initData();
		userInfo = UserInfo.load(this);
		// 获取关键字
		keyword = this.getIntent().getStringExtra("Keyword");
		// 获取招商项目的分类参数
		if (this.getIntent().getStringExtra("categoryType") != null) {
			categoryType = this.getIntent().getStringExtra("categoryType");
		}
		categoryName = this.getIntent().getStringExtra("categoryName");
		// Title priority: the category name first, then push mode overrides it, then a non-null
		// keyword overrides both.
		titleView.setText(categoryName);
		// 是否为推送消息
		pushedMsgMode = this.getIntent().getBooleanExtra("isPushedMsg", false);
		if (pushedMsgMode) { // 由推送信息进入页面，不允许刷新
			titleView.setText("最新招商信息");
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else { // 由正常方式进入页面，允许上下拉刷新
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		if (keyword != null) {
			titleView.setText("招商搜索");
		}
		// 初始化列表容器
		itemList = new ArrayList<InvestmentProduct>();
		this.showLoadingDialog();
		this.requestList(keyword, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investment);
		// initData runs before initListeners here; it needs only the views, and the listeners are
		// attached right after the first request starts.
		this.initViews();
		this.initData();
		this.initListeners();
	}

	@Override
	public void onPause() {
		// Logs, calls super, then notifies StatService, mirroring onResume for Baidu Mobile
		// Statistics page tracking.
		Logger.log(tag, "InvestmentActivity.onPause()");
		super.onPause();
		StatService.onPause(this); // 百度移动分析
	}

	@Override
	public void onResume() {
		Logger.log(tag, "InvestmentActivity.OnResume()");
		super.onResume();
		StatService.onResume(this); // 百度移动分析
	}

}
