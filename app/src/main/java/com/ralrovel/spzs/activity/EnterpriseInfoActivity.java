/*
 * Hosts a company detail screen as four swipeable fragments (profile, products, interested users,
 * messages) under tab labels with a sliding cursor. onCreate sets up the status bar, layout, views
 * and listeners, then reads the "CompanyInfo" bundle from the Intent and passes the same bundle to
 * every fragment. The profile fragment reports whether the company is already a favorite, and the
 * star button toggles that state through two server calls; users who are not logged in are sent to
 * the login screen instead. isFavorite is the state shared by the listener, the button and the
 * request callbacks.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.StatusBarTintManager;
import com.ralrovel.spzs.adapter.EnterpriseFragmentPagerAdapter;
import com.ralrovel.spzs.model.Company;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情
 **/
public class EnterpriseInfoActivity extends FragmentActivity {
    private String tag = "EnterpriseInfoActivity";
    private TextView companyInfoTab = null;         //公司简介
    private TextView productTab = null;             //公司产品
    private TextView intentTab = null;              //收藏人
    private TextView msgTab = null;                 //客服
    private TextView cursorView = null;             //光标
    private TextView titleText = null;             //标题
    private ImageView returnButton = null;          //返回键
    private ImageView favoriteButton = null;           //收藏、取消收藏
    private EnterpriseDescFragment descFragment = null;
    private EnterpriseProductFragment productFragment = null;
    private EnterpriseIntentFragment intentFragment = null;
    private EnterpriseMsgFragment msgFragment = null;
    private List<Fragment> fragments = null;
    private EnterpriseFragmentPagerAdapter pagerAdapter = null;
    private ViewPager viewPager = null;
    /**
     * Starts at -1, which matches no position, so the cursor stays still until onPageSelected has
     * recorded a page.
     */
    private int currentPage = -1;                   //当前页
    private Bundle companyArgs = null;
    //用户信息
    private UserInfo userInfo = null;
    //标记公司是否被收藏
    private boolean isFavorite = false;


