package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.StatusBarTintManager;
import com.ralrovel.spzs.adapter.MyLeaveMsgPagerAdapter;

/**
 * 我的留言
 */
public class MyLeaveMsgActivity extends FragmentActivity implements View.OnClickListener {

	private String tag = "MyLeaveMsgActivity";

	private ImageView returnIcon = null;
	private TextView titleText = null;
	private TextView unReadText = null;
	private TextView readText = null;
	private TextView cursorView = null;
	private int currentPage = 0;
	private ViewPager viewPager = null;

	private MyLeaveMsgPagerAdapter pagerAdapter = null;

	/**
	 * Empty unless the intent carries a "PUSH" extra. Only the exact value "PUSH" puts the pager
	 * in push mode.
	 */
	private String pushFlag = "";//是否需要展示未读消息

	protected void bindViews() {
		returnIcon = (ImageView) this.findViewById(R.id.ivReturn);
		titleText = (TextView) this.findViewById(R.id.tvTitle);
		unReadText = (TextView) this.findViewById(R.id.tvUnRead);
		readText = (TextView) this.findViewById(R.id.tvReaded);
		cursorView = (TextView) this.findViewById(R.id.tvCursor);
		// Runs once the cursor view is bound, since it rewrites the view's LinearLayout params.
		setCursorWidth();
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);

		Intent intent = getIntent();
		if(intent.getExtras()!=null)
		{
			if(intent.getExtras().get("PUSH")!= null){
				// The extra must be a String; any other type fails this cast.
				pushFlag = (String) intent.getExtras().get("PUSH");
			}
		}

	}

	protected void bindListeners() {
		returnIcon.setOnClickListener(MyLeaveMsgActivity.this);
		unReadText.setOnClickListener(MyLeaveMsgActivity.this);
		readText.setOnClickListener(MyLeaveMsgActivity.this);
		unReadText.setOnClickListener(new TabClickListener(0));
		readText.setOnClickListener(new TabClickListener(1));
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	protected void initPages() {
		titleText.setText("我的留言");
		//如果有传入推送标志，适配器按推送模式创建
		if(!"".equals(pushFlag)&&pushFlag.equals("PUSH")){
			pagerAdapter = new MyLeaveMsgPagerAdapter(getSupportFragmentManager(),"PUSH",this);
		}else{
			pagerAdapter = new MyLeaveMsgPagerAdapter(getSupportFragmentManager(),"",this);
		}
		viewPager.setAdapter(pagerAdapter);
		//缓存页数量
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);
	}

	private class TabClickListener implements View.OnClickListener {

		int index = -1;

		public TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.ivReturn:
				ActivityStack.getInstance().finishCurrentActivity();
				break;
			default:
				break;
		}
	}

	/**
	 * 自定义页面改变监听器
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * 光标位置动画
		 * @param position 当前页面位置
		 * @param positionOffset 相对移动的百分比
		 * @param positionOffsetPixels 相对移动的像素数
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			//获取光标当前留边
			LinearLayout.LayoutParams currentParams = (LinearLayout.LayoutParams) cursorView
					.getLayoutParams();

			// margin = (page + offset) × cursor width. Example: width 540, page 0, offset 0.5
			// gives 270. When swiping back, position is one below currentPage: page 1, offset 0.25
			// gives 540 − 0.75 × 540 = 135.
			if (currentPage == position) {
				currentParams.leftMargin = (int) (currentPage
						* cursorView.getWidth() + positionOffset
						* cursorView.getWidth());
			} else if (currentPage > position) {
				currentParams.leftMargin = (int) (currentPage
						* cursorView.getWidth() - (1 - positionOffset)
						* cursorView.getWidth());
			}
			cursorView.setLayoutParams(currentParams);
		}

		@Override
		public void onPageSelected(int selected) {
			// onPageScrolled compares this with position to tell the swipe direction.
			currentPage = selected;
		}

	};

	/**
	 * 设置光标宽度为分辨率的一半
	 */
	public void setCursorWidth(){
		//获取屏幕分辨率
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int screenW = dm.widthPixels;
		//将光标宽度置为屏幕宽度的一半
		int cursorW = screenW / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
		lp.width = cursorW;
		cursorView.setLayoutParams(lp);
	}

	/**
	 * 设置状态栏颜色
	 */
	public void setStatusBarColor(){
		// The translucent, tinted status bar applies only from KitKat up. Older versions keep the
		// default bar.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//生成一个状态栏对象
			StatusBarTintManager tintManager = new StatusBarTintManager(this);
			//开启状态栏渲染
			tintManager.setStatusBarTintEnabled(true);
			//设置状态栏渲染颜色
			tintManager.setStatusBarTintResource(R.color.main_red);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//设置状态栏颜色
		setStatusBarColor();
		this.setContentView(R.layout.activity_my_leavemsg);
		// bindViews, bindListeners and initPages must run in this order. Listeners and the pager
		// need the bound views, and initPages reads pushFlag set in bindViews.
		ActivityStack.getInstance().addActivity(this);
		bindViews();
		bindListeners();
		initPages();

	}

}
