/*
 * Shows one news article. initData reads the article id from the intent and posts it with the
 * user's id to the NewsInfo endpoint. On success it fills the title and source views and renders
 * the article's HTML body in a WebView. Before rendering, the body passes through Jsoup so every
 * image is stretched to the page width. A failure only dismisses the loading dialog and shows the
 * message.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.model.News;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 资讯详情activity
 * 
 */
public class NewsInfoActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView titleView = null;
    private ImageView returnButton = null;
    private TextView newsTitleView = null;
    private TextView lastModifiedView = null;
    private WebView webView = null;

    private UserInfo userSession = null;
    /**
     * Stays -1 when the intent carries no "newsId" int, and that -1 is then sent as the Id.
     */
    private int newsId = -1;

    /**
     * The two text views are set directly, while the WebView load is posted with runOnUiThread,
     * which runs it at once when already on the UI thread.
     */
    private void showNews(final News news) {
        newsTitleView.setText(news.getTitle());
        lastModifiedView.setText(news.getSource() + "  " + news.getLastModified());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("====咨询内容====>", news.getContent());
                webView.loadDataWithBaseURL(null, addImageStyle(news.getContent()), "text/html", "utf-8", null);
            }
        });
    }

    private JSONObject buildRequestJson(int newsId) {
        JSONObject json = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("Id", newsId);
            paramJson.put("UserId", userSession.getUserId());
            json.put("Param", paramJson);
            json.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Jsoup.parse wraps the fragment in html, head and body, and toString returns that whole
     * document. Every img has its style replaced; for example, <img src="a.jpg"> becomes <img
     * src="a.jpg" style="width:100%;height:auto">.
     */
    private String addImageStyle(String content) {
        Document doc = Jsoup.parse(content);
        Elements imgs = doc.getElementsByTag("img");
        if (imgs.size() != 0) {
            for (Element img : imgs) {
                img.attr("style", "width:100%;height:auto");
            }
        }
        return doc.toString();
    }

    private void requestNews(int newsId) {
        String url = "http://www.server.example/Ashx/IWebService.ashx?method=NewsInfo";
        HttpClient.getInstance().post(url, buildRequestJson(newsId), new HttpClient.ResponseCallback() {
            
            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                showToast(message);
            }
            
            @Override
            public void onSuccess(JSONObject response) {
                News news = News.parse(response);
                showNews(news);
                // The dialog is dismissed only after showNews has set the views.
                dismissLoadingDialog();
            }
        });
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.tvTitle);
        newsTitleView = (TextView) findViewById(R.id.tvNewsTitle);
        lastModifiedView = (TextView) findViewById(R.id.tvLastModifiedTime);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is on and the layout is single-column so the article reflows to the screen
        // width. The WebChromeClient gives the WebView a handler for browser events such as
        // JavaScript dialogs and progress.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebChromeClient(new WebChromeClient());
        returnButton = (ImageView) findViewById(R.id.ivReturn);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        returnButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("食品资讯");
        newsId = getIntent().getIntExtra("newsId", -1);
        // Loaded before requestNews because buildRequestJson reads the user id from it.
        userSession = UserInfo.load(this);
        showLoadingDialog();
        requestNews(newsId);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_info);
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", "NewsInfoActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "NewsInfoActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
