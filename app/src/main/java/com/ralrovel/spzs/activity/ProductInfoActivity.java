/*
 * Shows one product's detail. The Product2 passed in the intent supplies the name, type and ids
 * shown at once. requestProductInfo then posts the product id to the ProductInfo endpoint. On
 * success it loads a small image into the square image view, keeps the large image URL for the
 * full-size popup, and fills the standard and description fields. Taps open that popup, a
 * leave-message screen seeded with the product's details, or the merchant's EnterpriseInfoActivity
 * page.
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
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.Product2;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.DisplayHelper;
import com.ralrovel.spzs.util.ImageSizeHelper;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.ImagePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoActivity extends BaseActivity implements View.OnClickListener {
    
    private ImageView returnButton = null;
    private ImageView productImage = null;
    private TextView titleView = null;
    private TextView productNameView = null;
    private TextView productTypeView = null;
    private TextView standardView = null;
    private TextView descView = null;
    private LinearLayout leaveMsgLayout = null;
    private LinearLayout merchantLayout = null;
    
    /**
     * Deserialized from the "SelectItem" extra in initData. The request body and both navigation
     * bundles read from it, so it must be set before requestProductInfo runs.
     */
    private Product2 product = null;
    private ImageLoader imageLoader = null;
    private DisplayHelper screenUtils = null;
    /**
     * Large-image URL, null until a ProductInfo reply arrives.
     */
    private String imageUrl = null;
    /**
     * Built on the first tap of the image with the imageUrl held at that moment, then reused on
     * later taps.
     */
    private ImagePopup imagePopup = null;

    /**
     * Sizes the view to two fifths of the screen width on both sides. The integer division runs
     * first, so a width of 1080 gives 1080/5*2 = 432, and 1084 also gives 432. The layout params
     * are cast to LinearLayout.LayoutParams, so the view must sit in a LinearLayout.
     */
    private void setSquareSize(ImageView imageView) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.height = screenUtils.getScreenWidth() / 5 * 2;
        params.width = params.height;
        imageView.setLayoutParams(params);
    }
    
    private void requestProductInfo() {
        // Unlike the other screens' requests, this one shows its own loading dialog, and either
        // callback dismisses it.
        showLoadingDialog();
        String url = "http://www.server.example/Ashx/IWebService.ashx?method=ProductInfo";
        HttpClient.getInstance().post(url, buildRequestJson(), new HttpClient.ResponseCallback() {
            
            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                showToast(message);
            }
            
            @Override
            public void onSuccess(JSONObject response) {
                Product2 detail = Product2.parse(response);
                // URL is the server root plus the image path plus a size suffix from
                // ImageSizeHelper. The small variant is shown now, while the large one below is
                // only stored for the popup.
                imageLoader.displayImage("http://www.server.example" + detail.getImage()+ ImageSizeHelper.getSmallImageSuffix(ProductInfoActivity.this), productImage);
                imageUrl = "http://www.server.example" + detail.getImage() + ImageSizeHelper.getLargeImageSuffix(ProductInfoActivity.this);
                standardView.setText(detail.getStandard());
                descView.setText(detail.getDesc());
                dismissLoadingDialog();
            }
        });
    }
    
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("Id", product.getId());

            json.put("ClientInfo", "Android");
            json.put("Param", paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void initViews() {
        super.initViews();
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        productImage = (ImageView) findViewById(R.id.ivProduct);
        titleView = (TextView) findViewById(R.id.tvTitle);
        productNameView = (TextView) findViewById(R.id.tvProductName);
        productTypeView = (TextView) findViewById(R.id.tvProductType);
        standardView = (TextView) findViewById(R.id.tvProductStandar);
        descView = (TextView) findViewById(R.id.tvProductDesc);
        leaveMsgLayout = (LinearLayout) findViewById(R.id.linearLeaveMsg);
        merchantLayout = (LinearLayout) findViewById(R.id.linearToMerchant);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        returnButton.setOnClickListener(this);
        leaveMsgLayout.setOnClickListener(this);
        merchantLayout.setOnClickListener(this);
        productImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("产品详情");
        // Must exist before setSquareSize, which reads the screen width from it.
        screenUtils = new DisplayHelper(this);
        setSquareSize(productImage);
        product = (Product2) getIntent().getSerializableExtra("SelectItem");
        productNameView.setText(product.getName());
        productTypeView.setText(InvestmentProduct.getTypeName(this, product.getTypeId()));
        
        // Assigned before requestProductInfo because the success callback draws the image through
        // it.
        imageLoader = ImageLoader.getInstance();
        requestProductInfo();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
            case R.id.ivProduct:
                if (imagePopup == null) {
                    imagePopup = new ImagePopup(this, imageUrl);
                }
                imagePopup.show();
                break;
            case R.id.linearLeaveMsg: {
                Intent intent = new Intent(this, LeaveMsgActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("productName", product.getName());
                bundle.putInt("userId", product.getUserId());
                bundle.putInt("productId", product.getId());
                bundle.putString("productTypeId", product.getTypeId());
                // Leave-message extras go under "productInfo", with a fixed MsgType of 4 alongside
                // the product name, owner user id, product id and type id.
                bundle.putInt("MsgType", 4);
                intent.putExtra("productInfo", bundle);
                startActivity(intent);
            } break;
            case R.id.linearToMerchant: {
                Intent intent = new Intent(this, EnterpriseInfoActivity.class);
                Bundle bundle = new Bundle();
                // The merchant page receives only the company name and the product owner's user
                // id, without the description that MySelectActivity also sends.
                bundle.putString("CompanyName", product.getCompanyName());
                bundle.putInt("UserId", product.getUserId());
                intent.putExtra("CompanyInfo", bundle);
                startActivity(intent);
            } break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after this layout is set, then listeners are wired, then
        // initData reads the intent and starts the request.
        setContentView(R.layout.activity_product_info);
        initViews();
        initListeners();
        initData();
    }
    
    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", "ProductInfoActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "ProductInfoActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
