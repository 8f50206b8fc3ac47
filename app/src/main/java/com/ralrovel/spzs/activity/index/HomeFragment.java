/*
 * Builds the home screen: an auto-scrolling pager of top ads, a two-page pager of category
 * buttons, a grid of middle ads and a list of recommended companies inside a pull-to-refresh
 * scroll view. onCreateView inflates the layout, then runs initView, initData and initListener in
 * that order. initData starts a chain of posts in which top ads lead to middle ads, which lead to
 * the company list. Each step starts the next from both its success and failure callbacks, so one
 * failed request does not stop the rest. Taps on ads and list rows open other activities,
 * sometimes after one more server lookup whose result is handled on the UI thread.
 */
package com.ralrovel.spzs.activity.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralrovel.spzs.AppContext;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.AgentInfoActivity;
import com.ralrovel.spzs.activity.EnterpriseInfoActivity;
import com.ralrovel.spzs.activity.InvestmentActivity;
import com.ralrovel.spzs.activity.LoginActivity;
import com.ralrovel.spzs.activity.SearchActivity;
import com.ralrovel.spzs.activity.WebViewActivity;
import com.ralrovel.spzs.adapter.AdsViewPagerAdapter;
import com.ralrovel.spzs.adapter.AgentListAdapter;
import com.ralrovel.spzs.adapter.AdGridAdapter;
import com.ralrovel.spzs.adapter.CategoryViewPagerAdapter;
import com.ralrovel.spzs.adapter.CompanyAdapter;
import com.ralrovel.spzs.db.CategoryDatabase;
import com.ralrovel.spzs.model.Agent;
import com.ralrovel.spzs.model.AdItem;
import com.ralrovel.spzs.model.Category;
import com.ralrovel.spzs.model.Company;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.DisplayHelper;
import com.ralrovel.spzs.util.ImageSizeHelper;
import com.ralrovel.spzs.util.LocationService;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.AutoScrollViewPager;
import com.ralrovel.spzs.view.LoadingDialog2;
import com.ralrovel.spzs.view.PopupMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the BaseFragment hooks initView, initData and initListener, and each override calls
 * super first.
 */
public class HomeFragment extends BaseFragment{
	
	private View rootView = null;
	private ImageView menuButton = null;
	private AutoScrollViewPager adsPager = null;
	private ViewPager categoryPager = null;
	private CirclePageIndicator adsIndicator = null;
	private CirclePageIndicator categoryIndicator = null;
	private AdsViewPagerAdapter adsAdapter = null;
	private CategoryViewPagerAdapter categoryAdapter = null;
	private ImageView searchButton = null;
	private TextView titleText = null;
	private ListView recommendList = null;
	private ImageLoader imageLoader = null;
	private CategoryDatabase categoryDatabase = null;
	private List<Category> categories = null;
	private List<Company> companies = null;
	private List<Agent> agents = null;
	private CompanyAdapter companyAdapter = null;
	private AgentListAdapter agentAdapter = null;
	private LayoutInflater inflater = null;
	private PullToRefreshScrollView refreshLayout = null;
	/**
	 * When true, loadCompanyList builds and attaches a new CompanyAdapter. When false, it reuses
	 * companyAdapter. The pull-to-refresh listener sets it back to true before each reload.
	 */
	private boolean refreshing = true;
	private ProgressBar progressBar = null;
	/**
	 * Stays -1 until loadRecommendCompanies sets it to 1. The row click listener treats 1 as
	 * company rows and 2 as agent rows; any other value makes a tap do nothing.
	 */
	private int listMode = -1;
	private UserInfo userInfo = null;
	private DisplayHelper displayHelper = null;
	private FrameLayout topFrame = null;
	private LinearLayout midAdsLayout = null;
	private FrameLayout midAdsFrame = null;
	private GridView midAdsGrid = null;
	private List<AdItem> adItems = null;
	private AdGridAdapter adGridAdapter = null;
	private LoadingDialog2 agentLoadingDialog = null;
	private PopupMenu popupMenu = null;
	public static boolean firstLoad = true;
	
