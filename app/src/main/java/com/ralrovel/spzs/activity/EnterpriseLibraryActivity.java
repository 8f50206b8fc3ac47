/*
 * Lists companies from the server with pull-to-refresh paging, filtered by a type and an area
 * chosen in two drop-down popups and by a keyword taken from the launching intent. onCreate runs
 * initViews, initListeners and initData in that order, because the listeners and the data steps
 * use views found in the first step. initData builds the popups and loads page 1 with empty
 * filters. Choosing a type or area stores it and reloads page 1; pull-down reloads page 1 with the
 * stored filters; pull-up fetches the next page or repeats a failed one. Tapping a company opens
 * its detail screen, and pause and resume are reported to the statistics service.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.CompanyAdapter;
import com.ralrovel.spzs.model.Company;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.AnimUtils;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.AreaPopup;
import com.ralrovel.spzs.view.TypePopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseLibraryActivity extends BaseActivity {

    private CheckBox typeCheckBox = null;
    private CheckBox areaCheckBox = null;
    private ImageView returnIcon = null;
    private TextView titleView = null;
    private View anchorView = null;
    private TypePopup typePopup = null;
    private AreaPopup areaPopup = null;
    private PullToRefreshListView listView = null;
    private CompanyAdapter adapter = null;
    private List<Company> companies = null;
    /**
     * Holds the last page shown or the last failed page; pull-up pre-increments it before
     * requesting.
     */
    private int pageNumber = 1; // 默认加载页码
    /**
     * Overwritten in initData by the "Keyword" intent extra, which is null when the extra is
     * absent.
     */
    private String keyword = "";
    private String type = "";
    private String area = "";
    private boolean retryPending = false; // 上次加载失败时为 true，上拉时重新请求同一页
    /// 类型和区域选择器事件处理类
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbCompanyType: // 类型的选择
                    if (isChecked) {
                        typePopup.getContainerView().startAnimation(AnimUtils.getDropDownAnimation(EnterpriseLibraryActivity.this));
                        typePopup.showAsDropDown(anchorView);
                    } else {
                        typePopup.dismiss();
                    }
                    break;
                case R.id.cbCompanyArea: // 区域的选择
                    if (isChecked) {
                        areaPopup.getContainerView().startAnimation(AnimUtils.getDropDownAnimation(EnterpriseLibraryActivity.this));
                        areaPopup.showAsDropDown(anchorView);
                    } else {
                        areaPopup.dismiss();
                    }
                    break;
            }
        }
    };
    //// 返回图标单击事件处理类
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivReturn:
                    finish();
                    break;
            }
        }
    };
    /// 下拉列表回调显示数据处理
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadCompanies(type, area, keyword, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (retryPending) {
                loadCompanies(type, area, keyword, pageNumber);
            } else {
                // Example: after page 2 is shown, pull-up requests 3; if 3 fails, the next pull-up
                // requests 3 again.
                loadCompanies(type, area, keyword, ++pageNumber);
            }
        }
    };
    /// 列表项单击事件处理类
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(EnterpriseLibraryActivity.this, EnterpriseInfoActivity.class);
            Bundle bundle = new Bundle();
            // The list index is position minus one, skipping the pull-to-refresh list's leading
            // header row.
            bundle.putString("CompanyName", companies.get(position - 1).getName());
            bundle.putInt("UserId", companies.get(position - 1).getUserId());
            bundle.putString("CompanyDesc", companies.get(position - 1).getDescription());
            intent.putExtra("CompanyInfo", bundle);
            startActivity(intent);
        }
    };

    /**
     * 类型选择回调
     */
    private TypePopup.CompanyTypeListener typeSelectListener = new TypePopup.CompanyTypeListener() {

        @Override
        public void onTypeSelected(String selectedType) {
            // The type is stored before loading so that later pull refreshes keep this filter
            // together with the current area and keyword.
            type = selectedType;
            showLoadingDialog();
            loadCompanies(selectedType, area, keyword, 1);
        }
    };

    /**
     * 构建企业列表请求参数
     *
     * @param type    类型
     * @param area    区域
     * @param keyword 关键字
     * @param page    页码
     * @return Json对象
     */
    private JSONObject buildCompanyParams(String type, String area, String keyword, int page) {
        JSONObject object = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            // WorkMode is always empty and pages hold 10 companies.
            param.put("WorkMode", "");
            param.put("CompanyAddress", area);
            param.put("Type", type);
            param.put("Keywords", keyword);
            param.put("Page", page);
            param.put("Size", 10);
            object.put("Param", param);
            object.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("--------->", object.toString());
        return object;
    }

    private void showCompanies(JSONObject object, int page) {
        // Page 1 replaces the list, builds a new adapter and resets pageNumber, so the next
        // pull-up asks for page 2.
        if (page == 1) {
            companies.clear();
            companies.addAll(Company.parseList(object));
            adapter = new CompanyAdapter(EnterpriseLibraryActivity.this, companies);
            listView.setAdapter(adapter);
            listView.onRefreshComplete();
            pageNumber = 1;
        } else {
            companies.addAll(Company.parseList(object));
            // The adapter is null when an appended page arrives before any page-1 response has
            // built one.
            if (adapter == null) {
                adapter = new CompanyAdapter(EnterpriseLibraryActivity.this, companies);
                listView.setAdapter(adapter);
                listView.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * 加载企业信息
     *
     * @param type    类型（默认加载无类型的）
     * @param area    区域（默认加载无区域的）
     * @param keyword 关键字
     * @param page    页码
     */
    private void loadCompanies(final String type, final String area, String keyword, final int page) {
        // Filters are passed in rather than read from the fields; the page is captured so the
        // callbacks know which page they answer.
        HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=CompanyList", buildCompanyParams(type, area, keyword, page), new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(final String msg) {
                dismissLoadingDialog();
                showToast(msg);
                listView.onRefreshComplete();
                // 已有数据时下拉刷新失败，上拉仍加载下一页
                if (page > 1 || companies.isEmpty()) {
                    // Example: page 3 fails, so pageNumber becomes 3 and retryPending is true; the
                    // next pull-up requests 3 rather than 4.
                    retryPending = true;
                    pageNumber = page;
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                // The retry flag is cleared on any success, so the next pull-up moves past this
                // page.
                retryPending = false;
                dismissLoadingDialog();
                showCompanies(object, page);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        returnIcon = (ImageView) findViewById(R.id.ivReturn);
        titleView = (TextView) findViewById(R.id.tvTitle);
        anchorView = findViewById(R.id.view);
        typeCheckBox = (CheckBox) findViewById(R.id.cbCompanyType);
        areaCheckBox = (CheckBox) findViewById(R.id.cbCompanyArea);
        listView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupPullLabels(listView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        returnIcon.setOnClickListener(clickListener);
        typeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        areaCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        // Image loading pauses while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("企业库");
        keyword = getIntent().getStringExtra("Keyword");
        typePopup = new TypePopup(this, typeSelectListener);
        // Unchecks the type checkbox whenever the popup closes, for example by an outside touch,
        // keeping the checkbox in step with the popup.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (typeCheckBox.isChecked())
                    typeCheckBox.setChecked(false);
            }
        });
        // Unlike TypePopup, AreaPopup receives the area checkbox itself.
        areaPopup = new AreaPopup(EnterpriseLibraryActivity.this, areaCheckBox, new AreaPopup.AreaSelectListener() {
            @Override
            public void onAreaSelected(String selectedArea) {
                area = selectedArea;
                showLoadingDialog();
                loadCompanies(type, area, keyword, 1);
            }
        });
        // Created before the first load because the load callbacks read and fill it.
        companies = new ArrayList<Company>();
        showLoadingDialog();
        // The first load passes empty filters directly; the type and area fields start empty too,
        // so a later refresh requests the same data.
        loadCompanies("", "", keyword, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_library);
        // Order matters: views first, then listeners on those views, then data that uses both.
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", "EnterpriseLibraryActivity.onPause()");
        super.onPause();
        // The pause is reported to the statistics service after the superclass handles it;
        // onResume reports the matching resume.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "EnterpriseLibraryActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
