/*
 * Hosts the food-news section as seven tabbed pages in a ViewPager. NewsPagerAdapter builds the
 * page for each title, and TabPageIndicator draws the tabs. It extends FragmentActivity and
 * registers itself with ActivityStack in onCreate, and the return button closes it through
 * ActivityStack.finishCurrentActivity.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.NewsPagerAdapter;
import com.ralrovel.spzs.ActivityStack;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView returnButton = null;
    private TextView titleView = null;
    private TabPageIndicator tabIndicator = null;
    private ViewPager viewPager = null;
    
    private NewsPagerAdapter pagerAdapter = null;
    
    private List<String> titles = null;

    /**
     * The order here is the tab and page order given to the adapter. The method also stores the
     * list in titles, which initData then reassigns to the same list.
     */
    private List<String> buildTitles() {
        titles = new ArrayList<String>();
        titles.add("最新资讯");
        titles.add("综合报道");
        titles.add("名企动态");
        titles.add("商学院");
        titles.add("创业致富");
        titles.add("食品安全");
        titles.add("政策法规");
        return titles;
    }

    protected void initViews() {
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        titleView = (TextView) findViewById(R.id.tvTitle);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 7 with seven tabs keeps every other page alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(7);
    }

    protected void bindListeners() {
        returnButton.setOnClickListener(this);
    }

    protected void initData() {
        titleView.setText("食品资讯");
        titles = buildTitles();
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter: the indicator reads its tab titles from the pager's adapter and
        // rejects a pager without one.
        tabIndicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        ActivityStack.getInstance().addActivity(this);
        
        initViews();
        bindListeners();
        initData();
    }
}
