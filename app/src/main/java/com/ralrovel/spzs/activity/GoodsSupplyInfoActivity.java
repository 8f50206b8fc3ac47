/*
 * Shows the details of one goods-supply listing. The listing id arrives in the intent and is
 * posted to the GoodsInfo service method. The response is parsed into a GoodsInfo and copied into
 * the text views. onCreate looks up the views first, then attaches listeners, then runs initData,
 * which reads the id, shows the loading dialog and starts the request, so every view field is set
 * before the callback can use it. Both callbacks close the loading dialog, and a failure only
 * shows the error text as a toast.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.model.GoodsInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货源信息详情页
 */
public class GoodsSupplyInfoActivity extends BaseActivity implements View.OnClickListener {

	// 返回图标
	private ImageView returnIcon = null;
	// 标题
	private TextView titleView = null;

	// 区间--起点
	private TextView startingView = null;
	// 区间--终点
	private TextView destinationView = null;
	// 货物名称
	private TextView goodsNameView = null;
	// 货物类型
	private TextView goodsTypeView = null;
	// 货物重量
	private TextView goodsWeightView = null;
	// 货物件数
	private TextView goodsCountView = null;
	// 货物体积
	private TextView goodsVolumeView = null;

	// 运输类型
	private TextView transTypeView = null;
	// 截止时间
	private TextView deadlineView = null;
	// 注意事项--货物标签，如危险品、易碎等
	private TextView noticeView = null;
	// 货主企业
	private TextView ownerNameView = null;
	// 联系人
	private TextView contactView = null;
	// 电话
	private TextView contactTelView = null;
	// 手机
	private TextView contactPhoneView = null;
	// 发布时间
	private TextView postDateView = null;
	// 货源备注
	private TextView remarkView = null;

	// 货源ID
	private int goodsId = -1;

	// 绑定货源数据
	private void bindGoodsInfo(GoodsInfo info) {
		// Runs from the response callback after initViews has set every view field; each view gets
		// one GoodsInfo value as text.
		startingView.setText(info.getStarting());
		destinationView.setText(info.getDestination());
		goodsNameView.setText(info.getGoodsName());
		goodsTypeView.setText(info.getGoodsType());
		// Weight and volume are the only values given unit suffixes; a weight of 12 shows as
		// "12吨".
		goodsWeightView.setText(info.getWeight() + "吨");
		goodsCountView.setText(info.getCount());
		goodsVolumeView.setText(info.getVolume() + "立方米");
		transTypeView.setText(info.getTransType());
		deadlineView.setText(info.getDeadline());
		// The notice view gets a comma-separated list of the flags set on the listing, built by
		// buildTagText.
		noticeView.setText(this.buildTagText(info));
		ownerNameView.setText(info.getOwnerName());
		contactView.setText(info.getContact());
		contactTelView.setText(info.getContactTel());
		contactPhoneView.setText(info.getContactPhone());
		postDateView.setText(info.getPostDate());
		remarkView.setText(info.getRemark());
	}

	// 创建货源信息标签文本
	private String buildTagText(GoodsInfo info) {
		// Each flag equal to 1 adds its label in a fixed order: dangerous, fragile,
		// moisture-proof, upward; any other value leaves that label out.
		List<String> tags = new ArrayList<String>();
		if (info.getDangerous() == 1) {
			tags.add("危险品");
		}
		if (info.getFragile() == 1) {
			tags.add("易碎");
		}
		if (info.getMoistureProof() == 1) {
			tags.add("防潮");
		}
		if (info.getUpward() == 1) {
			tags.add("向上");
		}
		// List.toString gives "[a, b]", and cutting the first and last character leaves "a, b";
		// with dangerous and fragile set this gives "危险品, 易碎", and with no flags "[]" becomes an
		// empty string.
		return tags.toString().substring(1, tags.toString().length() - 1);
	}

	// 构建请求参数
	private JSONObject buildRequestParams() {
		// The request body has the shape {"Param":{"Id":goodsId},"ClientInfo":"Android"}; goodsId
		// is -1 when the intent carried no Id extra.
		JSONObject request = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			param.put("Id", goodsId);
			request.put("Param", param);
			request.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	// 请求货源信息详情
	private void requestGoodsInfo() {
		// On success the whole response object, not a nested field, is handed to
		// GoodsInfo.fromJson.
		HttpClient.getInstance().post("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=GoodsInfo",
				this.buildRequestParams(), new HttpClient.ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				dismissLoadingDialog();
				bindGoodsInfo(GoodsInfo.fromJson(response));
			}

			@Override
			public void onFailure(String error) {
				dismissLoadingDialog();
				showToast(error);
			}
		});
	}

	@Override
	protected void initViews() {
		super.initViews();
		returnIcon = (ImageView) this.findViewById(R.id.ivReturn);
		titleView = (TextView) this.findViewById(R.id.tvTitle);

		startingView = (TextView) this.findViewById(R.id.tvStarting);
		destinationView = (TextView) this.findViewById(R.id.tvDestination);
		goodsNameView = (TextView) this.findViewById(R.id.tvGoodsName);
		goodsTypeView = (TextView) this.findViewById(R.id.tvGoodsType);
		goodsWeightView = (TextView) this.findViewById(R.id.tvGoodsWeight);
		goodsCountView = (TextView) this.findViewById(R.id.tvGoodsCount);
		goodsVolumeView = (TextView) this.findViewById(R.id.tvGoodsVolume);
		transTypeView = (TextView) this.findViewById(R.id.tvTransType);
		deadlineView = (TextView) this.findViewById(R.id.tvDeadline);
		noticeView = (TextView) this.findViewById(R.id.tvNotice);
		ownerNameView = (TextView) this.findViewById(R.id.tvOwnerName);
		contactView = (TextView) this.findViewById(R.id.tvContact);
		contactTelView = (TextView) this.findViewById(R.id.tvContactTel);
		contactPhoneView = (TextView) this.findViewById(R.id.tvContactPhone);
		postDateView = (TextView) this.findViewById(R.id.tvPostDate);
		remarkView = (TextView) this.findViewById(R.id.tvRemark);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		returnIcon.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		titleView.setText("货源信息");
		// The id is read before requestGoodsInfo runs, because buildRequestParams reads this field
		// when it builds the request.
		goodsId = this.getIntent().getIntExtra("Id", -1);

		// The dialog opened here is closed by either callback of the request.
		this.showLoadingDialog();
		this.requestGoodsInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivReturn:
			// Closes this screen through the shared ActivityStack instead of calling finish()
			// directly.
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_supply_info);
		this.initViews();
		this.initListeners();
		this.initData();
	}

	@Override
	public void onPause() {
		// Baidu Mobile Statistics page tracking pairs this call with StatService.onResume; each
		// method logs, calls super, then notifies StatService.
		Logger.log("Baidu Mobstat", "GoodsSupplyInfoActivity.onPause()");
		super.onPause();
		StatService.onPause(this); // 百度移动分析
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "GoodsSupplyInfoActivity.OnResume()");
		super.onResume();
		StatService.onResume(this); // 百度移动分析
	}

}
