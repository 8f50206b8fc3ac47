/*
 * Main tabbed screen: a radio-button bar switches among five fragments declared in the layout, and
 * a More button toggles a full-screen popup of shortcuts that start other activities. onCreate
 * finds the views, binds listeners, then loads the user profile, shows the home tab, builds the
 * popup and shows a guide dialog on first start. The user type decides whether the project or the
 * agent tab is shown and which label the popup's agent-or-project shortcut gets, and that label
 * later decides the Type extra. onResume reloads the profile, refreshes the tabs after login while
 * needRefresh is set, and can restart the push service.
 */
package com.ralrovel.spzs.activity.index;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.PushService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.AboutUsActivity;
import com.ralrovel.spzs.activity.AdServiceActivity;
import com.ralrovel.spzs.activity.AgentOrProjectActivity;
import com.ralrovel.spzs.activity.DealersLibraryActivity;
import com.ralrovel.spzs.activity.EasyNavigateActivity;
import com.ralrovel.spzs.activity.EnterpriseLibraryActivity;
import com.ralrovel.spzs.activity.ProductLibraryActivity;
import com.ralrovel.spzs.activity.SetupActivity;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.ExitHandler;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.view.GuideDialog2;

import java.util.HashMap;
import java.util.Map;

public class FragmentTabs extends FragmentActivity{
	/**
	 * 下次恢复页面时是否需要刷新页面
	 */
	public static boolean needRefresh = true;

	private GuideDialog2 guideDialog = null;
	private RadioGroup radioGroup = null;
	private RadioButton moreButton = null;
	private RadioButton homeButton = null;
	private RadioButton projectButton = null;
	private RadioButton agentButton = null;
	private Fragment homeFragment = null;
	private Fragment projectFragment = null;
	private Fragment agentFragment = null;
	private Fragment newsFragment = null;
	private Fragment mineFragment = null;

	private ImageView setupButton = null;
	private ImageView agentOrProjectIcon = null;
	private TextView agentOrProjectText = null;
	private FragmentManager fragmentManager = null;
	private PopupWindow morePopup = null;
	private ExitHandler exitHandler = null;
	private Intent intent = null;
	private UserInfo userInfo = null;

	/**
	 * Shared by the More radio button and every icon in the popup; each popup action dismisses the
	 * popup first, then starts its activity through the reused intent field.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rbMore:
				toggleMorePopup();
				break;
			case R.id.ivDismiss:
				morePopup.dismiss();
				break;
			case R.id.ivAgentOrProject:
				morePopup.dismiss();
				intent = new Intent(FragmentTabs.this, AgentOrProjectActivity.class);
				// The label comes from updateAgentOrProjectText: category 1 users get "找代理" and so
				// Type 1, other categories get "找项目" and so Type 2. If the label was never set
				// because the user type was -1, no Type extra is added.
				if("找项目".equals(agentOrProjectText.getText().toString())){
					intent.putExtra("Type", 2);
				} else if("找代理".equals(agentOrProjectText.getText().toString())){
					intent.putExtra("Type", 1);
				}
				startActivity(intent);
				break;
			case R.id.ivProducts:
				morePopup.dismiss();
				intent = new Intent(FragmentTabs.this, ProductLibraryActivity.class);
				startActivity(intent);
				break;
			case R.id.ivMerchants:
				morePopup.dismiss();
				intent = new Intent(FragmentTabs.this, EnterpriseLibraryActivity.class);
				startActivity(intent);
				break;
			case R.id.ivSellers:
				morePopup.dismiss();
				intent = new Intent(FragmentTabs.this, DealersLibraryActivity.class);
				startActivity(intent);
				break;
			case R.id.ivTjh:
				morePopup.dismiss();
				intent = new Intent(FragmentTabs.this, EasyNavigateActivity.class);
				intent.putExtra("type",1);
				startActivity(intent);
				break;
			case R.id.ivSetup:
				morePopup.dismiss();
				intent = new Intent(FragmentTabs.this, SetupActivity.class);
				startActivity(intent);
				break;
			case R.id.ivAdsServer:
				morePopup.dismiss();
				intent = new Intent(FragmentTabs.this, AdServiceActivity.class);
				startActivity(intent);
				break;
			case R.id.ivAboutUs:
				morePopup.dismiss();
				intent = new Intent(FragmentTabs.this, AboutUsActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The More button sits in the same RadioGroup but only toggles the popup through
			// clickListener, and the fragment map has no entry for it, so its check change must
			// not swap fragments.
			if (checkedId != R.id.rbMore){
				switchFragment(buildFragmentMap(), checkedId);
			}
		}
	};

	private void initViews(){
		fragmentManager = this.getSupportFragmentManager();
		radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
		moreButton = (RadioButton) this.findViewById(R.id.rbMore);
		homeButton = (RadioButton) this.findViewById(R.id.rbHome);
		projectButton = (RadioButton) this.findViewById(R.id.rbProject);
		agentButton = (RadioButton) this.findViewById(R.id.rbAgent);
		// The five fragments are static ones in the fragment_tabs layout, looked up once by
		// container id; switchFragment afterwards only hides and shows them.
		homeFragment = fragmentManager.findFragmentById(R.id.homeFragment);
		projectFragment = fragmentManager.findFragmentById(R.id.projectFragment);
		agentFragment = fragmentManager.findFragmentById(R.id.agentFragment);
		newsFragment = fragmentManager.findFragmentById(R.id.newsFragment);
		mineFragment = fragmentManager.findFragmentById(R.id.mineFragment);
	}

	/**
	 * A user type of -1 leaves both tabs as they are; category 1 shows the project tab and hides
	 * the agent tab, and any other category does the reverse.
	 */
	private void updateTabVisibility(int userType){
		if(userType != -1 && UserInfo.getUserCategory(userType) == 1) {
			projectButton.setVisibility(View.VISIBLE);
			agentButton.setVisibility(View.GONE);
		} else if(userType != -1 && UserInfo.getUserCategory(userType) != 1) {
			projectButton.setVisibility(View.GONE);
			agentButton.setVisibility(View.VISIBLE);
		}
	}

