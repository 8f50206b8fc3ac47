/*
 * Shows a paged, pull-to-refresh list of agents that can be filtered by a category picked in the
 * sliding menu, by an area picked in a popup, and by a time-range tab. Each filter change, refresh
 * or page load builds a JSON body of the form {"Param":{...},"ClientInfo":"Android"} and posts it
 * through HttpClient; most callbacks return early if the fragment is detached and otherwise apply
 * results on the UI thread. The fields selectedCategory, selectedArea, timeType, page and
 * retryPending are shared by all these paths and decide which page is requested next. Tapping an
 * agent fetches its info, and the returned status decides between opening AgentInfoActivity,
 * showing a toast or dialog, or charging gold before opening it.
 */
package com.ralrovel.spzs.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovel.spzs.AppContext;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.AgentInfoActivity;
import com.ralrovel.spzs.activity.LoginActivity;
import com.ralrovel.spzs.adapter.AgentListAdapter;
import com.ralrovel.spzs.db.CategoryDatabase;
import com.ralrovel.spzs.model.Agent;
import com.ralrovel.spzs.model.Category;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.DeviceUtils;
import com.ralrovel.spzs.util.ImageSizeHelper;
import com.ralrovel.spzs.view.AreaPopupWindow;
import com.ralrovel.spzs.view.ChargeDialog;
import com.ralrovel.spzs.view.LoadingDialog2;
import com.ralrovel.spzs.view.PromptDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理页面
 */
