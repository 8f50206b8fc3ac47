/*
 * Shows the full detail of one leave message. On creation it looks up its views, wires the return
 * and call buttons, reads the "LeaveMsg" bundle from the launching intent, and posts that bundle's
 * Id and UserId to the MessageShow endpoint behind a loading dialog. A successful reply is parsed
 * into a LeaveMsg, copied into the text views, and reported back through result code 300. A
 * failure only shows the error text. The call button dials whatever number ended up in the
 * contact-way view.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.LeaveMsg;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaveMsgInfo extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton = null;
    private ImageView makeCallButton = null;

    private TextView titleView = null;
    private TextView senderView = null;
    private TextView postDateView = null;
    private TextView msgTitleView = null;
    private TextView msgView = null;
    private TextView receiverView = null;
    private TextView qqView = null;
    private TextView areaView = null;
    private TextView agentNameView = null;
    private TextView productTypeView = null;
    private TextView contactWayView = null;

    /**
     * Logged-in user, loaded in initData before the request starts; bindLeaveMsg shows its name as
     * the receiver.
     */
    private UserInfo userSession = null;

    /**
     * Extras bundle passed under the key "LeaveMsg". Its Id and UserId ints form the request, and
     * Bundle.getInt yields 0 for either key that is absent.
     */
    private Bundle leaveMsgBundle = null;
    private String contactWay = null;

    /**
     * Copies each parsed field into its view. The receiver comes from the stored session rather
     * than the message, and the product type id is turned into a display name through
     * InvestmentProduct.
     */
    private void bindLeaveMsg(LeaveMsg leavemsg) {
        senderView.setText(leavemsg.getSender());
        postDateView.setText(leavemsg.getPostDate());
        msgView.setText(leavemsg.getContent());
        msgTitleView.setText(leavemsg.getTitle());
        receiverView.setText(userSession.getUserName());
        qqView.setText(leavemsg.getQq());
        areaView.setText(leavemsg.getArea());
        agentNameView.setText(leavemsg.getAgentName());
        productTypeView.setText(InvestmentProduct.getTypeName(this, leavemsg.getProductType()));
        contactWayView.setText(leavemsg.getContactWay());
        contactWay = leavemsg.getContactWay();
    }

    /**
     * Builds {"Param":{"Id":…,"UserId":…},"ClientInfo":"Android"}. A JSONException is only
     * printed, and the object built so far is still returned.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("Id", leaveMsgBundle.getInt("Id"));
            paramJson.put("UserId", leaveMsgBundle.getInt("UserId"));
            json.put("Param", paramJson);
            json.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    private void requestLeaveMsg() {
        String url = "http://www.server.example/Ashx/IWebService.ashx?method=MessageShow";
        HttpClient.getInstance().post(url, buildRequestJson(), new HttpClient.ResponseCallback() {
            
            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                showToast(message);
            }
            
            @Override
            public void onSuccess(JSONObject response) {
                dismissLoadingDialog();
                LeaveMsg leavemsg = LeaveMsg.parse(response);
                bindLeaveMsg(leavemsg);
                // Result code 300 is set only after a successful load, so a caller that started
                // this screen for a result sees it only once the message was shown.
                MyLeaveMsgInfo.this.setResult(300);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        makeCallButton = (ImageView) findViewById(R.id.ivMakeCall);
        
        titleView = (TextView) findViewById(R.id.tvTitle);
        senderView = (TextView) findViewById(R.id.tvSender);
        postDateView = (TextView) findViewById(R.id.tvPostDate);
        msgView = (TextView) findViewById(R.id.tvMsg);
        msgTitleView = (TextView) findViewById(R.id.tvMsgTitle);
        receiverView = (TextView) findViewById(R.id.tvRecevier);
        qqView = (TextView) findViewById(R.id.tvQQ);
        areaView = (TextView) findViewById(R.id.tvArea);
        agentNameView = (TextView) findViewById(R.id.tvAgentName);
        productTypeView = (TextView) findViewById(R.id.tvProductType);
        contactWayView = (TextView) findViewById(R.id.tvContactWay);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        returnButton.setOnClickListener(this);
        makeCallButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("我的留言");
        userSession = UserInfo.load(this);
        // Must run before requestLeaveMsg, which reads Id and UserId from this bundle.
        leaveMsgBundle = this.getIntent().getBundleExtra("LeaveMsg");
        // Either callback of requestLeaveMsg dismisses this dialog.
        showLoadingDialog();
        requestLeaveMsg();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
            case R.id.ivMakeCall:
                // The number is read from the view, not the contactWay field. Until the request
                // succeeds the view shows whatever the layout set, and if that is empty the toast
                // below is shown instead of dialing.
                String phoneNo = contactWayView.getText().toString();
                if (StringUtils.isNotEmpty(phoneNo)) {
                    CallUtil.call(this, phoneNo);
                } else {
                    showToast("这个家伙很懒，连个电话都不留！");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_leavemsg_info);
        
        // Order matters: views can only be found after setContentView, listeners need those views,
        // and initData fills the views and starts the request.
        initViews();
        initListeners();
        initData();
    }
    
    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", "MyLeaveMsgInfo.onPause()");
        super.onPause();
        // Paired with StatService.onResume so Baidu Mobstat records this page's visits between the
        // two calls.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "MyLeaveMsgInfo.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
