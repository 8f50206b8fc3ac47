/*
 * Shows a paged list of dealers fetched from a web service, with type and area filters chosen from
 * two drop-down popups tied to two checkboxes. onCreate runs initViews, initListeners and initData
 * in that order, and the first request needs the user info and dealer list that initData prepares.
 * Pull-down, a type pick and an area pick each request page 1 with the current filters; pull-up
 * requests the next page. Every request ends in one callback that updates the shared dealers list,
 * pageIndex and retryPending, and on success redraws the list. When opened from a push message the
 * filters are hidden, pulling is disabled and the request carries push fields.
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
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.DealerAdapter;
import com.ralrovel.spzs.model.Dealer;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.AnimUtils;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.AreaPopup;
import com.ralrovel.spzs.view.TypePopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DealersLibraryActivity extends BaseActivity {

    private CheckBox companyTypeBox = null;
    private CheckBox companyAreaBox = null;
    private ImageView returnButton;
    private TextView titleView;
    private View anchorView = null;
    private TypePopup typePopup = null;
    private AreaPopup areaPopup = null;
    private TableRow selectorRow;
    private PullToRefreshListView listView = null;
    private DealerAdapter adapter = null;
    private List<Dealer> dealers = null;
    /**
     * Page most recently loaded, or the page that failed and is waiting for a retry; a page-1
     * success resets it to 1.
     */
    private int pageIndex = 1;
    private String typeFilter = "";
    private String areaFilter = "";
    private Intent detailIntent = null;
    /**
     * Set when a later page fails, or any page fails while the list is empty, so the next pull-up
     * asks for the same page again instead of the one after it; any success clears it.
     */
    private boolean retryPending = false;
    private boolean fromPush = false;
    private UserInfo userInfo = null;

    private View.OnClickListener returnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivReturn:
                    DealersLibraryActivity.this.finish();
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbCompanyType:
                    if (isChecked) {
                        typePopup.getContainerView().startAnimation(AnimUtils.getDropDownAnimation(DealersLibraryActivity.this));
                        typePopup.showAsDropDown(anchorView);
                    } else {
                        typePopup.dismiss();
                    }
                    break;
                case R.id.cbCompanyArea:
                    if (isChecked) {
                        areaPopup.getContainerView().startAnimation(AnimUtils.getDropDownAnimation(DealersLibraryActivity.this));
                        areaPopup.showAsDropDown(anchorView);
                    } else {
                        areaPopup.dismiss();
                    }
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Always restarts from page 1; pageIndex goes back to 1 only once that request
            // succeeds.
            requestDealers(typeFilter, areaFilter, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Example: page 2 is shown and a pull-up asks for 3, which fails, leaving retryPending
            // true and pageIndex 3; the next pull-up asks for 3 again rather than 4.
            if (retryPending) {
                requestDealers(typeFilter, areaFilter, pageIndex);
            } else {
                requestDealers(typeFilter, areaFilter, ++pageIndex);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            detailIntent = new Intent(DealersLibraryActivity.this, DealerInfoActivity.class);
            // The -1 maps the clicked row back into dealers, whose first entry arrives here as
            // position 1.
            detailIntent.putExtra("UserId", dealers.get(position - 1).getUserId());
            startActivity(detailIntent);
        }
    };

    private TypePopup.CompanyTypeListener typeSelectedListener = new TypePopup.CompanyTypeListener() {
        @Override
        public void onTypeSelected(String type) {
            // Stored so that later pulls and area picks keep this type filter.
            typeFilter = type;
            showLoadingDialog();
            requestDealers(type, areaFilter, 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealers_library);

        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        titleView = (TextView) findViewById(R.id.tvTitle);
        anchorView = findViewById(R.id.view);
        selectorRow = (TableRow) findViewById(R.id.tableSelector);

        companyTypeBox = (CheckBox) findViewById(R.id.cbCompanyType);
        companyAreaBox = (CheckBox) findViewById(R.id.cbCompanyArea);
        listView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
        // initData may switch this to DISABLED when the screen was opened from a push message.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupPullLabels(listView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        returnButton.setOnClickListener(returnClickListener);
        companyTypeBox.setOnCheckedChangeListener(checkedChangeListener);
        companyAreaBox.setOnCheckedChangeListener(checkedChangeListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("经销商库");
        fromPush = getIntent().getBooleanExtra("isPushedMsg", false);
        if (fromPush) {
            selectorRow.setVisibility(View.GONE);
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            selectorRow.setVisibility(View.VISIBLE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // Must be loaded before the first request, because buildRequestParams reads the user id
        // from it.
        userInfo = UserInfo.load(this);
        typePopup = new TypePopup(DealersLibraryActivity.this, typeSelectedListener);
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The guard unchecks the box only if it is still checked, such as when the popup
                // is closed by a touch outside it, so the checkbox and the popup stay in step.
                if (companyTypeBox.isChecked()) {
                    companyTypeBox.setChecked(false);
                }
            }
        });

        areaPopup = new AreaPopup(DealersLibraryActivity.this, companyAreaBox, new AreaPopup.AreaSelectListener() {
            @Override
            public void onAreaSelected(String selectedArea) {
                areaFilter = selectedArea;
                showLoadingDialog();
                requestDealers(typeFilter, areaFilter, 1);
            }
        });
        // Created before the first request because both callbacks read this list.
        dealers = new ArrayList<>();
        showLoadingDialog();
        requestDealers("", "", 1);
    }

    /**
     * Builds {"Param": {...}, "ClientInfo": "Android"} with a fixed page size of 10. The push
     * fields are added only in push mode. A JSONException is printed and the object built so far
     * is still returned.
     */
    private JSONObject buildRequestParams(String type, String addr, int page) {
        JSONObject requestParams = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("CompanyAddress", addr);
            params.put("Type", type);
            params.put("UserId", userInfo.getUserId());
            params.put("Page", page);
            params.put("Size", 10);
            if (fromPush) {
                params.put("PostType", "push");
                params.put("PushCount", "10");
            }
            requestParams.put("Param", params);
            requestParams.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("--------->", requestParams.toString());
        return requestParams;
    }

    /**
     * page is final so that both callbacks know which page this response belongs to.
     */
    private void requestDealers(String type, String addr, final int page) {
        HttpClient.getInstance().post("http://www.shop.example/Ashx/IWebService.ashx?method=DealerList", buildRequestParams(type, addr, page),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onFailure(String message) {
                        dismissLoadingDialog();
                        showToast(message);
                        listView.onRefreshComplete();
                        // A failed page 1 while dealers are already shown changes nothing, so the
                        // list and the paging position stay as they were. Example: 10 dealers are
                        // shown, a pull-down fails, and the next pull-up still asks for pageIndex
                        // + 1.
                        if (page > 1 || dealers.isEmpty()) {
                            retryPending = true;
                            pageIndex = page;
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        retryPending = false;
                        dismissLoadingDialog();
                        showDealers(response, page);
                    }
                });
    }

    /**
     * Page 1 replaces the list and sets a new adapter. Later pages are appended and the current
     * adapter is told to redraw. If no adapter exists yet, because page 1 never succeeded, one is
     * created. Each branch ends the pull animation.
     */
    private void showDealers(JSONObject jsonObject, int page) {
        if (page == 1) {
            dealers.clear();
            dealers.addAll(Dealer.parseList(jsonObject));
            adapter = new DealerAdapter(DealersLibraryActivity.this, dealers);
            listView.setAdapter(adapter);
            listView.onRefreshComplete();
            pageIndex = 1;
        } else {
            dealers.addAll(Dealer.parseList(jsonObject));
            if (adapter == null) {
                adapter = new DealerAdapter(DealersLibraryActivity.this, dealers);
                listView.setAdapter(adapter);
                listView.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        }
    }


    /**
     * To track the time user spends on this activity
     */
    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", "DealersLibraryActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "DealersLibraryActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
