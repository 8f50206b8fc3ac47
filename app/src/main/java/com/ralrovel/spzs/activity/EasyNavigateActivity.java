/*
 * Shows one web page in a WebView under a title bar, with a progress bar that tracks loading. The
 * "type" extra picks the page: 1 loads a fixed exhibition page. A PushMessage in the
 * "myNotification" extra that has a non-empty URL switches to type 2, loads that URL and uses the
 * message title. Links open inside the same WebView, and the return button closes the screen
 * through ActivityStack.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.PushMessage;
import com.ralrovel.spzs.util.Logger;

public class EasyNavigateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton;
    private TextView titleView;
    private ProgressBar progressBar = null;
    private WebView webView = null;
    private PushMessage pushMessage= null;
    private String pageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_easynavigate);
        setupPage();
    }

    private void setupPage() {
        Intent intent = getIntent();
        // The default 0 matches neither branch below, so nothing is loaded and the title stays as
        // the layout sets it.
        int type = intent.getIntExtra("type", 0);
        if(intent.getSerializableExtra("myNotification")!=null){
            pushMessage = (PushMessage) intent.getSerializableExtra("myNotification");
        }
        // A push message with a URL overrides whatever type the intent carried.
        if (pushMessage != null && pushMessage.getUrl()!=null && !pushMessage.getUrl().equals("")) {
            type = 2;
            pageUrl = pushMessage.getUrl();
        }
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (type == 1) {
            titleView.setText("糖酒会");
        } else if(type==2){ //设置页面标题
            if(pushMessage!=null && pushMessage.getTitle()!=null && !"".equals(pushMessage.getTitle())){
                titleView.setText(pushMessage.getTitle());
            }
        }
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        returnButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load come from the network and never from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient( new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress)   {
                progressBar.setProgress(newProgress);
                // The bar is shown when loading starts at 0 and hidden at 100, and it follows the
                // progress in between.
                if(newProgress==0){
                    progressBar.setVisibility(View.VISIBLE);
                }else if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of passing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
        if (type == 1) {
            webView.loadUrl("http://m.shop.example/exhibition.html");
        } else if ( type == 2) {
            // For type 2 a page loads only when the message has a non-empty title as well as a
            // non-empty URL.
            if(pushMessage!=null && pushMessage.getTitle()!=null && !"".equals(pushMessage.getTitle())){
                if(pageUrl!=null && !"".equals(pageUrl)){
                    webView.loadUrl(pageUrl);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivReturn:
                // Closing goes through ActivityStack rather than a direct finish() call.
                ActivityStack.getInstance().finishCurrentActivity();
                break;
            default:
                break;
        }
    }
    /**
     * To track the time user spends on this activity
     */
    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", "EasyNavigateActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "EasyNavigateActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
