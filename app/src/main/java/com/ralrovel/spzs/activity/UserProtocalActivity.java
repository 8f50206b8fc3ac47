/*
 * Shows the user licence agreement. After the usual view, listener and data setup, it posts an
 * empty JSON body to the agreement endpoint and loads the returned HTML into a WebView. A loading
 * dialog covers the request and is dismissed on both success and failure. A reply without a Result
 * object produces an error toast instead of content.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议
 */
public class UserProtocalActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView ;
    private ImageView returnButton ;
    private ProgressBar progressBar ;
    private WebView protocolView ;

    /**
     * 用户协议接口
     */
    private void loadProtocol() {
        String url = "https://www.service.example/Ashx/IWebService.ashx?method=PROTOCAL";
        showLoadingDialog();
        HttpClient.getInstance().post(url, new JSONObject(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissLoadingDialog();
                Logger.log("=====protocal====>", response.toString());
                try {
                    JSONObject result = response.getJSONObject("Result");
                    // optString does not throw when the Protocal key is missing, so only a missing
                    // Result object reaches the catch below.
                    String protocol = result.optString("Protocal");
                    //载入协议内容
                    protocolView.loadDataWithBaseURL(null, protocol, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("服务器返回数据错误！");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoadingDialog();
                showToast(errorMsg);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView=(TextView)findViewById(R.id.tvTitle);
        returnButton=(ImageView)findViewById(R.id.ivReturn);
        progressBar=(ProgressBar)findViewById(R.id.pb);
        // The progress bar is hidden from the start; the loading dialog shown in loadProtocol
        // covers the request instead.
        progressBar.setVisibility(View.GONE);
        protocolView = (WebView) findViewById(R.id.webview);
        // JavaScript stays off, so scripts in the returned HTML do not run, and LOAD_NO_CACHE
        // keeps the WebView from serving any resources it loads from cache.
        protocolView.getSettings().setJavaScriptEnabled(false);
        protocolView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        protocolView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        returnButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("用户许可协议");
        //加载协议
        loadProtocol();
    }

    @Override
    public void onClick(View view) {
        // Only the return button is handled; it closes this screen through the shared activity
        // stack.
        switch (view.getId()){
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain tvTitle, ivReturn, pb and webview, because initViews looks them
        // up and uses them without null checks.
        setContentView(R.layout.v1_easynavigate);
        //初始化视图
        initViews();
        //监听
        initListeners();
        //数据
        initData();
    }

    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat",getClass().getSimpleName()+".onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat",getClass().getSimpleName()+".OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
