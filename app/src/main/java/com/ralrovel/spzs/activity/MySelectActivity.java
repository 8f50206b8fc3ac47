/*
 * Lists the user's favourite companies, ten per page, in a pull-to-refresh list. initData posts
 * page 1 to the FavoritesList endpoint. Pulling down reloads page 1 and replaces the list, and
 * pulling up asks for the next page and appends it. currentPage and retryPending are shared
 * between the refresh listener and the request callbacks, so a failed page is asked for again on
 * the next pull-up instead of being skipped. Tapping a row opens EnterpriseInfoActivity with that
 * company's name, user id and description.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.model.Company;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.adapter.CompanyAdapter;
import com.ralrovel.spzs.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private ImageView returnButton = null;
    private TextView titleView = null;
    private PullToRefreshListView listView = null;

    private List<Company> favorites = null;
    private CompanyAdapter adapter = null;

    private UserInfo userSession = null;
    /**
     * Last page loaded or due for retry. It stays -1 until the first page-1 success sets it to 1
     * or a failure records the failed page.
     */
    private int currentPage = -1;
    /**
     * Set by a failed request for a page above 1, or for page 1 while the list is empty. The next
     * pull-up then re-requests currentPage instead of incrementing it.
     */
    private boolean retryPending = false;

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            requestFavorites(1);
        }

        // Example: after page 2 fails, currentPage is 2 and retryPending is true, so this pull
        // asks for page 2 again. Once that succeeds the flag clears and the next pull asks for
        // page 3.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (retryPending) {
                requestFavorites(currentPage);
            } else {
                requestFavorites(++currentPage);
            }
        }
    };

    /**
     * Page 1 clears the list and installs a fresh adapter, discarding earlier pages. Any other
     * page is appended to the shared favorites list; the adapter is created here if none exists
     * yet and is otherwise just notified. Every branch ends the refresh animation.
     */
    private void showFavorites(JSONObject response, int pageIndex) {
        if (pageIndex == 1) {
            favorites.clear();
            favorites.addAll(Company.parseList(response));
            adapter = new CompanyAdapter(this, favorites);
            listView.setAdapter(adapter);
            listView.onRefreshComplete();
            // Resets paging so the next pull-up requests page 2.
            currentPage = 1;
        } else {
            favorites.addAll(Company.parseList(response));
            if (adapter == null) {
                adapter = new CompanyAdapter(this, favorites);
                listView.setAdapter(adapter);
                listView.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        }
    }

    private JSONObject buildRequestJson(int pageIndex) {
        JSONObject json = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("UserId", userSession.getUserId());
            paramJson.put("Page", pageIndex);
            // Page size is fixed at 10 items.
            paramJson.put("Size", 10);
            json.put("Param", paramJson);
            json.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    private void requestFavorites(final int pageIndex) {
        String url = "http://www.server.example/Ashx/IWebService.ashx?method=FavoritesList";
        HttpClient.getInstance().post(url, buildRequestJson(pageIndex), new HttpClient.ResponseCallback() {
            
            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                showToast(message);
                listView.onRefreshComplete();
                // A failed pull-down reload of page 1 over a non-empty list leaves paging
                // unchanged, since the earlier pages are still shown.
                if (pageIndex > 1 || favorites.isEmpty()) {
                    retryPending = true;
                    currentPage = pageIndex;
                }
            }
            
            @Override
            public void onSuccess(JSONObject response) {
                retryPending = false;
                dismissLoadingDialog();
                showFavorites(response, pageIndex);
            }
        });
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        titleView = (TextView) findViewById(R.id.tvTitle);
        listView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
        
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupPullLabels(listView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        returnButton.setOnClickListener(this);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        userSession = UserInfo.load(this);
        titleView.setText("我的收藏");

        // Created before the first request because both callbacks read and fill this list.
        favorites = new ArrayList<Company>();
        
        showLoadingDialog();
        requestFavorites(1);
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
        setContentView(R.layout.activity_myselect);
        
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, EnterpriseInfoActivity.class);
        Bundle bundle = new Bundle();
        // The list position is treated as one past the favorites index, so position 1 maps to
        // favorites.get(0).
        bundle.putString("CompanyName", favorites.get(position - 1).getName());
        bundle.putInt("UserId", favorites.get(position - 1).getUserId());
        bundle.putString("CompanyDesc", favorites.get(position - 1).getDescription());
        intent.putExtra("CompanyInfo", bundle);
        startActivity(intent);
    }
    
    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", "MySelectActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "MySelectActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