public class AgentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View rootView = null;
	private ImageView slidingMenuButton = null;
	private LayoutInflater layoutInflater = null;
	
	private SlidingMenu slidingMenu = null;
	
	private TextView dayTab = null; 
	
	private TextView weekTab = null;
	
	private TextView halfMonthTab = null;
	
	private TextView monthTab = null;
	
	private TextView allTimeTab = null;
	
	private LinearLayout areaLayout = null;
	
	private ListView categoryListView = null;
	
	private PullToRefreshListView agentListView = null;
	
	private List<Agent> agentList = null;
	
	private ArrayAdapter<String> categoryAdapter = null;
	
	private AgentListAdapter agentAdapter = null;
	
	private CategoryDatabase categoryDatabase = null;
	
	/**
	 * Last requested page, 1-based; pull-up either reuses it for a retry or increments it before
	 * the request is sent.
	 */
	private int page = 1;
	
	private String selectedCategory = "";
	
	private String selectedArea = "";
	
	/**
	 * 查看时间类型
	 */
	private int timeType = 0;
	
	/**
	 * Stays true until a list request succeeds; after that, onHiddenChanged no longer reloads the
	 * default list when the fragment is shown again.
	 */
	private boolean needsReload = true;
	
	/**
	 * Agent chosen by the last item click; chargeAgent sends it as MsgID and passes it to
	 * AgentInfoActivity.
	 */
	private int agentId;
	
	private UserInfo userInfo = null;
	
	/**
	 * 地区弹窗选项
	 */
	private AreaPopupWindow areaPopup = null;
	
	private LoadingDialog2 agentLoadingDialog = null;
	
	/**
	 * 充值提示框
	 */
	private ChargeDialog chargeDialog = null;
	
	/**
	 * 提示框
	 */
	private PromptDialog promptDialog = null;
	
	/**
	 * Set when a page request fails for a page beyond 1 or while the list is empty, so the next
	 * pull-up asks for the same page again instead of the next one.
	 */
	private boolean retryPending = false;
	
	/**
	 * 应用环境
	 */
	private AppContext appContext = null;
	
	/**
	 * 侧滑菜单项点击监听器
	 */
	private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Closes the menu, then reloads page 1 for the tapped category name, mapped to its id
			// through the stored categories; this request sends time type 0 and the current area.
			slidingMenu.showContent();
			
			TextView categoryView = (TextView) view.findViewById(R.id.tvSlidingCategoty);
			selectedCategory = categoryView.getText().toString();
			
			showLoading();
			requestAgentList(String.valueOf(Category.getIdByName(categoryDatabase.getCategories(), selectedCategory)), 
					selectedArea, 0, 1);
		}
		
	};
	
	/**
	 * 侧滑菜单按钮点击监听器
	 */
	private View.OnClickListener slidingMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.ivSlidingMenu:
				if (!slidingMenu.isMenuShowing()) {
					slidingMenu.showMenu();
				}
				break;
			}
			
		}
		
	};
	
	/**
	 * 选择查看时间监听器
	 */
	private View.OnClickListener timeFilterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tabs map to time types 1 = day, 2 = week, 3 = half month, 4 = month and 0 = all
			// time; the area row only opens the popup.
			switch (view.getId()) {
			case R.id.tvInday:
				timeType = 1;
				slidingMenu.showContent();
				break;
				
			case R.id.tvInWeek:
				timeType = 2;
				slidingMenu.showContent();
				break;
				
			case R.id.tvInHalfMonth:
				timeType = 3;
				slidingMenu.showContent();
				break;
				
			case R.id.tvInMonth:
				timeType = 4;
				slidingMenu.showContent();
				break;
				
			case R.id.tvAllTime:
				timeType = 0;
				slidingMenu.showContent();
				break;
				
			case R.id.linearArea:
				if (!areaPopup.isShowing()) {
					areaPopup.showAtLocation(areaLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			}
			
			// Skipped while the area popup is open, so tapping the area row sends no request; the
			// popup's dismiss listener reloads instead. An empty selectedCategory is sent as an
			// empty AgentType.
			if (!areaPopup.isShowing()) {
				if (selectedCategory.equals("")) {
					showLoading();
					requestAgentList("", selectedArea, timeType, 1);
				} else {
					showLoading();
					requestAgentList(String.valueOf(Category.getIdByName(categoryDatabase.getCategories(), selectedCategory)), 
							selectedArea, timeType, 1);
				}
			}
		}
		
	};
	
	/**
	 * 刷新监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (selectedCategory.equals("")) {
				requestAgentList("", selectedArea, timeType, 1);
			} else {
				requestAgentList(String.valueOf(Category.getIdByName(categoryDatabase.getCategories(), selectedCategory)), 
						selectedArea, timeType, 1);
			}
		}

		// Example: pages 1 and 2 are shown, so page is 2; pull-up requests ++page = 3; if that
		// fails, onFailure sets retryPending and page = 3, and the next pull-up requests 3 again
		// rather than 4.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (selectedCategory.equals("")) {
				if (retryPending) {
					requestAgentList("", selectedArea, timeType, page);
				} else {
					requestAgentList("", selectedArea, timeType, ++page);
				}
			} else {
				if (retryPending) {
					requestAgentList(String.valueOf(Category.getIdByName(categoryDatabase.getCategories(), selectedCategory)), 
							selectedArea, timeType, page);
				} else {
					requestAgentList(String.valueOf(Category.getIdByName(categoryDatabase.getCategories(), selectedCategory)), 
							selectedArea, timeType, ++page);
				}
			}
		}
		
	};
	
	/**
	 * 创建代理信息请求参数
	 * 
	 * @param id 代理Id
	 * @param userId 用户Id
	 * 
	 * @return JSONObject JSON对象
	 */
	private JSONObject buildAgentInfoParams(int id, int userId) {
		
		JSONObject jsonPost = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("Id", id);
			param.put("UserId", userId);
			param.put("Imei", DeviceUtils.getImei(getContext()));
			
			jsonPost.put("Param", param);
			jsonPost.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonPost;
	}

	/**
	 * 加载默认代理列表
	 */
	private void loadDefaultList() {
		requestAgentList("", "", 0, 1);
	}
	
	/**
	 * 扣费
	 * 
	 * @param goldNum 扣除的金币数
	 */
	private void chargeAgent(int goldNum) {
		// Charges the user goldNum for the agent stored in agentId; on success it opens the same
		// detail screen as status 1, and on failure it shows the server message or the
		// deduction_failed string when the message is empty.
		JSONObject jsonPost = new JSONObject();
		JSONObject param = new JSONObject();
		
		try {
			param.put("UserId", userInfo.getUserId());
			param.put("MsgID", agentId);
			param.put("GoldNum", goldNum);
			
			jsonPost.put("Param", param);
			jsonPost.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpClient.getInstance().post("http://www.agent-platform.example/Ashx/IWebService.ashx?method=AgentCharging", jsonPost, 
				new HttpClient.ResponseCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				hideLoading();
				
				Intent intent = new Intent(getActivity(), AgentInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Id", agentId);
				bundle.putInt("UserId", userInfo.getUserId());
				intent.putExtra("AgentInfo", bundle);
				startActivity(intent);
			}

			@Override
			public void onFailure(final String message) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoading();
						
						if (TextUtils.isEmpty(message)) {
							showShortToast(getString(R.string.deduction_failed));
						} else {
							showShortToast(message);
						}
					}
					
				});
			}
			
		});
		
	}
	
	/**
	 * 根据请求页更新代理列表数据
	 * 
	 * @param page 请求页
	 * @param data 响应数据
	 */
	private void updateAgentList(int page, JSONObject data) {
		// Page 1 replaces the whole list with a new adapter and resets the page field (shadowed by
		// the parameter) to 1; any later page is appended and the existing adapter notified, or
		// one is created if none exists yet.
		if (page == 1) {
			agentList.clear();
			agentList.addAll(Agent.parseList(data));
			agentAdapter = new AgentListAdapter(layoutInflater, agentList);
			agentListView.setAdapter(agentAdapter);
			// Every branch calls onRefreshComplete so the pull indicator stops after data arrives.
			agentListView.onRefreshComplete();
			this.page = 1;
		} else {
			agentList.addAll(Agent.parseList(data));
			if (agentAdapter == null) {
				agentAdapter = new AgentListAdapter(layoutInflater, agentList);
				agentListView.setAdapter(agentAdapter);
				agentListView.onRefreshComplete();
			} else {
				agentAdapter.notifyDataSetChanged();
				agentListView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * 处理点击代理之后的事务
	 * 
	 * @param agent 点击的代理对象 
	 * @param id 请求数据的参数
	 */
	private void handleAgentClick(Agent agent, int id) {
		// Status codes from the agent info response: 1 opens the detail screen, 2 shows the
		// loading dialog, 3 to 7 show toasts (not logged in, premium agents visible after seven
		// days, no permission, ordinary agents visible after three days, daily view limit
		// reached), 8 offers the charge dialog, 9 shows the prompt dialog.
		switch (agent.getStatus()) {
		case 1:		
			Intent intent = new Intent(getActivity(), AgentInfoActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen reads Id and UserId from a Bundle stored under the "AgentInfo"
			// extra; chargeAgent builds the same bundle.
			bundle.putInt("Id", id);
			bundle.putInt("UserId", userInfo.getUserId());
			intent.putExtra("AgentInfo", bundle);
			startActivity(intent);
			break;
		case 2:
			agentLoadingDialog.show();
			break;
		case 3:
			showLongToast("您还没有登录！");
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
			showLongToast("您当天可查看信息的条数已达到上限！");
			break;
		case 8:				
			chargeDialog.show();			
			break;
		case 9:			
			promptDialog.show();			
		default:
			break;
		}
	}
	
	/**
	 * 请求代理列表
	 * 
	 * @param agentType 代理类型
	 * @param agentArea 代理地区
	 * @param timeType 查看时间类型
	 * @param pageNumber 页数
	 */
	private void requestAgentList(String agentType, 
			String agentArea, int timeType, final int pageNumber) {
		
		HttpClient.getInstance().post("http://www.agent-platform.example/Ashx/IWebService.ashx?method=AgentList", buildAgentListParams(agentType, agentArea, timeType, pageNumber),
				new HttpClient.ResponseCallback() {
			
			@Override
			public void onSuccess(final JSONObject data) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A success clears both flags: the default list will not be reloaded on
						// show, and the next pull-up moves on to a new page.
						needsReload = false;
						retryPending = false;
						
						updateAgentList(pageNumber, data);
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
						// Stops the pull indicator even though no data changed, then reports the
						// server message.
						agentListView.onRefreshComplete();
						
						hideLoading();
						showShortToast(message);
						
						// A failed page 1 on a non-empty list keeps the old rows and sets no
						// retry; a failed later page, or any failure on an empty list, marks that
						// page to be requested again.
						if (pageNumber > 1 || agentList.isEmpty()) {
							retryPending = true;
							page = pageNumber;
						}
					}
					
				});
				
			}
		});
		
	}
	
	/**
	 * 构建代理列表的请求参数
	 * 
	 * @param agentType 代理类型
	 * @param agentArea 代理地区
	 * @param timeType 查看时间类型
	 * @param page 页数
	 * 
	 * @return JSONObject 
	 */
	private JSONObject buildAgentListParams(String agentType, 
			String agentArea, int timeType, int page) {
		
		JSONObject jsonPost = new JSONObject();
		JSONObject param = new JSONObject();
		
		try {
			param.put("AgentType", agentType);
			param.put("AgentArea", agentArea);
			param.put("TimeType", timeType);
			param.put("Page", page);
			// Each page asks for 10 agents.
			param.put("Size", 10);
			
			jsonPost.put("Param", param);
			jsonPost.put("ClientInfo", "Android");
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the partly filled object is still
			// returned and posted.
			e.printStackTrace();
		}
		
		
		return jsonPost;
	}
	
	/**
	 * 请求代理信息
	 * 
	 * @param agentId 代理id
	 * @param userId 用户id
	 */
	private void requestAgentInfo(final int agentId, final int userId) {
		HttpClient.getInstance().post("https://www.agent-platform.example/Ashx/IWebService.ashx?method=AgentInfo", 
				buildAgentInfoParams(agentId, userId),
				new HttpClient.ResponseCallback() {
			
			@Override
			public void onSuccess(final JSONObject data) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoading();
						
						// The parsed status drives the next step in handleAgentClick; agentId is
						// the value captured from this call.
						Agent agent = Agent.parse(data);
						handleAgentClick(agent, agentId);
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
					}
					
				});
			}
			
		});
	}
	
	/**
	 * 初始化侧滑菜单列表
	 */
	private void initCategoryList() {
		categoryListView = (ListView) rootView.findViewById(R.id.categoryListView);
		
		String[] categoryArray = getResources().getStringArray(R.array.category);
		// Rows use sliding_category_item, whose tvSlidingCategoty text is what
		// categoryClickListener reads back as the category name.
		categoryAdapter = new ArrayAdapter<String>(getActivity(), 
				R.layout.sliding_category_item, R.id.tvSlidingCategoty, categoryArray);
		categoryListView.setAdapter(categoryAdapter);
		
		ImageSizeHelper.adjustListHeight(categoryListView);
		
		categoryListView.setOnItemClickListener(categoryClickListener);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		slidingMenuButton = (ImageView) rootView.findViewById(R.id.ivSlidingMenu);
		slidingMenu = (SlidingMenu) rootView.findViewById(R.id.slidingmenulayout);
		agentListView = (PullToRefreshListView) rootView.findViewById(R.id.agentListView);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page or
		// retries.
		agentListView.setMode(PullToRefreshBase.Mode.BOTH);
		initPullLabels(agentListView);
		
		dayTab = (TextView) rootView.findViewById(R.id.tvInday);
		weekTab = (TextView) rootView.findViewById(R.id.tvInWeek);
		halfMonthTab = (TextView) rootView.findViewById(R.id.tvInHalfMonth);
		monthTab = (TextView) rootView.findViewById(R.id.tvInMonth);
		allTimeTab = (TextView) rootView.findViewById(R.id.tvAllTime);
		areaLayout = (LinearLayout) rootView.findViewById(R.id.linearArea);
		
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		
		slidingMenuButton.setOnClickListener(slidingMenuClickListener);
		agentListView.setOnRefreshListener(refreshListener);
		agentListView.setOnItemClickListener(this);
		
		dayTab.setOnClickListener(timeFilterClickListener);
		weekTab.setOnClickListener(timeFilterClickListener);
		halfMonthTab.setOnClickListener(timeFilterClickListener);
		monthTab.setOnClickListener(timeFilterClickListener);
		allTimeTab.setOnClickListener(timeFilterClickListener);
		areaLayout.setOnClickListener(timeFilterClickListener);
		
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		appContext = (AppContext) getActivity().getApplicationContext();
		
		categoryDatabase = new CategoryDatabase(getActivity());
		userInfo = UserInfo.load(getActivity());
		
		agentList = new ArrayList<Agent>();
		
		// The selection callback only stores the area; the list is reloaded when the popup is
		// dismissed.
		areaPopup = new AreaPopupWindow(getActivity(), new AreaPopupWindow.OnAreaSelectedListener() {

			@Override
			public void onAreaSelected(String area) {
				selectedArea = area;
			}
			
		});
		areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// A reload happens only if an area has been chosen, using page 1 with the current
				// category and time type; the popup text and level are then cleared so the next
				// opening starts at the first level, while selectedArea keeps its value for later
				// requests.
				if (!selectedArea.equals("")) {
					if (selectedCategory.equals("")) {
						showLoading();
						requestAgentList("", selectedArea, timeType, 1);
					} else {
						showLoading();
						requestAgentList(String.valueOf(Category.getIdByName(categoryDatabase.getCategories(), 
								selectedCategory)), selectedArea, timeType, 1);
					}
				}
				
				slidingMenu.showContent();
				
				// 清空已选地区并恢复到第一级选择
				areaPopup.areaText.delete(0, areaPopup.areaText.length());
				areaPopup.reset();
				areaPopup.level = 1;
			}
		});
		
		chargeDialog = new ChargeDialog(getActivity(), R.style.loading_dialog, userInfo);
		chargeDialog.setChargeListener(new ChargeDialog.ChargeListener() {

			@Override
			public void onCharge(int goldNum) {
				// The dialog is dismissed before chargeAgent posts the charge for the gold amount
				// picked in it.
				chargeDialog.dismiss();
				chargeAgent(goldNum);
			}
			
		});
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These two dialogs are built here, before onCreateView, so they already exist when
		// handleAgentClick shows them.
		agentLoadingDialog = new LoadingDialog2(getActivity(), R.style.loading_dialog);
		promptDialog = new PromptDialog(getActivity(), R.style.loading_dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_agent, container, false);
		this.layoutInflater = inflater;
		
		// Order matters: views are found before listeners attach to them, and initData creates
		// areaPopup and the dialogs the listeners use before any click can reach them.
		initView();
		initListener();
		initData();
		initCategoryList();
		
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible, the unfiltered first page is loaded only while no list request has
		// yet succeeded.
		if (!hidden) {
			if (!needsReload) {
				return;
			}
			showLoading();
			loadDefaultList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Either login source is accepted; userInfo is then reloaded so the request carries the
		// current user id.
		if (LoginManager.getInstance().isLogin() || userInfo.isLogin()) {
			userInfo = UserInfo.load(getActivity());
			showLoading();
			// position counts the header row the pull-to-refresh list keeps at position 0, so
			// position - 1 indexes agentList.
			agentId = agentList.get(position - 1).getId();
			requestAgentInfo(agentId, userInfo.getUserId());
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
		
	}
}