    /**
     * 初始化布局文件
     */
    private void initViews() {
        companyInfoTab = (TextView) findViewById(R.id.tvCompanyInfo);
        productTab = (TextView) findViewById(R.id.tvCompanyProduct);
        intentTab = (TextView) findViewById(R.id.tvCompanyIntent);
        msgTab = (TextView) findViewById(R.id.tvCompanyMsg);
        cursorView = (TextView) findViewById(R.id.tvCursor);
        titleText = (TextView) findViewById(R.id.tvTitle);
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        favoriteButton = (ImageView) findViewById(R.id.ivSelect);

        // Needs cursorView, so it runs after that lookup.
        adjustCursorWidth();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * 绑定事件
     */
    private void bindEvents() {
        companyInfoTab.setOnClickListener(new PageTabClickListener(0));
        productTab.setOnClickListener(new PageTabClickListener(1));
        intentTab.setOnClickListener(new PageTabClickListener(2));
        msgTab.setOnClickListener(new PageTabClickListener(3));
        viewPager.setOnPageChangeListener(pageChangeListener);
        returnButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
    }

    /**
     * 获取Intent传过来的数据
     */
    private void loadIntentData() {
        // The bundle must carry "CompanyName" and the company id under "UserId". Without the
        // bundle, the getString call below throws NullPointerException.
        companyArgs = getIntent().getBundleExtra("CompanyInfo");

        userInfo = UserInfo.load(this);

        titleText.setText(companyArgs.getString("CompanyName"));

        showFavoriteButton();

        pagerAdapter = new EnterpriseFragmentPagerAdapter(getSupportFragmentManager(), buildFragments());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps the other three pages alive, so none of the four fragments is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
    }

    /**
     * 显示收藏按钮
     */
    private void showFavoriteButton() {
        favoriteButton.setVisibility(View.VISIBLE);
    }

    /**
     * 创建ViewPager的Fragment列表
     */
    private List<Fragment> buildFragments() {
        // List order fixes tab indices 0–3, which PageTabClickListener and the profile fragment's
        // jump to page 3 both rely on.
        descFragment = new EnterpriseDescFragment();

        descFragment.setInfoListener(new EnterpriseDescFragment.EnterpriseInfoListener() {
            @Override
            public void onCompanyInfoLoaded(Company company) {
                // Only the values 1 and 0 change the icon; any other value leaves the button and
                // isFavorite as they are.
                if (company.getFavorite() == 1) {
                    favoriteButton.setImageResource(R.drawable.ic_select);
                    isFavorite = true;
                } else if (company.getFavorite() == 0) {
                    favoriteButton.setImageResource(R.drawable.ic_unselect);
                    isFavorite = false;
                }
            }
        });

        descFragment.setArguments(companyArgs);
        // Lets the profile fragment switch pages; initViews must already have found viewPager.
        descFragment.setPager(viewPager);

        productFragment = new EnterpriseProductFragment();
        productFragment.setArguments(companyArgs);

        intentFragment = new EnterpriseIntentFragment();
        intentFragment.setArguments(companyArgs);

        msgFragment = new EnterpriseMsgFragment();
        msgFragment.setArguments(companyArgs);


        fragments = new ArrayList<Fragment>();
        fragments.add(descFragment);
        fragments.add(productFragment);
        fragments.add(intentFragment);
        fragments.add(msgFragment);

        return fragments;
    }

    /**
     * 构建收藏相关参数
     */
    private JSONObject buildFavoriteParams() {
        // The current user is sent as UserId (the one favoriting), and the company id from the
        // "UserId" extra is sent as FUserId.
        JSONObject root = new JSONObject();
        JSONObject param = new JSONObject();

        try {
            param.put("UserId", userInfo.getUserId());
            param.put("FUserId", companyArgs.getInt("UserId"));
            root.put("Param", param);
            root.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * 收藏商家信息
     */
    private void addFavorite() {
        // On success, sets the icon and isFavorite so the next tap removes the favorite; on
        // failure, only a toast with the server text is shown.
        HttpClient.getInstance().get("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=FavoritesAdd", buildFavoriteParams(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onFailure(String response) {
                        Toast.makeText(EnterpriseInfoActivity.this, response, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        Toast.makeText(EnterpriseInfoActivity.this, "收藏商家成功！", Toast.LENGTH_SHORT).show();
                        favoriteButton.setImageResource(R.drawable.ic_select);
                        isFavorite = true;
                    }
                });
    }

    /**
     * 取消收藏
     */
    private void removeFavorite() {
        // Mirrors addFavorite: on success, clears isFavorite so the next tap adds the favorite
        // again.
        HttpClient.getInstance().get("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=FavoritesDelete", buildFavoriteParams(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onFailure(String response) {
                        Toast.makeText(EnterpriseInfoActivity.this, response, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        Toast.makeText(EnterpriseInfoActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
                        favoriteButton.setImageResource(R.drawable.ic_unselect);
                        isFavorite = false;
                    }
                });
    }

    /**
     * 根据屏幕尺寸调整游标宽度
     */
    public void adjustCursorWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        // Each of the four tabs gets a quarter of the screen width; for example, 1080 px wide
        // gives a 270 px cursor.
        int cursorWidth = screenWidth / 4;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
        params.width = cursorWidth;
        cursorView.setLayoutParams(params);
    }

    /**
     * 设置状态栏
     */
    public void setupStatusBar() {
        // The translucent status bar flag exists from KitKat (API 19) onward; older devices skip
        // the tinting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //创建状态栏色彩管理器管理器
            final StatusBarTintManager tintManager = new StatusBarTintManager(this);
            //启用状态栏
            tintManager.setStatusBarTintEnabled(true);
            //设置状态栏颜色
            tintManager.setStatusBarTintResource(R.color.main_red);
        }
    }

    /**
     * One instance per tab, each holding the page index it opens.
     */
    private class PageTabClickListener implements View.OnClickListener {
        int pageIndex = -1;

        public PageTabClickListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(pageIndex);
        }
    }

    /**
     * 页面切换时间监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
            // Swiping forward from currentPage, the offset grows from 0 to 1, so the margin moves
            // from currentPage*w to (currentPage+1)*w. For example, w=270, currentPage=1 and
            // offset 0.5 give 405.
            if (currentPage == position) { // 1 -> 2,2 -> 3....
                layoutParams.leftMargin = (int) (currentPage * cursorView.getWidth() + cursorView.getWidth()
                        * positionOffset);
            } else if (currentPage > position) { // 2 -> 1,3 -> 2...
                // Swiping back, position is currentPage-1 and the offset falls from 1 to 0. For
                // example, w=270, currentPage=2 and offset 0.25 give 540-202.5 = 337.5, which the
                // int cast truncates to 337.
                layoutParams.leftMargin = (int) (currentPage * cursorView.getWidth() - cursorView.getWidth()
                        * (1 - positionOffset));
            }
            cursorView.setLayoutParams(layoutParams);
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivReturn: //返回
                    ActivityStack.getInstance().finishCurrentActivity();
                    break;
                case R.id.ivSelect://收藏
                    // Reloaded on each tap so a login made in the meantime is picked up.
                    userInfo = UserInfo.load(EnterpriseInfoActivity.this);
                    // isFavorite becomes true only from the server's favorite flag or a successful
                    // add, so removal is sent without a login check.
                    if (isFavorite) {
                        removeFavorite(); //取消收藏
                    } else {
                        if(userInfo.getUserId()!=-1&& LoginManager.getInstance().isLogin()){
                            addFavorite(); //收藏公司
                        }else{
                            // When not logged in, the login screen opens and no favorite request
                            // is sent; the user taps again after returning.
                            Intent loginIntent = new Intent(EnterpriseInfoActivity.this,LoginActivity.class);
                            EnterpriseInfoActivity.this.startActivity(loginIntent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //启动状态栏
        setupStatusBar();
        setContentView(R.layout.activity_enterprise_info);
        // Registered so that finishCurrentActivity in the back handlers can close this screen.
        ActivityStack.getInstance().addActivity(this);
        initViews();
        bindEvents();
        // Runs last because it uses titleText, favoriteButton and viewPager from initViews.
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        descFragment = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A single Back press closes the screen through the activity stack and consumes the
            // key; repeated key events fall through to super.
            descFragment = null;
            ActivityStack.getInstance().finishCurrentActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
