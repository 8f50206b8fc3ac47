/*
 * Lets the user bid coins on a product passed in through the launching intent. initData loads the
 * stored user. loadProduct then reads either an "InvestmentProduct" or a "Product" extra, records
 * which one in productType, fills in the name and type labels, and asks the server for the current
 * highest bid. A separate request fills in the user's coin balance. The returned maximum prefills
 * the bid box with one coin more, and tapping the bid button posts that amount to the endpoint
 * that matches productType. Every request body wraps its fields in a "Param" object next to a
 * "ClientInfo" of "Android".
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.Product2;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bid online activity.
 */
public class BidOnlineActivity extends BaseActivity implements View.OnClickListener
{

	/** Product type: 1 investment product, 2 admin product */
	private int productType = -1;

	// View
	/** Return button */
	private ImageView returnView = null;
	/** Bid title */
	private TextView titleView = null;
	/** Product name */
	private TextView productNameView = null;
	/** Product type */
	private TextView productTypeView = null;
	/** My gold coins */
	private TextView myGoldsView = null;
	/** Max bid msg */
	private TextView msgView = null;
	/** Bid number */
	private EditText bidInput = null;
	/** Bid button */
	private Button bidButton = null;

	// Data
	/** Investment product */
	private InvestmentProduct investmentProduct = null;
	/** Admin product */
	private Product2 product = null;
	/** User information */
	private UserInfo userInfo = null;

	/**
	 * Binds the widgets; it must run before initListeners and initData, which dereference these
	 * fields.
	 */
	@Override
	protected void initViews()
	{
		super.initViews();
		returnView = (ImageView) findViewById(R.id.ivReturn);
		titleView = (TextView) findViewById(R.id.tvTitle);
		productNameView = (TextView) findViewById(R.id.tvProductName);
		productTypeView = (TextView) findViewById(R.id.tvProductType);
		myGoldsView = (TextView) findViewById(R.id.tvMyGoldsincion);
		msgView = (TextView) findViewById(R.id.tvMsg);
		bidInput = (EditText) findViewById(R.id.etMyBid);
		bidButton = (Button) findViewById(R.id.btnBid);
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		returnView.setOnClickListener(this);
		bidButton.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		super.initData();
		titleView.setText("在线竞价");
		// userInfo must be loaded before loadProduct, because the request builders read its id and
		// member level.
		userInfo = UserInfo.load(this);
		loadProduct();
	}

