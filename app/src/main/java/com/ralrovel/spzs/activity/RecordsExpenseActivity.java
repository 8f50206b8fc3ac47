/*
 * Shows the signed-in user's expense records in a paged pull-to-refresh list, filtered by a start
 * and end date and ordered by a chosen sort type. onCreate builds the views, seeds the date range
 * to the last 30 days up to today, and requests page 1. The date pickers, the sort popup and
 * pull-down all reset to page 1. Pull-up asks for the next page. Every request goes through
 * requestRecords, which reads the shared state: session, the two date labels, sortType and
 * pageIndex. Its callbacks then update the adapter, pageIndex and totalPages.
 */
package com.ralrovel.spzs.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.adapter.ExpenseRecordAdapter;
import com.ralrovel.spzs.model.ExpenseRecord;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.net.HttpClient.ResponseCallback;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.DateUtil;
import com.ralrovel.spzs.view.CustomDatePickerDialog;
import com.ralrovel.spzs.view.CustomDatePickerDialog.OnDateSelectListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsExpenseActivity extends BaseActivity implements OnClickListener {

	private TextView startDateView;
	private TextView endDateView;

	/**
	 * Start date parts with a one-based month, seeded by initData and overwritten by each
	 * start-picker selection; they also seed the picker when it is first built.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	/**
	 * Built on first use and reused, so later openings keep the picker's own last state instead of
	 * re-reading the start fields.
	 */
	private CustomDatePickerDialog startPicker;

	private int endYear;
	private int endMonth;
	private int endDay;
	private CustomDatePickerDialog endPicker;

	private PopupWindow sortPopup;
	/**
	 * Filled once, in tv_1..tv_5 order, so list index i is the sort item that highlightSortItem(i)
	 * marks.
	 */
	private List<TextView> sortItemViews = new ArrayList<TextView>();

	/**
	 * One-based page number sent as "Page"; pull-up increments it and an empty or out-of-range
	 * reply steps it back.
	 */
	private int pageIndex = 1;
	private int sortType = 1;

	private PullToRefreshListView listView;
	private List<ExpenseRecord> records;
	private ExpenseRecordAdapter adapter;

	private UserInfo session;

	/**
	 * Page count taken from the first record of the latest non-empty reply; 0 until then, which
	 * turns off the past-the-end check in onFailure.
	 */
	private int totalPages = 0;

	/**
	 * Inflates the popup and wires its five items only on the first call; every call after that
	 * just toggles it between shown and dismissed.
	 */
	private void showSortPopup(View parent) {
		if (sortPopup == null) {
			View popupView = LayoutInflater.from(this).inflate(R.layout.pop_finance_sort, null);

			sortPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// A non-null background together with focusable lets the popup close on a touch
			// outside it or on back, not only through an item click.
			sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			sortPopup.setFocusable(true);

			TextView tv1 = (TextView) popupView.findViewById(R.id.tv_1);
			TextView tv2 = (TextView) popupView.findViewById(R.id.tv_2);
			TextView tv3 = (TextView) popupView.findViewById(R.id.tv_3);
			TextView tv4 = (TextView) popupView.findViewById(R.id.tv_4);
			TextView tv5 = (TextView) popupView.findViewById(R.id.tv_5);
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			tv3.setOnClickListener(this);
			tv4.setOnClickListener(this);
			tv5.setOnClickListener(this);
			// Only the last two items are relabelled with expense-specific text; the first three
			// keep the layout's labels.
			tv4.setText(getString(R.string.sort_expense_4));
			tv5.setText(getString(R.string.sort_expense_5));

			sortItemViews.add(tv1);
			sortItemViews.add(tv2);
			sortItemViews.add(tv3);
			sortItemViews.add(tv4);
			sortItemViews.add(tv5);
		}

		if (sortPopup.isShowing()) {
			sortPopup.dismiss();
		} else {
			sortPopup.showAsDropDown(parent);
		}
	}

	/**
	 * Colours the chosen index gray and every other item black; an index outside 0..4 leaves all
	 * items black.
	 */
	private void highlightSortItem(int index) {
		for (int i = 0; i < sortItemViews.size(); i++) {
			TextView tv = sortItemViews.get(i);
			if (i == index) {
				tv.setTextColor(getResources().getColor(R.color.gray));
			} else {
				tv.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * Used whenever a filter or sort changes: it closes the popup, drops the loaded records and
	 * restarts paging from page 1.
	 */
	private void reloadList() {
		if (sortPopup != null && sortPopup.isShowing()) {
			sortPopup.dismiss();
		}
		records.clear();
		pageIndex = 1;
		requestRecords();
	}

	/**
	 * Builds the JSON body from the current filters and page, then posts it; the reply's callbacks
	 * decide whether rows are replaced, appended or the page is rolled back.
	 */
	private void requestRecords() {
		JSONObject req = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", session.getUserId());
			param.put("StartTime", startDateView.getText());
			// Dates go as the label text, e.g. "2024-3-5" from a picker selection, with no zero
			// padding.
			param.put("EndTime", endDateView.getText());
			param.put("SortType", sortType);
			param.put("Page", pageIndex);
			// Fixed page size of 10 records per request.
			param.put("Size", 10);
			req.put("Param", param);
			req.put("ClientInfo", "Android");
		} catch (JSONException e) {
			// A build error is only logged, and the possibly incomplete body is still sent.
			e.printStackTrace();
		}

		HttpClient.getInstance().post("http://api.example/ashx/IInfService.ashx?method=GETEXPENSERECORD", req, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject res) {
				// The refresh spinner and loading dialog are cleared first, so they close even
				// when Code is not 1.
				listView.onRefreshComplete();
				dismissLoadingDialog();

				// On page 1 the old rows are dropped before adding, so a refresh replaces the list
				// instead of appending to it.
				if (pageIndex == 1) {
					adapter.clear();
				}

				// Only Code 1 is handled; any other code leaves the list as it is (already emptied
				// when this was page 1).
				int code = res.optInt("Code", 0);
				if (code == 1) {
					JSONArray dataArray = res.optJSONArray("Result");
					List<ExpenseRecord> list = ExpenseRecord.parseList(dataArray);
					if (list.size() > 0) {
						// Every record is expected to carry the total page count, so the first one
						// is enough.
						totalPages = list.get(0).getTotalPages();
						adapter.addRecords(list);
					} else {
						showToast(getString(R.string.no_more_data));
						// An empty page undoes the pull-up increment, so the next pull-up asks for
						// the same page again.
						pageIndex--;
					}
				}
			}

			@Override
			public void onFailure(String message) {
				dismissLoadingDialog();

				// The failure is read as the end of the data when the page is past the known
				// count, e.g. totalPages 3 and pageIndex 4 shows "no more data" and returns to 3;
				// otherwise the server message is shown.
				if (totalPages > 0 && pageIndex > totalPages) {
					showToast(getString(R.string.no_more_data));
					pageIndex--;
				} else {
					showToast(message);
				}
				listView.onRefreshComplete();
			}

		});
	}

	private void showStartDatePicker() {
		if (startPicker == null) {
			startPicker = new CustomDatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new OnDateSelectListener() {

				@Override
				public void onDateSelect(DatePicker datePicker, int year, int month, int date) {
					// The listener's month is treated as zero-based and shifted to one-based
					// before it is shown and stored.
					month = month + 1;
					startDateView.setText(year + "-" + month + "-" + date);
					startYear = year;
					startMonth = month;
					startDay = date;
					// A new start date invalidates the loaded pages, so the list restarts from
					// page 1.
					reloadList();
				}

			}, startYear, startMonth, startDay);
		}
		startPicker.show();
	}

	private void showEndDatePicker() {
		if (endPicker == null) {
			endPicker = new CustomDatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new OnDateSelectListener() {

				@Override
				public void onDateSelect(DatePicker datePicker, int year, int month, int date) {
					month = month + 1;
					endDateView.setText(year + "-" + month + "-" + date);
					endYear = year;
					endMonth = month;
					endDay = date;
					reloadList();
				}

			}, endYear, endMonth, endDay);
		}
		endPicker.show();
	}

	/**
	 * Finds and wires every view; it must run before initData, which writes into startDateView.
	 */
	@Override
	protected void initViews() {
		super.initViews();

		findView(R.id.ivReturn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findView(R.id.tvTitle)).setText(getString(R.string.expense_records));

		startDateView = (TextView) findViewById(R.id.tv_date_start);
		startDateView.setOnClickListener(this);
		endDateView = (TextView) findViewById(R.id.tv_date_end);
		endDateView.setOnClickListener(this);
		// The end date defaults to today's text from DateUtil; initData sets only the start label.
		endDateView.setText(DateUtil.getToday());
		findViewById(R.id.tv_sort).setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		// BOTH enables pull-down (refresh from page 1) and pull-up (load the next page).
		listView.setMode(Mode.BOTH);
		listView.setEmptyView(findViewById(R.id.iv_nodata_view));
		setupPullLabels(listView);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				requestRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				requestRecords();
			}
		});
		setupPullLabels(listView);
		// The list handed to the adapter is the one reloadList clears.
		records = new ArrayList<ExpenseRecord>();
		adapter = new ExpenseRecordAdapter(this, records);
		listView.setAdapter(adapter);
	}

	/**
	 * Replaces only the pull-up (end) loading labels; the pull-down labels keep the library
	 * defaults.
	 */
	@Override
	protected void setupPullLabels(PullToRefreshListView refreshListView) {
		//自定义上拉加载文字描述
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("\u4e0a\u62c9\u52a0\u8f7d\u2026");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("\u653e\u5f00\u4ee5\u52a0\u8f7d\u2026");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("\u6b63\u5728\u8f7d\u5165\u2026");
	}
	
	/**
	 * Loads the session used for UserId and computes both date ranges; the end fields use today
	 * and the start fields use the date 30 days earlier.
	 */
	@Override
	protected void initData() {
		session = UserInfo.load(this);

		Calendar calendar = Calendar.getInstance();
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH) + 1;
		endDay = calendar.get(Calendar.DATE);

		calendar = Calendar.getInstance();
		// 当前时间减30天
		Date date = new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30);
		calendar.setTime(date);
		startYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March (2) is stored and shown as 3.
		startMonth = calendar.get(Calendar.MONTH) + 1;
		startDay = calendar.get(Calendar.DATE);
		startDateView.setText(startYear + "-" + startMonth + "-" + startDay);
	}

	/**
	 * Passes the servicePhone string to CallUtil.call.
	 */
	public void callService(View v) {
		CallUtil.call(this, getString(R.string.servicePhone));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date_start:
			showStartDatePicker();
			break;
		case R.id.tv_date_end:
			showEndDatePicker();
			break;
		case R.id.tv_sort:
			// The sort popup drops down anchored under the start-date label.
			showSortPopup(startDateView);
			break;
		// Items tv_1..tv_5 map to sortType 0..4 and to the same highlight index; reloadList runs
		// before the highlight changes.
		case R.id.tv_1:
			sortType = 0;
			reloadList();
			highlightSortItem(0);
			break;
		case R.id.tv_2:
			sortType = 1;
			reloadList();
			highlightSortItem(1);
			break;
		case R.id.tv_3:
			sortType = 2;
			reloadList();
			highlightSortItem(2);
			break;
		case R.id.tv_4:
			sortType = 3;
			reloadList();
			highlightSortItem(3);
			break;
		case R.id.tv_5:
			sortType = 4;
			reloadList();
			highlightSortItem(4);
			break;
		}
	}

	/**
	 * The order matters: the layout must exist before initViews, the views before initData, and
	 * the session and dates before the first request; the loading dialog is closed by that
	 * request's callbacks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records_expense);

		showLoadingDialog();
		initViews();
		initData();
		requestRecords();
	}
}
