/*
 * Loads one agent listing from the server, shows its fields, and offers a button that dials the
 * listed phone. initData reads the Id and UserId that the caller put in the AgentInfo bundle
 * extra, shows the loading dialog and posts a JSON request through HttpClient. The callback hides
 * the dialog and then either parses the response with Agent.parse into the text views or shows the
 * error as a toast. The call button reads the number back from the phone view, so it dials
 * whatever that view holds at the moment of the tap.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.AppContext;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.Agent;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.DeviceUtils;
import com.ralrovel.spzs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvAgentTitle = null;
    private TextView tvProdType = null;
    private TextView tvAgentArea = null;
    private TextView tvPostDate = null;
    private TextView tvContent = null;
    private TextView tvAgency = null;
    private TextView tvAgentIntent = null;
    private TextView tvQQ = null;
    private TextView tvPhone = null;
    private TextView tvTitle = null;
    private ImageView ivReturn = null;
    private ImageView ivMakeCall = null;
    /**
     * Bundle passed as the AgentInfo extra. It must be present, since buildRequestParams reads
     * from it directly.
     */
    private Bundle agentInfoArgs = null;
    private AppContext appContext = null;

    @Override
    protected void initViews() {
        super.initViews();
        tvAgentTitle = (TextView) findViewById(R.id.tvAgentTitle);
        tvProdType = (TextView) findViewById(R.id.tvProdType);
        tvAgentArea = (TextView) findViewById(R.id.tvAgentArea);
        tvPostDate = (TextView) findViewById(R.id.tvPostDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvAgency = (TextView) findViewById(R.id.tvAgency);
        tvAgentIntent = (TextView) findViewById(R.id.tvAgentIntent);
        tvQQ = (TextView) findViewById(R.id.tvQQ);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivReturn = (ImageView) findViewById(R.id.ivReturn);
        ivMakeCall = (ImageView) findViewById(R.id.ivMakeCall);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ivReturn.setOnClickListener(this);
        ivMakeCall.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The application object is cast to AppContext, so the manifest must declare AppContext as
        // the application class, or the cast throws ClassCastException.
        appContext = (AppContext) getApplicationContext();
        tvTitle.setText("代理信息");
        agentInfoArgs = getIntent().getBundleExtra("AgentInfo");
        showLoadingDialog();
        requestAgentInfo();
    }

    /**
     * Builds {"Param":{"Id","UserId","Imei"},"ClientInfo":"Android"}. Bundle.getInt yields 0 for a
     * missing key, so an absent Id or UserId is sent as 0 rather than failing. A JSONException is
     * only printed, and the possibly partial object is still logged and returned.
     */
    private JSONObject buildRequestParams() {
        JSONObject param = new JSONObject();
        JSONObject innerParam = new JSONObject();
        try {
            innerParam.put("Id", agentInfoArgs.getInt("Id"));
            innerParam.put("UserId", agentInfoArgs.getInt("UserId"));
            innerParam.put("Imei", DeviceUtils.getImei(this));
            param.put("Param", innerParam);
            param.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("=========>", param.toString());
        return param;
    }

    private void requestAgentInfo() {
        HttpClient.getInstance().post("https://www.foodmarket.example/Ashx/IWebService.ashx?method=AgentInfo", buildRequestParams(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Both branches dismiss the loading dialog first. dismissLoadingDialog checks
                // isShowing, so nothing happens if onPause has already hidden it.
                dismissLoadingDialog();
                bindAgentInfo(Agent.parse(response));
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                showToast(error);
            }
        });
    }

    private void bindAgentInfo(Agent agent) {
        tvAgentTitle.setText(agent.getTitle());
        // The product type is passed through InvestmentProduct.getTypeName rather than shown raw.
        tvProdType.setText(InvestmentProduct.getTypeName(this, agent.getProdType()));
        tvAgentArea.setText(agent.getAgentArea());
        tvPostDate.setText(agent.getPostDate());
        tvContent.setText(agent.getContent());
        tvAgency.setText(agent.getAgency());
        tvAgentIntent.setText(agent.getAgentIntent());
        tvQQ.setText(agent.getQq());
        tvPhone.setText(agent.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
            case R.id.ivMakeCall:
                // An empty phone view shows a toast instead of dialing. Any other text, even one
                // that is not a valid number, is handed to CallUtil.call as it is.
                if (!"".equals(tvPhone.getText().toString())) {
                    CallUtil.call(this, tvPhone.getText().toString());
                } else {
                    showToast("没有可用的电话号码！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_info);
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onPause() {
        Logger.log(logTag, "AgentInfoActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log(logTag, "AgentInfoActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }

}