	private void showMaxBid(JSONObject json)
	{
		try
		{
			// Example: a MaxPx of 120 shows 120 as the highest bid, recommends 121 and prefills
			// "121". If "Result" or "MaxPx" is absent, the JSONException is caught and the labels
			// keep their previous text.
			int maxPx = json.getJSONObject("Result").getInt("MaxPx");
			msgView.setText("目前全部招商最高竞价是" + maxPx + "个金信币,推荐您出价" + (maxPx + 1) + "个金信币");
			bidInput.setText("" + (maxPx + 1));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Show product information.
	 */
	private void loadProduct()
	{
		// The balance request is sent whatever extras the intent holds, even when it holds
		// neither.
		requestUserInfo();
		// The investment extra is checked first, so if both extras are present the "Product" extra
		// is ignored.
		if (null != getIntent().getSerializableExtra("InvestmentProduct"))
		{
			// The input product is investment product
			productType = 1;
			investmentProduct = (InvestmentProduct) getIntent()
					.getSerializableExtra("InvestmentProduct");
			productNameView.setText(investmentProduct.getName());
			// Both branches turn their type id into a label through InvestmentProduct.getTypeName.
			productTypeView.setText(InvestmentProduct.getTypeName(this, investmentProduct.getProductTypeId()));
			requestInvestmentMax();
			showLoadingDialog();

		}
		else if (null != getIntent().getSerializableExtra("Product"))
		{
			// The input product is admin product
			productType = 2;
			product = (Product2) getIntent().getSerializableExtra("Product");
			productNameView.setText(product.getName());
			productTypeView.setText(InvestmentProduct.getTypeName(this, product.getTypeId()));
			requestProductMax();
			showLoadingDialog();
		}
	}

	/**
	 * Request body for the balance lookup, keyed by the stored user's id.
	 */
	private JSONObject buildUserInfoParams()
	{
		JSONObject requestJson = new JSONObject();
		JSONObject param = new JSONObject();
		try
		{
			param.put("UserId", userInfo.getUserId());
			requestJson.put("Param", param);
			requestJson.put("ClientInfo", "Android");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return requestJson;
	}

	private void requestUserInfo()
	{
		HttpClient.getInstance().post("http://www.shop-portal.example/Ashx/IWebService.ashx?method=UserInfo", buildUserInfoParams(),
				new HttpClient.ResponseCallback()
				{

					@Override
					public void onFailure(String result)
					{
						dismissLoadingDialog();
						showToast(result);
					}

					@Override
					public void onSuccess(JSONObject jsonResult)
					{
						dismissLoadingDialog();
						UserInfo userInfo = UserInfo.fromJson(jsonResult);
						// The balance shown is bought plus gift coins; for example 30 bought and 5
						// gift shows "35". This local userInfo is parsed from the response and
						// does not replace the field.
						myGoldsView.setText((userInfo.getBuyGold() + userInfo.getGiftGold()) + "");
					}
				});
	}

	private JSONObject buildInvestmentMaxParams()
	{
		JSONObject requestJson = new JSONObject();
		JSONObject param = new JSONObject();
		try
		{
			// BizType is sent empty, so the request is not narrowed to one business type.
			param.put("BizType", "");
			// Users with a member level above zero are sent as UserType 2 and all others as 1; the
			// product query below uses the same rule.
			param.put("UserType", (userInfo.getMemberLevel() > 0 ? 2 : 1));
			requestJson.put("Param", param);
			requestJson.put("ClientInfo", "Android");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return requestJson;
	}

	private void requestInvestmentMax()
	{
		HttpClient.getInstance().post("http://www.shop-portal.example/Ashx/IWebService.ashx?method=BizBiddingMax", buildInvestmentMaxParams(),
				new HttpClient.ResponseCallback()
				{

					@Override
					public void onFailure(String result)
					{
						dismissLoadingDialog();
						showToast(result);
					}

					@Override
					public void onSuccess(JSONObject jsonResult)
					{
						dismissLoadingDialog();
						showMaxBid(jsonResult);
					}
				});
	}

	private JSONObject buildProductMaxParams()
	{
		JSONObject requestJson = new JSONObject();
		JSONObject param = new JSONObject();
		try
		{
			param.put("ProdType", "");
			param.put("UserType", (userInfo.getMemberLevel() > 0 ? 2 : 1));
			requestJson.put("Param", param);
			requestJson.put("ClientInfo", "Android");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return requestJson;
	}

	private void requestProductMax()
	{
		HttpClient.getInstance().post("http://www.shop-portal.example/Ashx/IWebService.ashx?method=ProdBiddingMax", buildProductMaxParams(),
				new HttpClient.ResponseCallback()
				{

					@Override
					public void onFailure(String result)
					{
						dismissLoadingDialog();
						showToast(result);
					}

					@Override
					public void onSuccess(JSONObject jsonResult)
					{
						dismissLoadingDialog();
						showMaxBid(jsonResult);
					}
				});
	}

	private JSONObject buildInvestmentBidParams()
	{
		JSONObject requestJson = new JSONObject();
		JSONObject param = new JSONObject();
		try
		{
			param.put("BizId", investmentProduct.getProductId());
			// CustId is taken from the product's own user id, not from the logged-in userInfo.
			param.put("CustId", investmentProduct.getUserId());
			param.put("IsBid", 1);
			// Px is the bid box text parsed as an integer; onClick only makes sure the text is not
			// empty before this runs.
			param.put("Px", Integer.valueOf(bidInput.getText().toString()));
			requestJson.put("Param", param);
			requestJson.put("ClientInfo", "Android");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return requestJson;
	}

	private void submitInvestmentBid()
	{
		HttpClient.getInstance().post("http://www.shop-portal.example/Ashx/IWebService.ashx?method=BizBidding", buildInvestmentBidParams(),
				new HttpClient.ResponseCallback()
				{

					@Override
					public void onFailure(String result)
					{
						dismissLoadingDialog();
						showToast(result);
					}

					@Override
					public void onSuccess(JSONObject jsonResult)
					{
						dismissLoadingDialog();
						// Success is reported with a fixed message, whatever the response body
						// holds.
						showToast("竞价成功！");
					}
				});
	}

	private JSONObject buildProductBidParams()
	{
		JSONObject requestJson = new JSONObject();
		JSONObject param = new JSONObject();
		try
		{
			// Same shape as the investment bid, but keyed by ProdId and sent to the product
			// bidding endpoint.
			param.put("ProdId", product.getId());
			param.put("CustId", product.getUserId());
			param.put("IsBid", 1);
			param.put("Px", Integer.valueOf(bidInput.getText().toString()));
			requestJson.put("Param", param);
			requestJson.put("ClientInfo", "Android");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return requestJson;
	}

	private void submitProductBid()
	{
		HttpClient.getInstance().post("http://www.shop-portal.example/Ashx/IWebService.ashx?method=ProdBidding", buildProductBidParams(),
				new HttpClient.ResponseCallback()
				{

					@Override
					public void onFailure(String result)
					{
						dismissLoadingDialog();
						showToast(result);
					}

					@Override
					public void onSuccess(JSONObject jsonResult)
					{
						dismissLoadingDialog();
						showToast("竞价成功！");
					}
				});
	}

	/**
	 * Submit the bid.
	 */
	private void submitBid()
	{
		// Case 1 and case 2 match the values loadProduct assigns; any other value, including the
		// initial -1, does nothing.
		switch (productType)
		{
		case 1:
			// Bid investment product
			showLoadingDialog();
			submitInvestmentBid();
			// The activity is finished right after the request is posted, without waiting for its
			// callback.
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		case 2:
			// Bid admin product
			showLoadingDialog();
			submitProductBid();
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			break;
		case R.id.btnBid:
			// Only empty input is rejected here; any non-empty text goes on to submitBid.
			if ("".equals(bidInput.getText().toString()))
			{
				showToast("请输入竞价数目！");
			}
			else
			{
				submitBid();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_online);
		// Without a network connection no views are bound and no listeners are set, so the screen
		// shows only the layout and a toast.
		if (NetworkUtil.isNetworkAvailable(this))
		{
			initViews();
			initListeners();
			initData();
		}
		else
		{
			showToast("无法连接网络，请检查您的网络设置！");
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// Each pause and resume is logged and reported to the stats service, so time spent on this
		// screen is tracked.
		Logger.log("Baidu Mobstat", "BidOnlineActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume()
	{
		Logger.log("Baidu Mobstat", "BidOnlineActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}

}