	private void bindMorePopup(View view){
		ImageView merchantsIcon = (ImageView) view.findViewById(R.id.ivMerchants);
		ImageView productsIcon = (ImageView) view.findViewById(R.id.ivProducts);
		ImageView sellersIcon = (ImageView) view.findViewById(R.id.ivSellers);
		ImageView adsServerIcon = (ImageView) view.findViewById(R.id.ivAdsServer);
		ImageView aboutUsIcon = (ImageView) view.findViewById(R.id.ivAboutUs);
		agentOrProjectIcon = (ImageView) view.findViewById(R.id.ivAgentOrProject);
		setupButton = (ImageView) view.findViewById(R.id.ivSetup);
		agentOrProjectText = (TextView) view.findViewById(R.id.tvAgentOrProject);
		ImageView dismissIcon = (ImageView) view.findViewById(R.id.ivDismiss);
		ImageView tjhIcon=(ImageView) view.findViewById(R.id.ivTjh);
		merchantsIcon.setOnClickListener(clickListener);
		productsIcon.setOnClickListener(clickListener);
		sellersIcon.setOnClickListener(clickListener);
		setupButton.setOnClickListener(clickListener);
		adsServerIcon.setOnClickListener(clickListener);
		aboutUsIcon.setOnClickListener(clickListener);
		agentOrProjectIcon.setOnClickListener(clickListener);
		dismissIcon.setOnClickListener(clickListener);
		tjhIcon.setOnClickListener(clickListener);
		// Reads userInfo, so the profile must be loaded first, which setupContent does before
		// calling createMorePopup.
		updateAgentOrProjectText(userInfo.getUserType());
	}

	/**
	 * Hides every fragment in the map and shows the chosen one in a single transaction, so only
	 * the selected tab is visible after commit; for rbNews, home, project, agent and mine are
	 * hidden and news is shown.
	 */
	private void switchFragment(Map<Integer, Fragment> fragmentMap, int tabId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (Integer id : fragmentMap.keySet()){
			transaction.hide(findFragment(fragmentMap, id));
		}
		transaction.show(findFragment(fragmentMap, tabId)).commit();
	}

	/**
	 * Scans every key and keeps the value of the matching one; keys are unique, so at most one
	 * matches, and an id not in the map yields null.
	 */
	private Fragment findFragment(Map<Integer, Fragment> fragmentMap, int id){
		Fragment result = null;
		for (Integer i : fragmentMap.keySet()){
			// The Integer key is unboxed for this comparison, so values are compared, not
			// references.
			result = i == id ? fragmentMap.get(i) : result;
		}
		return result;
	}

	private void bindListeners(){
		radioGroup.setOnCheckedChangeListener(checkedListener);
		moreButton.setOnClickListener(clickListener);
	}

