/*
 * Shows one news category as a paged, pull-to-refresh list fetched from the NewsList service,
 * using the category ID from the "titleId" argument. loadData runs initData only when the view
 * exists, the fragment is visible and no load has succeeded yet. Pull-down reloads page 1, and
 * pull-up requests either the next page or a page whose load failed. newsList, the adapter and the
 * page counter are fields, so when only the view is recreated, onCreateView reattaches the adapter
 * and the loaded items reappear without a new request. Tapping a row opens the detail screen with
 * that item's ID.
 */
package com.ralrovel.spzs.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.NewsInfoActivity;
import com.ralrovel.spzs.adapter.NewsListAdapter;
import com.ralrovel.spzs.model.News;
import com.ralrovel.spzs.net.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private View rootView = null;
	private PullToRefreshListView listView = null;
	private NewsListAdapter adapter = null;
	private List<News> newsList = null;
	private int titleId = -1;
	/**
	 * Highest page shown, or the page to retry while retryPending is set; showNews resets it to 1
	 * on a first-page result.
	 */
	private int pageNo = -1;
	/**
	 * Cleared on the first success, so loadData stops calling initData.
	 */
	private boolean firstLoad = true;
	/**
	 * Set when a load fails for a later page, or for page 1 into an empty list; the next pull-up
	 * then repeats that page instead of advancing.
	 */
	private boolean retryPending = false;
	private boolean viewCreated;

	/**
	 * 构造新闻列表请求参数
	 * 
	 * @param titleId
	 *                标题ID
	 * @param pageNo
	 *                页码
	 * @return 新闻列表请求参数
	 */
	private JSONObject buildNewsParams(int titleId, int pageNo) {
		JSONObject params = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("NewsType", titleId);
			param.put("Page", pageNo);
			param.put("Size", 10);
			params.put("Param", param);
			params.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 显示新闻列表
	 * 
	 * @param data
	 *                数据
	 * @param pageNo
	 *                页码
	 */
	private void showNews(JSONObject data, int pageNo) {
		// Page 1 replaces the items and sets a fresh adapter. Later pages are appended and only
		// notify the adapter, unless no adapter exists yet.
		if (pageNo == 1) {
			newsList.clear();
			newsList.addAll(News.parseList(data));
			adapter = new NewsListAdapter(getActivity(), newsList);
			listView.setAdapter(adapter);
			listView.onRefreshComplete();
			this.pageNo = 1;
		} else {
			newsList.addAll(News.parseList(data));
			if (adapter == null) {
				adapter = new NewsListAdapter(getActivity(), newsList);
				listView.setAdapter(adapter);
				listView.onRefreshComplete();
			} else {
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		}
	}

	/**
	 * 加载新闻列表
	 * 
	 * @param titleId
	 *                标题ID
	 * @param pageNo
	 *                页码
	 */
	private void loadNews(final int titleId, final int pageNo) {
		HttpClient.getInstance().post(
				"http://www.foodportal.example/Ashx/IWebService.ashx?method=NewsList",
				buildNewsParams(titleId, pageNo), new HttpClient.ResponseCallback() {

					@Override
					public void onSuccess(JSONObject data) {
						firstLoad = false;
						retryPending = false;
						hideLoading();
						showNews(data, pageNo);
					}

					@Override
					public void onFailure(String message) {
						hideLoading();
						showShortToast(message);
						listView.onRefreshComplete();
						// Example: pages 1 and 2 are shown and pageNo is 2. Pull-up asks for 3 and
						// fails, so pageNo stays 3 with retryPending set. The next pull-up asks
						// for 3 again, and its success clears the flag, so the one after asks for
						// 4. A failed page 1 refresh over existing items sets nothing.
						if (pageNo > 1 || newsList.isEmpty()) {
							retryPending = true;
							NewsListFragment.this.pageNo = pageNo;
						}
					}
				});
	}

	@Override
	protected void initView() {
		super.initView();
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.pulltorefreshListView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initPullLabels(listView);
	}

	@Override
	protected void initListener() {
		super.initListener();
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// The arguments must contain titleId, which is sent as NewsType.
		titleId = getArguments().getInt("titleId");
		// A new list is made each time, so a repeated initData after a failed first load starts
		// empty.
		newsList = new ArrayList<News>();
		showLoading();
		loadNews(titleId, 1);
	}

	@Override
	protected void loadData() {
		super.loadData();
		if (viewCreated) {
			if (visible) {
				if (firstLoad) {
					initData();
				}
			}
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadNews(titleId, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上次加载失败时重试同一页
			if (retryPending) {
				loadNews(titleId, pageNo);
			} else {
				loadNews(titleId, ++pageNo);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news_list, null);
		viewCreated = true;
		initView();
		initListener();
		// Reusing an adapter from an earlier view keeps the loaded news visible, because loadData
		// will not reload once a load has succeeded.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		loadData();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), NewsInfoActivity.class);
		// One is subtracted because the pull-to-refresh header occupies list position 0.
		intent.putExtra("newsId", newsList.get(position - 1).getId());
		startActivity(intent);
	}
}