	/**
	 * Shared by the eight buttons on category page one. The button label is the category name. The
	 * full label is stored as categoryName before any trimming, but for btnJiulei and btnYinliao
	 * only the first two characters are used for the id lookup. For example, a four-character
	 * label sends all four characters as the name and looks up its first two. substring throws if
	 * such a label is shorter than two characters.
	 */
	private View.OnClickListener categoryButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String catName = ((Button)v).getText().toString();
			Intent intent = new Intent(getActivity(), InvestmentActivity.class);
			intent.putExtra("categoryName", catName);
			if(v.getId() == R.id.btnJiulei || v.getId() == R.id.btnYinliao){
				catName = catName.substring(0, 2);
			}
			// The id is joined to an empty string, so the receiving activity gets it as a String
			// extra, not an int.
			intent.putExtra("categoryType", "" + Category.getIdByName(categories, catName));
			startActivity(intent);
		}
	};
	
	/**
	 * Used by the six buttons on category page two. The full label serves as both the name and the
	 * lookup key, with no trimming.
	 */
	private View.OnClickListener foodCategoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String catName = ((Button)v).getText().toString();
			openCategory(catName);
		}
	};
	
	/**
	 * popupMenu is created in initData, which runs before initListener attaches this listener, so
	 * it exists by the time a tap arrives. A second tap on the menu icon closes an open menu
	 * instead of showing it again.
	 */
	private View.OnClickListener topBarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId()){
			case R.id.ivSearch:
				intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
				
			case R.id.ivPopMenu:
				if(!popupMenu.isShowing()){
					popupMenu.showAsDropDown(menuButton);
				}
				else{
					popupMenu.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * A pull reloads only the company list. The ad pager and ad grid keep their current content.
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			refreshing = true;
			loadRecommendCompanies();
		}
	};
	
	/**
	 * position indexes adItems, which loadMiddleAds sets from the same response it gives the grid
	 * adapter, so grid cells and list entries line up.
	 */
	private AdapterView.OnItemClickListener adGridClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onAdClicked(adItems.get(position));
		}
	};
	
	/**
	 * In mode 1 the company detail screen opens straight from the row's data, with no extra
	 * request. In mode 2 a logged-out user is sent to login; otherwise the agent is fetched and
	 * handleAgentClick decides what happens. userInfo here is the one loaded by the last
	 * loadRecommendCompanies call.
	 */
	private AdapterView.OnItemClickListener companyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(listMode == 1){
				Intent intent = new Intent(getActivity(), EnterpriseInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("CompanyName", companies.get(position).getName());
				bundle.putInt("UserId", companies.get(position).getUserId());
				bundle.putString("CompanyDesc", companies.get(position).getDescription());
				intent.putExtra("CompanyInfo", bundle);
				startActivity(intent);
			}
			else if(listMode == 2){
				if(!LoginManager.getInstance().isLogin()){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				else{
					showLoading();
					int agentId = agents.get(position).getId();
					loadAgentInfo(agentId, userInfo.getUserId());
				}
			}
		}
	};
	
	/**
	 * Pager pages carry no position, so each ad image gets its own listener that holds its AdItem.
	 */
	private class AdClickListener implements View.OnClickListener{
		AdItem adItem = null;
		
		public AdClickListener(AdItem adItem){
			this.adItem = adItem;
		}
		
		@Override
		public void onClick(View v) {
			onAdClicked(adItem);
		}
	}
	
	/**
	 * Inflates the two page layouts without a parent and binds their buttons. It then returns the
	 * TableLayouts found inside them, not the inflated roots, as the pager pages, in order page
	 * one and then page two.
	 */
	private List<View> createCategoryPages(){
		List<View> views = new ArrayList<View>();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View page1 = inflater.inflate(R.layout.category_page1, null);
		View page2 = inflater.inflate(R.layout.category_page2, null);
		TableLayout table1 = (TableLayout)page1.findViewById(R.id.table1);
		TableLayout table2 = (TableLayout)page2.findViewById(R.id.table2);
		bindCategoryButtons(page1);
		bindFoodButtons(page2);
		views.add(table1);
		views.add(table2);
		return views;
	}
	
	/**
	 * Builds one pager page per ad, in list order; an empty list gives an empty pager. The image
	 * URL is the server host, then the ad's relative image path, then a size suffix from
	 * ImageSizeHelper. The image is decoded at screen size.
	 */
	private List<View> createAdViews(List<AdItem> adItems){
		List<View> views = new ArrayList<View>();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for(AdItem adItem : adItems){
			View adLayout = inflater.inflate(R.layout.ads_view_item, null);
			ImageView imageView = (ImageView)adLayout.findViewById(R.id.ivAds);
			imageLoader.displayImage("http://www.app-server.example" + adItem.getImageUrl() + ImageSizeHelper.getLargeImageSuffix(getActivity()), imageView, new ImageSize(AppContext.getScreenWidth(), AppContext.getScreenHeight()));
			imageView.setOnClickListener(new AdClickListener(adItem));
			views.add(adLayout);
		}
		return views;
	}
	
	/**
	 * Every build*Param method wraps its fields as {"Param":{...},"ClientInfo":"Android"}. Here
	 * UserId is always sent as 0. On a JSONException the stack trace is printed and the partly
	 * built object is still returned.
	 */
	private JSONObject buildCompanyParam(int companyId){
		JSONObject postData = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", 0);
            param.put("CompanyUID", companyId);
            postData.put("Param", param);
            postData.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postData;
	}
	
	/**
	 * Sends the tapped agent's id together with the viewing user's id, which the server needs to
	 * judge access and so return the status that handleAgentClick switches on.
	 */
	private JSONObject buildAgentParam(int agentId, int userId){
		JSONObject postData = new JSONObject();
		JSONObject param = new JSONObject();
		try {
            param.put("Id", agentId);
		    param.put("UserId", userId);
            postData.put("Param", param);
            postData.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postData;
	}
	
	/**
	 * Name picks the ad slot, and both callers pass Count 0. The finished body is written to the
	 * debug log before it is returned.
	 */
	private JSONObject buildAdParam(String name, int count){
		JSONObject postData = new JSONObject();
		JSONObject param = new JSONObject();
		try {
            param.put("Name", name);
            param.put("Count", count);
            postData.put("Param", param);
            postData.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("Home_page_top_ads==========>", postData.toString());
		return postData;
	}
	
	/**
	 * Wires the eight buttons on page one to categoryButtonListener, the only listener that trims
	 * labels.
	 */
	private void bindCategoryButtons(View catLayout){
		Button btnJiulei = (Button)catLayout.findViewById(R.id.btnJiulei);
		Button btnXiuxian = (Button)catLayout.findViewById(R.id.btnXiuxian);
		Button btnYinliao = (Button)catLayout.findViewById(R.id.btnYinliao);
		Button btnGuantou = (Button)catLayout.findViewById(R.id.btnGuantou);
		Button btnFangbian = (Button)catLayout.findViewById(R.id.btnFangbian);
		Button btnGanxian = (Button)catLayout.findViewById(R.id.btnGanxian);
		Button btnChatang = (Button)catLayout.findViewById(R.id.btnChatang);
		Button btnLiangyou = (Button)catLayout.findViewById(R.id.btnLiangyou);
		btnJiulei.setOnClickListener(categoryButtonListener);
		btnXiuxian.setOnClickListener(categoryButtonListener);
		btnYinliao.setOnClickListener(categoryButtonListener);
		btnGuantou.setOnClickListener(categoryButtonListener);
		btnFangbian.setOnClickListener(categoryButtonListener);
		btnGanxian.setOnClickListener(categoryButtonListener);
		btnChatang.setOnClickListener(categoryButtonListener);
		btnLiangyou.setOnClickListener(categoryButtonListener);
	}
	
	/**
	 * Sets the height to three eighths of the screen width. The division happens first, so the
	 * result is truncated: a width of 1080 gives 1080 / 8 = 135 and then 405. The cast requires
	 * the frame's parent to be a LinearLayout.
	 */
	private void setTopFrameHeight(FrameLayout frame){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame.getLayoutParams();
		params.height = displayHelper.getScreenWidth();
		params.height = params.height / 8 * 3;
		frame.setLayoutParams(params);
	}
	
	/**
	 * Makes the layout a square, with height equal to the screen width; for example, 1080 gives
	 * 1080.
	 */
	private void setMidLayoutHeight(LinearLayout layout){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		params.height = displayHelper.getScreenWidth(); // 1:1
		layout.setLayoutParams(params);
	}
	
	/**
	 * Dispatches on the status the server returned for the agent. Status 1 opens the agent screen
	 * with the agent id and the current user id. Status 2 shows agentLoadingDialog. Statuses 3 to
	 * 7 each show a different fixed long toast. Any other status does nothing.
	 */
	private void handleAgentClick(Agent agent, int agentId){
		switch(agent.getStatus()){
		case 1:
			Intent intent = new Intent(getActivity(), AgentInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Id", agentId);
			bundle.putInt("UserId", userInfo.getUserId());
			intent.putExtra("AgentInfo", bundle);
			startActivity(intent);
			break;
			
		case 2:
			agentLoadingDialog.show();
			break;
			
		case 3:
			showLongToast("您还没有登陆！");
			break;
			
		case 4:
			showLongToast("您正在查看高级会员的代理信息，七天后可看！");
			break;
			
		case 5:
			showLongToast("您没有权限查看该信息！");
			break;
			
		case 6:
			showLongToast("您正在查看普通会员的代理信息，三天后可看！");
			break;
			
		case 7:
			showLongToast("您当天可查看信息的条数已达到上线！");
			break;
		}
	}
	
	/**
	 * Type 0 treats value as a web address to load. Type 1 treats value as a numeric company id
	 * and fetches that company first; a non-numeric value makes Integer.valueOf throw
	 * NumberFormatException. Any other type is ignored.
	 */
	private void onAdClicked(AdItem adItem){
		if(adItem.getType() == 0){
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("webUrl", adItem.getValue());
			startActivity(intent);
		}
		else if(adItem.getType() == 1){
			// This loading indicator is hidden by both callbacks in loadCompanyInfo.
			showLoading();
			int companyId = Integer.valueOf(adItem.getValue()).intValue();
			loadCompanyInfo(companyId);
		}
	}
	
	/**
	 * On success, builds the same CompanyInfo bundle shape as a company row tap, so
	 * EnterpriseInfoActivity gets identical keys from both paths. Both callbacks return early when
	 * the fragment is no longer attached, because getActivity() is then null.
	 */
	private void loadCompanyInfo(int companyId){
		String url = "http://www.app-server.example/Ashx/IWebService.ashx?method=CompanyInfo";
		HttpClient.getInstance().post(url, buildCompanyParam(companyId), new HttpClient.ResponseCallback() {
			
			@Override
			public void onSuccess(final JSONObject result) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideLoading();
						Intent intent = new Intent(getActivity(), EnterpriseInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("CompanyName", Company.parse(result).getName());
						bundle.putInt("UserId", Company.parse(result).getUserId());
						bundle.putString("CompanyDesc", Company.parse(result).getDescription());
						intent.putExtra("CompanyInfo", bundle);
						startActivity(intent);
					}
				});
			}
			
			@Override
			public void onFailure(final String error) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideLoading();
						showShortToast(error);
					}
				});
			}
		});
	}
	
	/**
	 * agentId is final so the UI-thread Runnable can pass it on to handleAgentClick. Both
	 * callbacks hide the loading indicator shown by the row click listener.
	 */
	private void loadAgentInfo(final int agentId, int userId){
		String url = "https://www.app-server.example/Ashx/IWebService.ashx?method=AgentInfo";
		HttpClient.getInstance().post(url, buildAgentParam(agentId, userId), new HttpClient.ResponseCallback() {
			
			@Override
			public void onSuccess(final JSONObject result) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideLoading();
						Agent agent = Agent.parse(result);
						handleAgentClick(agent, agentId);
					}
				});
			}
			
			@Override
			public void onFailure(final String error) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideLoading();
						showShortToast(error);
					}
				});
			}
		});
	}
	
	/**
	 * Wires the six buttons on page two to foodCategoryListener.
	 */
	private void bindFoodButtons(View catLayout){
		Button btnNaidou = (Button)catLayout.findViewById(R.id.btnNaidou);
		Button btnShuiguo = (Button)catLayout.findViewById(R.id.btnShuiguo);
		Button btnChongtiao = (Button)catLayout.findViewById(R.id.btnChongtiao);
		Button btnDiwen = (Button)catLayout.findViewById(R.id.btnDiwen);
		Button btnShuichan = (Button)catLayout.findViewById(R.id.btnShuichan);
		Button btnBaojian = (Button)catLayout.findViewById(R.id.btnBaojian);
		btnNaidou.setOnClickListener(foodCategoryListener);
		btnShuiguo.setOnClickListener(foodCategoryListener);
		btnChongtiao.setOnClickListener(foodCategoryListener);
		btnDiwen.setOnClickListener(foodCategoryListener);
		btnShuichan.setOnClickListener(foodCategoryListener);
		btnBaojian.setOnClickListener(foodCategoryListener);
	}

	/**
	 * Sets the height to the screen width divided by 1.8, cast to int; a width of 1080 gives 600.
	 */
	private void setMidFrameHeight(FrameLayout frame){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame.getLayoutParams();
		params.height = (int) ((double)displayHelper.getScreenWidth() / 1.8); // 1.8:1
		frame.setLayoutParams(params);
	}
	
	/**
	 * Creates a new adapter on each call rather than updating the old one.
	 */
	private void setGridAds(List<AdItem> adItems){
		adGridAdapter = new AdGridAdapter(getActivity(), adItems);
		midAdsGrid.setAdapter(adGridAdapter);
	}
	
	/**
	 * Sends the id as a String, like categoryButtonListener, so InvestmentActivity gets the same
	 * extras from both pages.
	 */
	private void openCategory(String catName){
		Intent intent = new Intent(getActivity(), InvestmentActivity.class);
		intent.putExtra("categoryType", "" + Category.getIdByName(categories, catName));
		intent.putExtra("categoryName", catName);
		startActivity(intent);
	}
	
	/**
	 * Replaces the pager adapter and rebinds the indicator to it, so the dots match the new page
	 * count.
	 */
	private void setAdsPager(List<AdItem> adItems){
		adsAdapter = new AdsViewPagerAdapter(createAdViews(adItems));
		adsPager.setAdapter(adsAdapter);
		adsIndicator.setViewPager(adsPager);
		adsIndicator.setFillColor(Color.parseColor("#C71B13"));
	}
	
	/**
	 * The pages are built here, but their buttons read categories only when tapped, so the lookup
	 * uses whatever list initData loaded.
	 */
	private void setupCategoryPager(){
		categoryAdapter = new CategoryViewPagerAdapter(createCategoryPages());
		categoryPager.setAdapter(categoryAdapter);
		categoryIndicator.setViewPager(categoryPager);
		categoryIndicator.setFillColor(Color.parseColor("#C71B13"));
	}
	
	/**
	 * Requests the first page of 20 companies with every filter left empty.
	 */
	private JSONObject buildCompanyListParam() {
		JSONObject postData = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("WorkMode", "");
            param.put("CompanyAddress", "");
            param.put("Type", "");
            param.put("Keywords", "");
            param.put("Page", 1);
            param.put("Size", 20);
            postData.put("Param", param);
            postData.put("ClientInfo", "Android");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return postData;
    }
	
	/**
	 * First link in the loading chain. Both the success and failure paths go on to loadMiddleAds,
	 * so the middle ads always load after the top-ad request ends.
	 */
	private void loadTopAds(){
		String url = "http://www.app-server.example/Ashx/IWebService.ashx?method=ImgAdList";
		HttpClient.getInstance().post(
				url, buildAdParam("Phone_Home_Top", 0), new HttpClient.ResponseCallback() {
					
					@Override
					public void onSuccess(final JSONObject result) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setAdsPager(AdItem.parseList(result));
								loadMiddleAds();
							}
						});
					}
					
					@Override
					public void onFailure(final String error) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showShortToast(error);
								loadMiddleAds();
							}
						});
					}
				});
	}
	
	/**
	 * Second link in the chain. Whether the ad request succeeds or fails, the company list loads
	 * next.
	 */
	private void loadMiddleAds(){
		
		String url = "http://www.app-server.example/Ashx/IWebService.ashx?method=ImgAdList";
		HttpClient.getInstance().post(
				url, buildAdParam("Phone_Home_Middle", 0), new HttpClient.ResponseCallback() {
					
					@Override
					public void onSuccess(final JSONObject result) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The response is parsed twice: once into adItems for click
								// lookups and once for the grid adapter. Both come from the same
								// result, so their order matches.
								adItems = AdItem.parseList(result);
								setGridAds(AdItem.parseList(result));
								loadRecommendCompanies();
							}
						});
					}
					
					@Override
					public void onFailure(final String error) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showShortToast(error);
								loadRecommendCompanies();
							}
						});
					}
				});
	}
	
	/**
	 * Last link in the chain, and also the target of pull-to-refresh through
	 * loadRecommendCompanies.
	 */
	private void loadCompanyList(){
		String url = "http://www.app-server.example/Ashx/IWebService.ashx?method=CompanyList";
		HttpClient.getInstance().post(url, buildCompanyListParam(), new HttpClient.ResponseCallback() {

			@Override
			public void onSuccess(final JSONObject result) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(refreshing){
							companies = Company.parseList(result);
							companyAdapter = new CompanyAdapter(getActivity(), companies);
							companyAdapter.setCompact(true);
							recommendList.setAdapter(companyAdapter);
						}
						else{
							companies.clear();
							companies = Company.parseList(result);
							companyAdapter.notifyDataSetChanged();
						}
						// Whichever branch ran, the list is enabled again, its height is adjusted
						// through ImageSizeHelper after the data change, and the refresh spinner
						// and progress bar are cleared.
						recommendList.setEnabled(true);
						ImageSizeHelper.adjustListHeight(recommendList);
						refreshLayout.onRefreshComplete();
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
			}

			@Override
			public void onFailure(final String error) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Stops the progress bar and the pull-to-refresh spinner even on failure,
						// so the screen is not left loading.
						progressBar.setVisibility(View.INVISIBLE);
						refreshLayout.onRefreshComplete();
						showShortToast(error);
					}
				});
			}
		});
	}
	
	/**
	 * Reloads userInfo on each call so agent taps use the current user. Sets the title and mode 1
	 * before the request, so rows are treated as companies once loaded.
	 */
	private void loadRecommendCompanies(){
		userInfo = UserInfo.load(getActivity());
		titleText.setText("精选企业");
		listMode = 1;
		loadCompanyList();
	}

	/**
	 * displayHelper is created before the three height setters that read the screen width from it.
	 */
	@Override
	protected void initView() {
		super.initView();
		refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.pullScrollView);
		adsPager = (AutoScrollViewPager) rootView.findViewById(R.id.adsViewPager);
		categoryPager = (ViewPager) rootView.findViewById(R.id.categoryViewPager);
		// The pager advances every 5000 ms. The duration factor of 5.0 slows each page-change
		// animation.
		adsPager.setInterval(5000);
		adsPager.setAutoScrollDurationFactor(5.0);
		adsPager.startAutoScroll();
		adsIndicator = (CirclePageIndicator) rootView.findViewById(R.id.adsIndicator);
		categoryIndicator = (CirclePageIndicator) rootView.findViewById(R.id.categoryIndicator);
		menuButton = (ImageView) rootView.findViewById(R.id.ivPopMenu);
		searchButton = (ImageView) rootView.findViewById(R.id.ivSearch);
		titleText = (TextView) rootView.findViewById(R.id.tvListTitle);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		midAdsGrid = (GridView) rootView.findViewById(R.id.gridMidAds);
		// A transparent ColorDrawable removes the visible highlight when a grid cell is pressed.
		midAdsGrid.setSelector(new ColorDrawable(0)); // set no selector
		displayHelper = new DisplayHelper(getActivity());
		topFrame = (FrameLayout) rootView.findViewById(R.id.frame);
		setTopFrameHeight(topFrame);
		midAdsFrame = (FrameLayout) rootView.findViewById(R.id.frameMidAds);
		setMidFrameHeight(midAdsFrame);
		midAdsLayout = (LinearLayout) rootView.findViewById(R.id.linearMidAds);
		setMidLayoutHeight(midAdsLayout);
		recommendList = (ListView) rootView.findViewById(R.id.recommentListView);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		refreshLayout.setOnRefreshListener(refreshListener);
		recommendList.setOnItemClickListener(companyItemClickListener);
		searchButton.setOnClickListener(topBarClickListener);
		menuButton.setOnClickListener(topBarClickListener);
		midAdsGrid.setOnItemClickListener(adGridClickListener);
	}

	/**
	 * Creates the popup menu, loads categories from the local database, builds the category pager,
	 * starts with empty lists and then begins the network chain with loadTopAds. The false
	 * argument is passed through to LocationService's update check.
	 */
	@Override
	protected void initData() {
		super.initData();
		popupMenu = new PopupMenu(getActivity());
		categoryDatabase = new CategoryDatabase(getActivity());
		categories = categoryDatabase.getCategories();
		setupCategoryPager();
		agents = new ArrayList<Agent>();
		companies = new ArrayList<Company>();
		LocationService.getInstance().checkUpdate(getActivity(), false);
		loadTopAds();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		agentLoadingDialog = new LoadingDialog2(getActivity(), R.style.loading_dialog);
	}

	/**
	 * initView must run first because initData and initListener both use the views it finds.
	 * Listeners are attached after initData has created popupMenu.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		this.inflater = inflater;
		initView();
		initData();
		initListener();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Makes the top frame focusable in touch mode before asking for focus, because in touch mode
	 * requestFocus does nothing for a view that is not. This runs on every resume.
	 */
	@Override
    public void onResume() {
        super.onResume();
        topFrame.setFocusable(true);  
        topFrame.setFocusableInTouchMode(true);  
        topFrame.requestFocus();  
    }
}
