/*
 * Shows a paged product list that the user can filter by company type and post time, pull down to
 * reload and pull up to extend. Every load goes through requestProductList, which posts a body
 * built by buildListJson and passes the reply to handleListResult. The filter popups and refresh
 * gestures only change productType, timeType or the page, then call it again. currentPage and
 * retryPending are shared between the refresh listener and the request callbacks so that a failed
 * page is asked for again instead of skipped. Tapping a row either sends a bid first or opens the
 * product detail directly.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.ProductListAdapter3;
import com.ralrovel.spzs.model.Product2;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.AnimUtils;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.PostTimePopup;
import com.ralrovel.spzs.view.TypePopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductLibraryActivity extends BaseActivity implements
		OnItemClickListener {

	private CheckBox companyTypeCheckBox = null;
	private CheckBox postTimeCheckBox = null;
	private ImageView returnImageView = null;
	private TextView titleTextView = null;
	private View filterAnchorView = null;
	private PullToRefreshListView productListView = null;

	private ProductListAdapter3 productAdapter = null;
	private List<Product2> products = null;
	private TypePopup companyTypePopup = null;
	private PostTimePopup postTimePopup = null;

	/**
	 * Page last loaded or last failed; it starts at -1 and becomes 1 after the first successful
	 * page-1 load.
	 */
	private int currentPage = -1;

	private String productType = "";
	private String keyword = "";
	private int timeType = 0;
	
	/**
	 * Set by a failed request (for a page above 1, or while no rows are loaded) so the next
	 * pull-up asks for currentPage again instead of advancing; any successful reply clears it.
	 */
	private boolean retryPending = false;
	
	private UserInfo userInfo = null;

	private OnClickListener returnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivReturn:
				ActivityStack.getInstance().finishAll();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Ties each popup's visibility to its checkbox. The dismiss listeners set in initData uncheck
	 * the box when a popup closes some other way, which lands here with isChecked false.
	 */
	private OnCheckedChangeListener filterCheckedListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cbCompanyType:
				if (isChecked) {

					companyTypePopup.getContainerView().startAnimation(
							AnimUtils.getDropDownAnimation(ProductLibraryActivity.this));
					companyTypePopup.showAsDropDown(filterAnchorView);

				} else {
					companyTypePopup.dismiss();
				}
				break;
			case R.id.cbPostTime:
				if (isChecked) {
					postTimePopup.showAsDropDown(filterAnchorView);

				} else {
					postTimePopup.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts at page 1 with the current filters, and handleListResult
			// then replaces the list.
			requestProductList(productType, keyword, timeType, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			// after a failed request, retry the same page
			if (retryPending) {
				requestProductList(productType, keyword, timeType, currentPage);
			}else {
				// Example: after page 2 loads, currentPage is 2, so this asks for page 3. If that
				// fails, onFailure stores 3 and sets retryPending, so the next pull-up asks for 3
				// again.
				requestProductList(productType, keyword, timeType, ++currentPage);
			}
			
		}
	};

	private TypePopup.CompanyTypeListener companyTypeListener = new TypePopup.CompanyTypeListener() {

		@Override
		public void onTypeSelected(String typeName) {
			// The type is stored before the request so later pulls keep the same filter; the list
			// restarts at page 1.
			productType = typeName;
			showLoadingDialog();
			requestProductList(typeName, keyword, timeType, 1);
		}
	};

	private PostTimePopup.PostTimeListener postTimeListener = new PostTimePopup.PostTimeListener() {

		@Override
		public void onPostTimeSelected(int postTime) {
			showLoadingDialog();
			timeType = postTime;
			requestProductList(productType, keyword, postTime, 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_library);
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();

		companyTypeCheckBox = (CheckBox) findViewById(R.id.cbCompanyType);
		postTimeCheckBox = (CheckBox) findViewById(R.id.cbPostTime);
		filterAnchorView = findViewById(R.id.view);
		returnImageView = (ImageView) findViewById(R.id.ivReturn);
		titleTextView = (TextView) findViewById(R.id.tvTitle);

		productListView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		// BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh in refreshListener.
		productListView.setMode(Mode.BOTH);
		setupPullLabels(productListView);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		returnImageView.setOnClickListener(returnClickListener);
		companyTypeCheckBox.setOnCheckedChangeListener(filterCheckedListener);
		postTimeCheckBox.setOnCheckedChangeListener(filterCheckedListener);
		productListView.setOnRefreshListener(refreshListener);
		productListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();

		titleTextView.setText("产品库");

		// Loaded once here; onItemClick compares its user id with each product's to decide whether
		// a bid is sent.
		userInfo = UserInfo.load(this);
		
		// Optional search keyword from the starting intent; without it keyword stays empty.
		if (getIntent().getStringExtra("Keyword") != null) {
			keyword = getIntent().getStringExtra("Keyword");
		}

		products = new ArrayList<Product2>();

		companyTypePopup = new TypePopup(this, companyTypeListener);
		companyTypePopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (companyTypeCheckBox.isChecked()) {
					companyTypeCheckBox.setChecked(false);
				}
			}
		});

		postTimePopup = new PostTimePopup(this, postTimeListener);
		postTimePopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (postTimeCheckBox.isChecked()) {
					postTimeCheckBox.setChecked(false);
				}
			}
		});

		showLoadingDialog();
		// The first load uses an empty type, the same as the initial productType.
		requestProductList("", keyword, timeType, 1);
	}

	/**
	 * page is final so both callbacks know which page the reply belongs to.
	 */
	private void requestProductList(String type, String keyword,
			int timeType, final int page) {
		JSONObject request = buildListJson(type, keyword, timeType, page);

		HttpClient.getInstance().post("http://www.shop-service.example/Ashx/IWebService.ashx?method=ProductList", request,
				new HttpClient.ResponseCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						
						Logger.log("ProductLibrary====>", response.toString());
						retryPending = false;
						dismissLoadingDialog();
						handleListResult(response, page);

					}

					@Override
					public void onFailure(String errMsg) {
						dismissLoadingDialog();
						showToast(errMsg);
						productListView.onRefreshComplete();
						// A failed page 1 while rows are already shown leaves retryPending and
						// currentPage as they were, so pull-up continues from the old page. With
						// an empty list the page is recorded so pull-up retries it.
						if (page > 1 || products.isEmpty()) {
							retryPending = true;
							currentPage = page;
						}
					}
				});
	}

	private JSONObject buildListJson(String type, String keyword,
			int timeType, int page) {
		JSONObject request = new JSONObject();

		JSONObject param = new JSONObject();

		try {
			param.put("Type", type);
			param.put("Keywords", keyword);
			param.put("TimeType", timeType);
			param.put("Page", page);
			// Fixed page size of ten rows per request.
			param.put("Size", 10);

			// Parameters go nested under Param next to a ClientInfo tag, the same envelope
			// buildBidJson builds.
			request.put("Param", param);
			request.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log("skdfosdngdior===========+>", request.toString());
		return request;
	}

	/**
	 * Page 1 replaces the data, installs a fresh adapter and resets currentPage to 1. Later pages
	 * append to products and notify the existing adapter, creating one if none exists yet. Every
	 * branch ends the refresh indicator.
	 */
	private void handleListResult(JSONObject response, int page) {
		if (page == 1) {
			products.clear();
			products.addAll(Product2.parseList(response));
			productAdapter = new ProductListAdapter3(this, products);
			productListView.setAdapter(productAdapter);
			productListView.onRefreshComplete();
			currentPage = 1;
		} else {
			products.addAll(Product2.parseList(response));
			if (productAdapter == null) {
				productAdapter = new ProductListAdapter3(this, products);
				productListView.setAdapter(productAdapter);
				productListView.onRefreshComplete();
			} else {
				productAdapter.notifyDataSetChanged();
				productListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the list's header row, so position - 1 indexes products. A bid goes out
		// only when bid status is 1, the row is among the first eight, and the product belongs to
		// another user; otherwise the detail screen opens at once.
		if (products.get(position - 1).getBidStatus() == 1
				&& (position - 1) < 8
				&& products.get(position - 1).getUserId() != userInfo.getUserId()) {
			
			showLoadingDialog();
			requestBid(products.get(position - 1));
		}else {
			Intent intent = new Intent(this, ProductInfoActivity.class);
			intent.putExtra("SelectItem", products.get(position - 1));
			startActivity(intent);
		}
		
	}
	
	private JSONObject buildBidJson(Product2 product) {
		JSONObject request = new JSONObject();
		JSONObject param = new JSONObject();

		try {
			param.put("ProdId", product.getId());
			param.put("CustId", product.getUserId());
			param.put("Px", product.getPx());
			request.put("Param", param);
			request.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log("=====处理用户点击参与竞价的产品，请求数据封装=====+>", request.toString());

		return request;
	}
	private void requestBid(final Product2 product) {
		JSONObject request = buildBidJson(product);

		HttpClient.getInstance().post("http://www.shop-service.example/Ashx/IWebService.ashx?method=ProdBidPx", request, new HttpClient.ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// The detail screen opens only after the bid call succeeds; on failure the user
				// stays on the list and sees a toast.
				dismissLoadingDialog();
				
				Intent intent = new Intent(ProductLibraryActivity.this, ProductInfoActivity.class);
				intent.putExtra("SelectItem", product);
				startActivity(intent);
				
			}
			
			@Override
			public void onFailure(String errMsg) {
				dismissLoadingDialog();
				showToast(errMsg);
			}
		});
	}
	
	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "ProductLibraryActivity.OnResume()");
		super.onResume();
		// Baidu Mobstat page tracking, which needs onResume and onPause called as a pair for each
		// visit.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		Logger.log("Baidu Mobstat", "ProductLibraryActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}
}
