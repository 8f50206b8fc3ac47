/*
 * Shows one investment product picked from the list. The InvestmentProduct passed in the intent
 * supplies the name, type, ids and company right away. The image, specification and description
 * come from a BizInfo request keyed by the product id. onCreate runs initViews, initListeners,
 * then initData, which sizes the image, reads the intent extra and starts the request. Clicks go
 * back, open the message screen or the merchant screen using values from the passed product, or
 * show the large image in a popup after the response has set imageUrl.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.DisplayHelper;
import com.ralrovel.spzs.util.ImageSizeHelper;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.ImagePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class InvesProductInfoActivity extends BaseActivity {

	// 返回按钮
	private ImageView returnIcon = null;
	// 产品图片
	private ImageView productImageView = null;
	// 标题
	private TextView titleView = null;
	// 产品名称
	private TextView productNameView = null;
	// 产品类型
	private TextView productTypeView = null;
	// 产品规格
	private TextView productStandardView = null;
	// 产品描述
	private TextView productDescView = null;
	// 留言
	private LinearLayout leaveMsgLayout = null;
	// 查看商户
	private LinearLayout merchantLayout = null;

	// 招商列表选择项
	private InvestmentProduct selectedItem = null;
	// 图片加载器
	private ImageLoader imageLoader = null;
	// 屏幕辅助类
	private DisplayHelper screenHelper = null;
	// 弹出框中显示的图片地址
	private String imageUrl = null;
	// 图片弹出框
	private ImagePopup imagePopup = null;

	// 设置正方形显示的宽度和高度
	private void setSquareSize(ImageView iv) {
		// The cast requires the image's parent to be a LinearLayout. The side is two fifths of the
		// screen width using integer division: a width of 1080 px gives 1080/5 = 216, times 2 =
		// 432 px, used for both width and height.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
		layoutParams.height = 2 * (screenHelper.getScreenWidth() / 5);
		layoutParams.width = layoutParams.height;
		iv.setLayoutParams(layoutParams);
	}

	// 加载产品详情信息
	private void loadProductInfo() {
		// The dialog shown here is closed on failure, and on success it is closed after the views
		// are filled, whether or not parsing worked.
		this.showLoadingDialog();
		JSONObject request = this.buildRequestParams();
		HttpClient.getInstance().post("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=BizInfo", request,
				new HttpClient.ResponseCallback() {

			@Override
			public void onFailure(String error) {
				dismissLoadingDialog();
				showToast(error);
			}

			@Override
			public void onSuccess(JSONObject response) {
				InvestmentProduct product = null;
				try {
					// Product fields are read from the Result object; if it is absent, the
					// JSONException leaves product null and the views keep their layout text.
					product = InvestmentProduct.fromJson(response.getJSONObject("Result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (product != null) {
					// The same image path gets two suffixes: a small one for the inline thumbnail,
					// and a large one stored in imageUrl for the popup.
					imageLoader.displayImage("http://www.merchant-portal.example" + product.getImagePath()
							+ ImageSizeHelper.getSmallImageSuffix(InvesProductInfoActivity.this), productImageView);
					imageUrl = "http://www.merchant-portal.example" + product.getImagePath()
							+ ImageSizeHelper.getLargeImageSuffix(InvesProductInfoActivity.this);
					productStandardView.setText(product.getStandard());
					// Four leading spaces indent the first line of the description.
					productDescView.setText("    " + product.getDescription());
				}
				dismissLoadingDialog();
			}

		});
	}

	// 生成请求参数
	private JSONObject buildRequestParams() {
		JSONObject request = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			// Sends the product id of the item passed from the list, so selectedItem must be set
			// before loadProductInfo runs.
			param.put("Id", selectedItem.getProductId());
			request.put("ClientInfo", "Android");
			request.put("Param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.returnIcon = (ImageView) this.findViewById(R.id.ivReturn);
		this.productImageView = (ImageView) this.findViewById(R.id.ivProduct);
		this.titleView = (TextView) this.findViewById(R.id.tvTitle);
		this.productNameView = (TextView) this.findViewById(R.id.tvProductName);
		this.productTypeView = (TextView) this.findViewById(R.id.tvProductType);
		this.productStandardView = (TextView) this.findViewById(R.id.tvProductStandar);
		this.productDescView = (TextView) this.findViewById(R.id.tvProductDesc);
		this.leaveMsgLayout = (LinearLayout) this.findViewById(R.id.linearLeaveMsg);
		this.merchantLayout = (LinearLayout) this.findViewById(R.id.linearToMerchant);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		returnIcon.setOnClickListener(clickListener);
		leaveMsgLayout.setOnClickListener(clickListener);
		merchantLayout.setOnClickListener(clickListener);
		productImageView.setOnClickListener(clickListener);
	}

	@Override
	protected void initData() {
		super.initData();
		titleView.setText("产品详情");
		// screenHelper must exist before setSquareSize, which reads the screen width from it.
		screenHelper = new DisplayHelper(this);
		setSquareSize(productImageView);
		// The list screen puts the tapped InvestmentProduct under SelectItem; this screen needs it
		// because the name and type are shown at once and the ids feed the request and both click
		// targets.
		selectedItem = (InvestmentProduct) this.getIntent().getSerializableExtra("SelectItem");
		productNameView.setText(selectedItem.getName());
		productTypeView.setText(selectedItem.getProductType());
		imageLoader = ImageLoader.getInstance();
		this.loadProductInfo();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivReturn:
				InvesProductInfoActivity.this.finish();
				break;
			case R.id.linearLeaveMsg:
				// 留言
				Intent intent = new Intent(InvesProductInfoActivity.this, LeaveMsgActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("productName", selectedItem.getName());
				bundle.putInt("userId", selectedItem.getUserId());
				bundle.putInt("productId", selectedItem.getProductId());
				bundle.putString("productTypeId", selectedItem.getProductTypeId());
				bundle.putInt("MsgType", 1);
				intent.putExtra("productInfo", bundle);

				InvesProductInfoActivity.this.startActivity(intent);
				break;
			case R.id.linearToMerchant:
				// The merchant screen gets the company name and owner id, bundled under
				// CompanyInfo.
				Intent merchantIntent = new Intent(InvesProductInfoActivity.this, EnterpriseInfoActivity.class);
				Bundle merchantBundle = new Bundle();
				merchantBundle.putString("CompanyName", selectedItem.getCompanyName());
				merchantBundle.putInt("UserId", selectedItem.getUserId());
				merchantIntent.putExtra("CompanyInfo", merchantBundle);
				InvesProductInfoActivity.this.startActivity(merchantIntent);
				break;
			case R.id.ivProduct:
				// The popup is built once, using the imageUrl held at the first tap, and the same
				// instance is reused on later taps.
				if (imagePopup == null) {
					imagePopup = new ImagePopup(InvesProductInfoActivity.this, imageUrl);
				}
				imagePopup.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invesprodct_info);
		this.initViews();
		this.initListeners();
		this.initData();
	}

	@Override
	public void onPause() {
		// Baidu Mobile Statistics page tracking: onPause and onResume each log, call super, then
		// notify StatService.
		Logger.log("Baidu Mobstat", "InvesProductInfoActivity.onPause()");
		super.onPause();
		StatService.onPause(this); // 百度移动分析
	}

	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "InvesProductInfoActivity.OnResume()");
		super.onResume();
		StatService.onResume(this); // 百度移动分析
	}

}
