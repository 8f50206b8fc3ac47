/*
 * Takes a keyword and opens either the product library or the enterprise library, depending on the
 * radio button. The keyword is passed as the "Keyword" extra. Setup follows the same three-step
 * order in onCreate, and the return icon finishes through ActivityStack.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;

/**
 * 搜索：按关键字查找产品或企业
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivReturn = null;
	private TextView tvTitle = null;
	private EditText etKeyword = null;
	private RadioButton rbProduct = null;
	private Button btnSearch = null;

	@Override
	protected void initViews() {
		super.initViews();
		ivReturn = (ImageView) findViewById(R.id.ivReturn);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		rbProduct = (RadioButton) findViewById(R.id.rbSearchProduct);
		btnSearch = (Button) findViewById(R.id.btnSearch);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		ivReturn.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		tvTitle.setText("搜索");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			// Input is trimmed, so whitespace-only text counts as empty: "   " becomes "", a toast
			// appears, and no screen opens.
			String keyword = etKeyword.getText().toString().trim();
			if (keyword.length() == 0) {
				showToast("请输入关键字");
				break;
			}
			// With the product radio checked, ProductLibraryActivity opens; otherwise
			// EnterpriseLibraryActivity opens.
			Intent intent = new Intent(this, rbProduct.isChecked() ? ProductLibraryActivity.class : EnterpriseLibraryActivity.class);
			intent.putExtra("Keyword", keyword);
			startActivity(intent);
			break;
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// initViews must run first, because the next two steps use the fields it sets.
		initViews();
		initListeners();
		initData();
	}
}