	/**
	 * Uses the same category test as updateTabVisibility: category 1 gets "找代理", others get "找项目",
	 * and -1 leaves the current text.
	 */
	private void updateAgentOrProjectText(int userType){
		if(userType != -1 && UserInfo.getUserCategory(userType) == 1) {
			agentOrProjectText.setText("找代理");
		} else if(userType != -1 && UserInfo.getUserCategory(userType) != 1) {
			agentOrProjectText.setText("找项目");
		}
	}

	/**
	 * Order matters: userInfo is loaded before createMorePopup, whose binding reads the user type,
	 * and the home tab is shown before the popup and guide dialog are built.
	 */
	private void setupContent(){
		userInfo = UserInfo.load(this);
		updateTabVisibility(userInfo.getUserType());
		ActivityStack.getInstance().addActivity(this);
		exitHandler = new ExitHandler(this);
		switchFragment(buildFragmentMap(), R.id.rbHome);
		morePopup = createMorePopup();
		showFirstStartDialog();
	}

	/**
	 * Built anew on every call from the fragment fields; keys are the tab radio-button ids, and
	 * rbMore has no entry.
	 */
	private Map<Integer, Fragment> buildFragmentMap(){
		Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();
		map.put(R.id.rbHome, homeFragment);
		map.put(R.id.rbProject, projectFragment);
		map.put(R.id.rbAgent, agentFragment);
		map.put(R.id.rbNews, newsFragment);
		map.put(R.id.rbMine, mineFragment);
		return map;
	}

	private PopupWindow createMorePopup(){
		View moreDialog = getLayoutInflater().inflate(R.layout.more_dialog, null);
		bindMorePopup(moreDialog);
		// Fills the whole window; the ivDismiss icon, focus and outside touches close it.
		morePopup = new PopupWindow(moreDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		morePopup.setAnimationStyle(R.style.popwin_anim_style);
		morePopup.setContentView(moreDialog);
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key dismiss the popup on older
		// platform versions.
		morePopup.setBackgroundDrawable(new PaintDrawable());
		return morePopup;
	}

	private void showMorePopup(){
		// With bottom gravity the y offset is measured upward from the bottom edge, so the popup
		// is raised by the tab bar's height.
		morePopup.showAtLocation(radioGroup, Gravity.BOTTOM, 0, radioGroup.getHeight());
	}

	private void toggleMorePopup(){
		if (morePopup.isShowing()){
			morePopup.dismiss();
		} else {
			showMorePopup();
		}
	}

	private void showFirstStartDialog(){
		// A missing key defaults to true and counts as a first start; the flag is written false
		// before the dialog opens, so the guide shows only once while the preferences are kept.
		boolean isFirstStart = PreferenceUtil.getBoolean(this, "Preferences", "isFirstStart", true);
		if (isFirstStart){
			PreferenceUtil.putBoolean(this, "Preferences", "isFirstStart", false);
			guideDialog = new GuideDialog2(this, R.style.Dialog_Fullscreen);
			guideDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag exists only from API 19 on.
		if (Build.VERSION.SDK_INT >= 19) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.fragment_tabs);
		// initViews must run before setupContent, which uses fragmentManager, the tab buttons and
		// the fragments found here.
		initViews();
		bindListeners();
		setupContent();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed entirely to ExitHandler and its result returned; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return exitHandler.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("=======FragmentTabs======>", "OnResume");
		// Reloaded on every resume so the checks below use the profile as currently stored.
		userInfo = UserInfo.load(this);
		if(needRefresh){
			// needRefresh is cleared only inside this branch, so a resume without a login keeps
			// the refresh pending.
			if(LoginManager.getInstance().isLogin()){
				needRefresh = false;
				updateTabVisibility(userInfo.getUserType());
				updateAgentOrProjectText(userInfo.getUserType());
				switchFragment(buildFragmentMap(), R.id.rbHome);
				// If home was not already checked, checking it also fires checkedListener, which
				// switches to the home fragment again.
				homeButton.setChecked(true);
			}
		}
		// The push service is restarted only when it is not running and the is_switch_user
		// preference is true; IsPushNotification is set true before starting it.
		if(!CallUtil.isServiceRunning(this, "com.ralrovel.spzs.PushService") && PreferenceUtil.getBoolean(this, "FirstConfig", "is_switch_user", false)) {
			Logger.log("===原推送服务关闭===>", "重启新的推送服务");
			PreferenceUtil.putBoolean(this, "FirstConfig", "IsPushNotification", true);
			PushService.start(this);
		}
	}
}
