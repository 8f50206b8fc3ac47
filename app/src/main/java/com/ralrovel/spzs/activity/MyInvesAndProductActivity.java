/*
 * Shows one of four lists of the current user's records, either investment listings or products,
 * each either all of them or only those entered in bidding, chosen by the integer intent extra
 * "toType" (1 to 4). onCreate finds the views and reads the type and user, and showTab then
 * requests page 1. Pull-down reloads page 1 and pull-up asks for a further page through loadPage,
 * which maps the type to a list call and a bid flag. Responses replace or extend the shared lists
 * and adapters, while currentPage and retryPending decide which page the next pull-up fetches. A
 * batch mode, switched by the header text, posts the selected ids for refresh or deletion and then
 * reloads page 1.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.BizListAdapter;
import com.ralrovel.spzs.adapter.ProductListAdapter3;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.Product2;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的招商信息
 * 我的产品信息
 * 我的招商竞价
 * 我的产品竞价
 * 共用该页面
 */
public class MyInvesAndProductActivity extends BaseActivity implements View.OnClickListener {

	private ImageView returnIcon = null;
	private TextView titleText = null;
	private TextView modifyText = null;//批量修改按钮

	private Button refreshButton = null;//刷新按钮
	private Button deleteButton = null;//删除按钮
	private Button allRefreshButton = null;//全部刷新按钮
	private LinearLayout batchBar = null;//批量操作布局

	private PullToRefreshListView listView = null;//列表

	private BizListAdapter bizAdapter = null;//招商信息列表适配器
	private ProductListAdapter3 prodAdapter = null;//产品列表适配器
	private List<InvestmentProduct> bizList = null;//招商信息列表
	private List<Product2> prodList = null;//产品列表
	/**
	 * Values 1 to 4 pick the list: 1 and 3 use the investment list and adapter, 2 and 4 the
	 * product ones, and 3 and 4 send BidType 1. Any other value, such as -1 when no extra was
	 * passed, matches no case, so nothing loads.
	 */
	private int pageType = -1;//页面类型

	/**
	 * Last page shown, or the page to fetch again while retryPending is set. It is set to 1 after
	 * each successful first-page response and incremented by pull-up before the request is sent.
	 */
	private int currentPage = -1;//当前页码
	private UserInfo userInfo = null;//用户资料
	/**
	 * Mirrors the batch-mode header state so that an adapter rebuilt by a page-1 response starts
	 * in the same mode.
	 */
	private boolean editing = false;//是否处于编辑状态
	private boolean retryPending = false;//如果请求失败，当前页是否进行加载

	/**
	 * 构建请求参数
	 * @param bidType 参与竞价标志
	 * @param pageIndex 页码
	 * @return 请求参数
	 */
	private JSONObject buildListRequest(int bidType, int pageIndex){
		// The filter fields sit under "Param", next to a "ClientInfo" tag. Type and Keywords are
		// sent empty, and Size asks for 10 rows per page. A JSONException is only printed, so
		// whatever was put so far is still returned.
		JSONObject request = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("Type", "");
			param.put("Keywords", "");
			param.put("UserId", userInfo.getUserId());
			param.put("BidType", bidType);
			param.put("Page", pageIndex);
			param.put("Size", 10);

			request.put("Param", param);
			request.put("ClientInfo", "Android");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return request;
	}

