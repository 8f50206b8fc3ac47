/*
 * Runs a swipeable welcome guide of four image pages and a final page with a start button, then
 * hands over to RoleSelectorActivity. onCreate applies the status bar style, sets the layout and
 * then calls initViews, initListeners and initData in that order, so views exist before listeners
 * and the adapter use them. Both exits, pressing the start button or dragging on the last page,
 * write the "isWelcomed" preference to false, start RoleSelectorActivity and finish this screen
 * through ActivityStack. Resume and pause are logged and reported to StatService.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.WelcomePagerAdapter;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 *
 */

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager = null;
	private CirclePageIndicator pageIndicator = null;
	private WelcomePagerAdapter pagerAdapter = null;
	private View pageView = null;
	private LayoutInflater inflater = null;
	private ImageView pageImage = null;
	private Button startButton = null;
	
	/**
	 * Four image pages; createPageViews appends lastPageView after them, so the pager holds five
	 * pages at indices 0 to 4, and index 4 is the start page the listener checks for.
	 */
	private int[] welcomeImages = new int[] {
			R.drawable.welcome_page1,
			R.drawable.welcome_page2,
			R.drawable.welcome_page3,
			R.drawable.welcome_page4
	};
	
	/**
	 * 最后一页欢迎界面视图
	 */
	private View lastPageView = null;
	
	/**
	 * 允许跳转
	 */
	private boolean allowJump = true;
	
	/**
	 * 记录最后一个选定的页面索引
	 */
	private int lastSelectedPage = -1;
	
	/**
	 * Leaves the guide only when the pager goes idle on page 4 without settling first: a swipe
	 * from page 3 goes DRAGGING, SETTLING (allowJump false), selects 4, then IDLE falls to the
	 * else branch and re-arms allowJump; a later drag on page 4 that ends in IDLE with no SETTLING
	 * starts RoleSelectorActivity.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			// Only the last page is remembered; selecting any other page resets to -1, so moving
			// back off page 4 disarms the jump.
			switch (index) {
			case 4:
				lastSelectedPage = index;
				break;

			default:
				lastSelectedPage = -1;
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// SETTLING marks a swipe that is animating to a page, and that swipe must not trigger
			// the jump on its own IDLE; every other state, including that IDLE, re-enables jumping
			// for the next gesture.
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				allowJump = false;
			} else if (state == ViewPager.SCROLL_STATE_IDLE && allowJump) {
				if (lastSelectedPage == 4) {
					PreferenceUtil.putBoolean(WelcomeActivity.this, 
							"Preferences", "isWelcomed", false);
					Intent intent = new Intent(WelcomeActivity.this, RoleSelectorActivity.class);
					startActivity(intent);
					ActivityStack.getInstance().finishCurrentActivity();
				}
			} else {
				allowJump = true;
			}
		}
	};
	
	/**
     * 创建欢迎页面视图
     * 
     * @return List 页面视图列表
     */
    private List<View> createPageViews() {
    	List<View> pageViews = new ArrayList<View>();
    	
    	// pageView and pageImage are fields overwritten on each pass, so after the loop they refer
    	// only to the last image page built.
    	for (int i=0; i<welcomeImages.length; i++) {
    		pageView = inflater.inflate(R.layout.layout_welcome_item, null);
    		pageImage = (ImageView) pageView.findViewById(R.id.ivWelcomePage);
    		pageImage.setImageResource(welcomeImages[i]);
   
    		pageViews.add(pageImage);
    	}
    	
    	// lastPageView must already be inflated here, which holds because initViews runs before
    	// initData in onCreate.
    	pageViews.add(lastPageView);
    	return pageViews;
    }
	
    @Override
    protected void initViews() {
    	super.initViews();
    	
    	inflater = getLayoutInflater();
    	lastPageView = inflater.inflate(R.layout.layout_last_welcome_page, null);
    	startButton = (Button) lastPageView.findViewById(R.id.btnStart);
    	pageIndicator = (CirclePageIndicator) findViewById(R.id.welcomeIndicator);
		viewPager = (ViewPager) findViewById(R.id.welcomeViewPager);
		// A limit of 4 on either side of the current page keeps all five pages alive at once, so
		// none is rebuilt while swiping.
		viewPager.setOffscreenPageLimit(4);
		
    }
    
    @Override
    protected void initListeners() {
    	super.initListeners();
    	
		// The listener goes on the indicator, not directly on the pager; the indicator is bound to
		// the pager later in initData.
		pageIndicator.setOnPageChangeListener(pageChangeListener);
		startButton.setOnClickListener(this);
    	
    }
    
    @Override
    protected void initData() {
    	super.initData();
    	
    	// The adapter receives five views: the four built from welcomeImages plus lastPageView.
    	pagerAdapter = new WelcomePagerAdapter(createPageViews());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
    	
    }
    
    @Override
    public void setupStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
    }
    
    @Override
	public void onClick(View v) {
		// Same exit as dragging on the last page: store the flag, open role selection, then finish
		// this activity through ActivityStack.
		PreferenceUtil.putBoolean(this, "Preferences", "isWelcomed", false);
		Intent intent = new Intent(this, RoleSelectorActivity.class);
		startActivity(intent);
		ActivityStack.getInstance().finishCurrentActivity();

	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The status bar flag is added before the layout is set, and the init steps follow in the
		// order their fields depend on.
		setupStatusBar();
		setContentView(R.layout.activity_welcom);
		initViews();
        initListeners();
        initData();	
	}
    
	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "WelcomeActivity.OnResume()");
		super.onResume();
		// StatService.onResume here and StatService.onPause in onPause are called as a pair for
		// each visible period of the screen.
		StatService.onResume(this);
		
	}
	
	@Override
	public void onPause() {
		Logger.log("Baidu Mobstat", "WelcomeActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
		
	}
}
