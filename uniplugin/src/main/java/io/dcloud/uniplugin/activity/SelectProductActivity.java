/*
 * Shows a paged, searchable list of products fetched from the server and returns the tapped one to
 * the caller as the SELECT_PRODUCT extra with RESULT_OK. The page counter and the isClear flag
 * decide whether a response replaces the list or is appended to it. Refresh and search restart at
 * page 1 and replace; load more advances the page and appends. A failed load more steps the page
 * back, so the next attempt asks for the same page. A text watcher keeps the search text in
 * searchMsg, and it is read whenever a request is built.
 */
package io.dcloud.uniplugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.dcloud.uniplugin.adapter.MyRlProductAdapter;
import io.dcloud.uniplugin.bean.SelectProductResult;
import io.dcloud.uniplugin.callback.TextWatcherCallBack;
import io.dcloud.uniplugin.uni.UniBox;
import io.dcloud.uniplugin.utils.Const;
import io.dcloud.uniplugin.utils.KeyboardUtils;
import io.dcloud.uniplugin.utils.NetUtils;
import io.dcloud.uniplugin.utils.ToastUtils;
import io.dcloud.uniplugin.utils.Tools;

import java.util.HashMap;

import uni.dcloud.io.uniplugin_module.R;

public class SelectProductActivity extends BaseActivity {
    private LinearLayout ll_search, ll_empty;
    private TextView tv_empty;
    private View v_line;
    private ImageView iv_del;
    private EditText et_search;
    private TextView tv_search;
    private SmartRefreshLayout srl;
    private RecyclerView rl;
    private MyRlProductAdapter adapter;
    /**
     * One-based page index sent as pageIndex; it is decreased only to undo a failed load more.
     */
    private int page = 1;
    private String searchMsg;
    /**
     * True means the next successful response replaces the list. Load more clears it so results
     * are appended, and every response path sets it back to true.
     */
    private boolean isClear = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);

        init();
        initClick();
        initData(true);
    }

    private void initClick() {
        et_search.addTextChangedListener(new TextWatcherCallBack() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only stores the text and updates the clear icon and button color. Nothing is
                // fetched until search is tapped or the list is refreshed.
                searchMsg = s.toString();
                iv_del.setVisibility(TextUtils.isEmpty(searchMsg) ? View.INVISIBLE : View.VISIBLE);
                tv_search.setTextColor(getResources().getColor(TextUtils.isEmpty(searchMsg) ? R.color.hui333 : R.color.qianhong2));
            }
        });
        srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                isClear = false;
                initData(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh leaves isClear as it is, which is true after any finished request, so
                // the first page replaces the list.
                page = 1;
                initData(false);
            }
        });
        adapter.setOnItemClickListener(new MyRlProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Returns the tapped item to the caller and closes the screen.
                setResult(RESULT_OK, new Intent().putExtra("SELECT_PRODUCT", adapter.getItem(position)));
                finish();
            }
        });

    }

    /**
     * isLoading is passed on to NetUtils; the first load and a search pass true, while pull
     * gestures pass false.
     */
    private void initData(boolean isLoading) {
        // The request carries 20 items per page, the current page, the search text, the token from
        // UniBox, the current time in whole seconds and the version name.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UniBox.getInstance().getData());
        map.put("SearchKey", Tools.getString(searchMsg));
        map.put("pageSize", "20");
        map.put("pageIndex", String.valueOf(page));
        map.put("unixtime", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("appVersionCode", Const.VERSION_NAME);
        NetUtils.getInstance().loadUrl(this, "https://api.example/api/Company/NewJPProduct", map, isLoading, new NetUtils.CallBack() {
            @Override
            public void onSuccess(String json, String tag) throws Exception {
                SelectProductResult result = JSON.parseObject(json, SelectProductResult.class);
                if (result.getCode() == 0) {
                    // An empty page ends loading with no more data, so load more stays off until a
                    // non-empty page calls setNoMoreData(false).
                    if (result.getResult() == null || result.getResult().isEmpty()) {
                        srl.finishRefresh().finishLoadMoreWithNoMoreData();
                    } else {
                        srl.setNoMoreData(false);
                        srl.finishRefresh().finishLoadMore();
                    }
                    // Only a replacing response updates the empty view. With no search text, an
                    // empty list also hides the search bar and its line; with search text, only
                    // the message changes.
                    if (isClear) {
                        if (result.getResult() == null || result.getResult().isEmpty()) {
                            if (TextUtils.isEmpty(searchMsg)) {
                                ll_search.setVisibility(View.GONE);
                                v_line.setVisibility(View.GONE);
                                tv_empty.setText("您还没有可以关联的产品哦~");
                            } else {
                                tv_empty.setText("暂时没有您搜索的产品，请您关联其他产品");
                            }
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                        }
                        adapter.setData(result.getResult());
                    } else {
                        adapter.addData(result.getResult());
                    }
                    isClear = true;
                } else {
                    // A failed load more puts page back, so retrying asks for the same page again.
                    if (!isClear) {
                        page--;
                        isClear = true;
                    }
                    // Both the refresh and load-more spinners are stopped, whichever gesture
                    // started the request.
                    srl.finishRefresh().finishLoadMore();
                    ToastUtils.showToast(SelectProductActivity.this, result.getMsg());
                }
            }

            @Override
            public void onFail(String msg, String tag) {
                if (!isClear) {
                    page--;
                    isClear = true;
                }
                srl.finishRefresh().finishLoadMore();
                ToastUtils.showToast(SelectProductActivity.this, msg);
            }
        });
    }

    private void init() {
        remeasureBar(SelectProductActivity.this);
        ll_search = findViewById(R.id.ll_search);
        ll_empty = findViewById(R.id.ll_empty);
        tv_empty = findViewById(R.id.tv_empty);
        v_line = findViewById(R.id.v_line);
        iv_del = findViewById(R.id.iv_del);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        srl = findViewById(R.id.srl);
        rl = findViewById(R.id.rl);
        rl.setLayoutManager(new LinearLayoutManager(this));

        adapter = new MyRlProductAdapter(this);
        rl.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            // A search hides the keyboard and restarts from page 1, replacing the list because
            // isClear is true after any finished request.
            KeyboardUtils.hide(this);
            page = 1;
            initData(true);
        } else if (v.getId() == R.id.iv_del) {
            et_search.setText("");
        }
    }
}