	/**
	 * 显示招商信息
	 * @param result
	 * @param pageIndex
	 */
	private void renderBizList(JSONObject result, int pageIndex){
		// Page 1 clears and refills the list and installs a new adapter that carries the current
		// editing flag. Later pages append to the list object the adapter already holds, so a
		// notify is enough to show them.
		if(pageIndex == 1){
			bizList.clear();
			bizList.addAll(InvestmentProduct.parseList(this, result));
			bizAdapter = new BizListAdapter(MyInvesAndProductActivity.this,
					bizList);

			bizAdapter.setEditing(editing);
			listView.setAdapter(bizAdapter);
			listView.onRefreshComplete();

			currentPage = 1;
		}else{
			//上拉加载更多
			bizList.addAll(InvestmentProduct.parseList(this, result));
			if (bizAdapter == null) {
				bizAdapter = new BizListAdapter(MyInvesAndProductActivity.this,
						bizList);
				listView.setAdapter(bizAdapter);
				listView.onRefreshComplete();
			} else {
				bizAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		}
	}

	/**
	 * 根据传递页面类型值显示不同的页面
	 * @param pageType  页面类型值
	 */
	private void showTab(int pageType){
		// Unlike loadPage, this also sets the title and shows the processing dialog; it runs once,
		// for page 1.
		switch (pageType) {

			case 1:
				titleText.setText("招商信息");
				showProcessingDialog();
				requestBizList(0, 1);
				break;
			case 2:
				titleText.setText("产品信息");
				showProcessingDialog();
				requestProductList(0, 1);
				break;
			case 3:
				titleText.setText("我的招商竞价");
				showProcessingDialog();
				requestBizList(1, 1);
				break;
			case 4:
				titleText.setText("我的产品竞价");
				showProcessingDialog();
				requestProductList(1, 1);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取招商信息列表
	 * @param bidType 是否参竞价
	 * @param pageIndex 页码
	 */
	private void requestBizList(final int bidType,final int pageIndex){

		String url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=BizList";
		JSONObject request = buildListRequest(bidType, pageIndex);
		HttpClient.getInstance().post(url,request,new HttpClient.ResponseCallback() {

			@Override
			public void onSuccess(JSONObject result) {

				// A success clears any pending retry, so the next pull-up moves on from
				// currentPage.
				retryPending = false;
				dismissLoadingDialog();

				renderBizList(result, pageIndex);

			}

			@Override
			public void onFailure(String error) {

				dismissLoadingDialog();

				showToast(error);
				listView.onRefreshComplete();

				//如果请求失败，当前页进行加载（已有数据时下拉刷新失败不算）
				if (pageIndex > 1 || bizList.isEmpty()) {
					retryPending = true;
					currentPage = pageIndex;
				}

			}
		});

	}

	/**
	 * Same replace-or-append logic as renderBizList, applied to the product list and adapter.
	 */
	private void renderProductList(JSONObject result, int pageIndex){
		if(pageIndex == 1){
			prodList.clear();
			prodList.addAll(Product2.parseList(result));

			prodAdapter = new ProductListAdapter3(MyInvesAndProductActivity.this,
					prodList);

			prodAdapter.setEditing(editing);
			listView.setAdapter(prodAdapter);
			listView.onRefreshComplete();

			currentPage = 1;
		}else{
			//上拉加载更多
			prodList.addAll(Product2.parseList(result));
			if(prodAdapter == null){
				prodAdapter = new ProductListAdapter3(MyInvesAndProductActivity.this,
						prodList);
				listView.setAdapter(prodAdapter);
				listView.onRefreshComplete();
			}else{
				prodAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		}
	}

	/**
	 * 根据页面类型和提供的页码加载数据
	 * @param pageIndex 页码
	 */
	private void loadPage(int pageIndex){
		// Shares the type-to-call mapping with showTab but shows no dialog and sets no title.
		// Pulls and reloads after batch actions use it.
		switch (pageType) {
			case 1:
				requestBizList(0, pageIndex);
				break;
			case 2:
				requestProductList(0, pageIndex);
				break;
			case 3:
				requestBizList(1, pageIndex);
				break;
			case 4:
				requestProductList(1, pageIndex);
				break;
			default:
				break;
		}
	}

	private void requestProductList(final int bidType, final int pageIndex) {

		String url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=ProductList";
		JSONObject request = buildListRequest(bidType, pageIndex);

		HttpClient.getInstance().post(url,request,new HttpClient.ResponseCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				dismissLoadingDialog();
				renderProductList(result, pageIndex);

				// Cleared after rendering here; the retry rules match requestBizList.
				retryPending = false;
			}

			@Override
			public void onFailure(String error) {
				dismissLoadingDialog();

				showToast(error);
				listView.onRefreshComplete();

				//如果请求失败，当前页进行加载（已有数据时下拉刷新失败不算）
				if (pageIndex > 1 || prodList.isEmpty()) {
					retryPending = true;
					currentPage = pageIndex;
				}
			}
		});

	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			// Always requests page 1; currentPage is reset only when that response succeeds.
			loadPage(1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// With currentPage 2 and no pending retry, the pre-increment makes it 3 and page 3 is
			// requested. If that fails, the failure handler keeps 3 and sets the flag, so this
			// branch asks for page 3 again.
			if(retryPending){
				loadPage(currentPage);
			}else{
				loadPage(++currentPage);
			}
		}
	};


	/**
	 * 刷新或删除选中的招商信息
	 * @param url
	 */
	private void postBizAction(String url){
		// Refresh and delete share this body of selected investment ids; only the url differs.
		JSONObject request = buildBizIdsBody();

		HttpClient.getInstance().post(url,request,new HttpClient.ResponseCallback() {

			@Override
			public void onSuccess(JSONObject result) {

				// On success the dialog is shown again and page 1 is reloaded, so the list
				// reflects what the server changed; the list callback dismisses the dialog.
				showProcessingDialog();

				loadPage(1);

			}

			@Override
			public void onFailure(String error) {

				dismissLoadingDialog();
				showToast(error);

			}
		});

	}

	/**
	 * 刷新或删除选中的产品信息
	 * @param url
	 */
	private void postProductAction(String url){

		// Same flow as postBizAction, with the product ids body.
		JSONObject request = buildProductIdsBody();

		HttpClient.getInstance().post(url,request,new HttpClient.ResponseCallback() {

			@Override
			public void onSuccess(JSONObject result) {

				showProcessingDialog();

				loadPage(1);
			}

			@Override
			public void onFailure(String error) {
				dismissLoadingDialog();
				showToast(error);
			}
		});

	}

	/**
	 * 刷新选中的信息
	 */
	private void refreshSelected(){
		String url = "";
		switch (pageType) {
			case 1:
				// Types 1 and 3 share the investment refresh call, and 2 and 4 the product one.
				// StringUtils.isNotEmpty on the adapter's selected ids blocks the request and
				// shows a prompt when nothing is selected.
				if (StringUtils.isNotEmpty(bizAdapter.getSelectedIds())) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=BizRefresh";
					postBizAction(url);
				} else {
					showToast("请先选择要刷新的招商信息！");
				}
				break;
			case 2:
				if (StringUtils.isNotEmpty(prodAdapter.getSelectedIds())) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=ProdRefresh";
					postProductAction(url);
				} else {
					showToast("请先选择要刷新的产品信息！");
				}
				break;
			case 3:
				if (StringUtils.isNotEmpty(bizAdapter.getSelectedIds())) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=BizRefresh";
					postBizAction(url);
				} else {
					showToast("请先选择要刷新的招商竞价信息！");
				}
				break;
			case 4:
				if (StringUtils.isNotEmpty(prodAdapter.getSelectedIds())) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=ProdRefresh";//竞价产品刷新使用同一个接口
					postProductAction(url);
				} else {
					showToast("请先选择要刷新的竞价产品信息！");
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 刷新所有招商、产品信息
	 */
	private void refreshAll(){
		String url = "";
		switch (pageType) {
			case 1:
				// Posts the same refresh calls as refreshSelected, but it only checks that the
				// selected-id value is non-null, shows no prompt, and sends the body built from
				// the adapter's selected ids.
				if (bizAdapter.getSelectedIds() != null) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=BizRefresh";
					postBizAction(url);
				}
				break;
			case 2:
				if (prodAdapter.getSelectedIds() != null) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=ProdRefresh";
					postProductAction(url);
				}
				break;
			case 3:
				if (bizAdapter.getSelectedIds() != null) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=BizRefresh";
					postBizAction(url);
				}
				break;
			case 4:
				if (prodAdapter.getSelectedIds() != null) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=ProdRefresh";
					postProductAction(url);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 删除选中的招商、竞价信息
	 */
	private void deleteSelected(){
		String url = "";
		switch (pageType) {
			case 1:
				// Mirrors refreshSelected with the batch-delete calls; an empty selection only
				// shows a prompt.
				if (StringUtils.isNotEmpty(bizAdapter.getSelectedIds())) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=BizBatchDelete";
					postBizAction(url);
				} else {
					showToast("请先选择要删除的招商信息！");
				}
				break;
			case 2:
				if (StringUtils.isNotEmpty(prodAdapter.getSelectedIds())) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=ProdBatchDelete";
					postProductAction(url);
				} else {
					showToast("请先选择要删除的产品信息！");
				}
				break;
			case 3:
				if (StringUtils.isNotEmpty(bizAdapter.getSelectedIds())) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=BizBatchDelete";
					postBizAction(url);
				} else {
					showToast("请先选择要删除的招商竞价信息！");
				}
				break;
			case 4:
				if (StringUtils.isNotEmpty(prodAdapter.getSelectedIds())) {
					url = "http://www.tradeportal.example/Ashx/IWebService.ashx?method=ProdBatchDelete";//竞价产品删除使用同一接口
					postProductAction(url);
				} else {
					showToast("请先选择要删除的竞价产品信息！");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 批量编辑标题点击事件
	 */
	private void toggleEditMode(){
		// Types 1 and 3 toggle the investment adapter, 2 and 4 the product adapter.
		switch (pageType) {
			case 1:
				toggleBizEdit();
				break;
			case 2:
				toggleProductEdit();
				break;
			case 3:
				toggleBizEdit();
				break;
			case 4:
				toggleProductEdit();
				break;
			default:
				break;
		}
	}

	/**
	 * 招商、竞价_“批量修改”响应
	 */
	private void toggleBizEdit(){
		// The header label itself holds the mode: "批量修改" enters batch mode, "取消批量" leaves it, and
		// any other text does nothing. Entering shows the refresh/delete bar and hides the
		// refresh-all button; leaving swaps them back.
		if ("批量修改".equals(modifyText.getText().toString())) {
			modifyText
					.setText("取消批量");
			editing = true;
			bizAdapter.setEditing(true);
			bizAdapter.notifyDataSetChanged();
			batchBar.setVisibility(View.VISIBLE);
			allRefreshButton.setVisibility(View.GONE);
		} else if ("取消批量"
				.equals(modifyText.getText().toString())) {
			modifyText
					.setText("批量修改");
			editing = false;
			bizAdapter.setEditing(false);
			bizAdapter.notifyDataSetChanged();
			batchBar.setVisibility(View.GONE);
			allRefreshButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 产品_竞价、未竞价_“批量修改”响应
	 */
	private void toggleProductEdit(){
		// Same label-driven toggle as toggleBizEdit, applied to the product adapter.
		if ("批量修改".equals(modifyText.getText().toString())) {
			modifyText
					.setText("取消批量");
			editing = true;
			prodAdapter.setEditing(true);
			prodAdapter.notifyDataSetChanged();
			batchBar.setVisibility(View.VISIBLE);
			allRefreshButton.setVisibility(View.GONE);

		} else if ("取消批量"
				.equals(modifyText.getText().toString())) {
			modifyText
					.setText("批量修改");
			editing = false;
			prodAdapter.setEditing(false);
			prodAdapter.notifyDataSetChanged();
			batchBar.setVisibility(View.GONE);
			allRefreshButton.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * BizIdList is whatever the adapter reports as selected at call time. The built request is
	 * written to the debug log before it is returned.
	 */
	private JSONObject buildBizIdsBody(){
		//[批量修改招商信息 和 我的招商竞价 -> 刷新OR删除选中的招商信息]请求参数相同
		JSONObject request = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", userInfo.getUserId());
			param.put("BizIdList",
					bizAdapter.getSelectedIds());

			request.put("Param", param);
			request.put("ClientInfo", "Android");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		Logger.debug("====删除或者刷新选中的招商信息数据请求封装====>",request.toString());

		return request;
	}

	/**
	 * Product counterpart of buildBizIdsBody, sending the selection as ProdIdList.
	 */
	private JSONObject buildProductIdsBody(){
		//[ 选中的产品信息 刷新或者删除]请求参数相同
		JSONObject request = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", userInfo.getUserId());
			param.put("ProdIdList",
					prodAdapter.getSelectedIds());

			request.put("Param", param);
			request.put("ClientInfo", "Android");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		Logger.debug("====刷新或者删除产品请求数据封装====>",request.toString());

		return request;
	}

	@Override
	protected void initViews(){
		super.initViews();

		returnIcon = (ImageView) findViewById(R.id.ivReturn);
		titleText = (TextView) findViewById(R.id.tvTitle);
		modifyText = (TextView) findViewById(R.id.tvModify);

		//批量操作的布局
		batchBar = (LinearLayout)findViewById(R.id.linearRefreshAndDelete);
		refreshButton = (Button) findViewById(R.id.btnRefresh);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		allRefreshButton = (Button) findViewById(R.id.btnAllefresh);

		listView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		//设置listview支持上拉以及下拉
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupPullLabels(listView);
	}

	@Override
	protected void initListeners(){
		super.initListeners();

		returnIcon.setOnClickListener(this);
		modifyText.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		allRefreshButton.setOnClickListener(this);

		listView.setOnRefreshListener(refreshListener);
	}

	@Override
	protected void initData(){
		super.initData();

		//初始化数据
		pageType = this.getIntent().getIntExtra("toType", -1);
		userInfo = UserInfo.load(this);

		showTab(pageType);

		bizList = new ArrayList<InvestmentProduct>();
		prodList = new ArrayList<Product2>();
		// Empty adapters exist from the start, so the batch toggle and the refresh and delete
		// handlers have an adapter to call before any page-1 response replaces it.
		bizAdapter = new BizListAdapter(this, bizList);
		prodAdapter = new ProductListAdapter3(this, prodList);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_inves_and_product);

		// Views are found first because initData sets the title and starts requests whose
		// callbacks use listView; listeners are attached last.
		initViews();
		initData();
		initListeners();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.ivReturn:
				// Closes through the app's activity stack rather than calling finish() directly.
				ActivityStack.getInstance().finishCurrentActivity();
				break;
			case R.id.tvModify:
				toggleEditMode();
				break;
			case R.id.btnAllefresh:
				refreshAll();
				break;
			case R.id.btnRefresh:
				refreshSelected();
				break;
			case R.id.btnDelete:
				deleteSelected();
				break;
			default:
				break;
		}
	}


	@Override
	public void onPause() {
		// Reports the pause to the statistics service after the superclass call.
		Logger.debug("Baidu Mobstat" ,"MyInvesAndProductActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		// Reports the resume to the statistics service after the superclass call, pairing with
		// onPause.
		Logger.debug("Baidu Mobstat" ,"MyInvesAndProductActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}



}
