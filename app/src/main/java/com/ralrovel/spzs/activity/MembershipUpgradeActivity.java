/*
 * Collects a membership upgrade application (company, real name, phone, email and an optional
 * remark) and posts it with the saved user's id and name. Success toasts and closes the screen;
 * failure shows the server message and keeps the form. The activity is its own click listener. The
 * same onClick also opens chats with two customer-service accounts through ContactHelper, dials a
 * service number, and clears the form. onCreate runs initViews, then initListeners, then initData,
 * and initData loads the saved user that buildUpgradeParams reads.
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
import com.ralrovel.spzs.helper.ContactHelper;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipUpgradeActivity extends BaseActivity implements View.OnClickListener {
    
    private ImageView returnButton=null;
    private ImageView customService1Button=null;
    private ImageView customService2Button=null;
    private ImageView callPhoneButton=null;
    private TextView titleView=null;
    
    private EditText companyNameInput=null;
    private EditText realNameInput=null;
    private EditText contactWayInput=null;
    private EditText emailInput=null;
    private EditText remarkInput=null;
    private Button okButton=null;
    private Button resetButton=null;
    
    private UserInfo user=null;
    private ContactHelper contactHelper=null;
    
    //验证用户输入
    private boolean validateInput(){
        // Checks run in order on untrimmed text, and the first empty field toasts and returns
        // false. The remark is never checked, so it is optional.
        boolean isValidated=false;
        if("".equals(this.companyNameInput.getText().toString())){
            this.showToast("请输入您的公司名称！");
        }else if("".equals(this.realNameInput.getText().toString())){
            this.showToast("请输入您的真实姓名！");
        }else if("".equals(this.contactWayInput.getText().toString())){
            this.showToast("请输入您的联系电话！");
        }else if("".equals(this.emailInput.getText().toString())){
            this.showToast("请输入您的邮箱！");
        }else{
            isValidated=true;
        }
        return isValidated;
    }
    
    //构建生成参数
    private JSONObject buildUpgradeParams(){
        // Builds the request shape {"Param":{...},"ClientInfo":"Android"}. A JSONException leaves
        // the object partly filled, and it is still returned.
        JSONObject upgradeParams=new JSONObject();
        JSONObject paramObject=new JSONObject();
        try {
            // A user id of -1 is sent as 0, so the server never receives -1.
            paramObject.put("UserId", (user.getUserId()!=-1)?user.getUserId():0);
            paramObject.put("UserName", user.getUserName());
            paramObject.put("CompanyName", this.companyNameInput.getText().toString());
            paramObject.put("RealName", this.realNameInput.getText().toString());
            paramObject.put("Phone", this.contactWayInput.getText().toString());
            paramObject.put("Email", this.emailInput.getText().toString());
            paramObject.put("Remark", this.remarkInput.getText().toString());
            upgradeParams.put("Param", paramObject);
            upgradeParams.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return upgradeParams;
    }
    
    //发送升级请求
    private void sendUpgradeRequest(){
        String url="https://www.app.example/Ashx/IWebService.ashx?method=ApplyVIP";
        // Success toasts and finishes through ActivityStack. Failure only dismisses the dialog and
        // toasts, so the user can resubmit.
        HttpClient.getInstance().post(url, this.buildUpgradeParams(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                dismissLoadingDialog();
                showToast("申请已经发送，请等待客服MM的回应……！");
                ActivityStack.getInstance().finishCurrentActivity();
            }
            
            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                showToast(message);
            }
        });
    }
    
    /**
     * Clears all five inputs. The saved user and the contact helper are left as they are.
     */
    private void clearForm(){
        this.companyNameInput.setText("");
        this.contactWayInput.setText("");
        this.emailInput.setText("");
        this.realNameInput.setText("");
        this.remarkInput.setText("");
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.returnButton=(ImageView)this.findViewById(R.id.ivReturn);
        this.customService1Button=(ImageView)this.findViewById(R.id.ivCustomService1);
        this.customService2Button=(ImageView)this.findViewById(R.id.ivCustomService2);
        this.callPhoneButton=(ImageView)this.findViewById(R.id.ivCallPhone);
        this.titleView=(TextView)this.findViewById(R.id.tvTitle);
        
        this.companyNameInput=(EditText)this.findViewById(R.id.etCompanyName);
        this.realNameInput=(EditText)this.findViewById(R.id.etRealName);
        this.contactWayInput=(EditText)this.findViewById(R.id.etContactWay);
        this.emailInput=(EditText)this.findViewById(R.id.etEmail);
        this.remarkInput=(EditText)this.findViewById(R.id.etRemark);
        this.okButton=(Button)this.findViewById(R.id.btnOK);
        this.resetButton=(Button)this.findViewById(R.id.btnReset);
    }
    
    @Override
    protected void initListeners() {
        super.initListeners();
        this.returnButton.setOnClickListener(this);
        this.customService1Button.setOnClickListener(this);
        this.customService2Button.setOnClickListener(this);
        this.callPhoneButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
    }
    
    @Override
    protected void initData() {
        super.initData();
        this.titleView.setText("会员升级");
        this.user=UserInfo.load(MembershipUpgradeActivity.this);
        this.contactHelper=new ContactHelper(this);
    }
    
    @Override
    public void onClick(View view) {
        // btnOK shows the loading dialog only after validation passes; sendUpgradeRequest's
        // callbacks dismiss it.
        switch(view.getId()){
        case R.id.ivReturn:
            ActivityStack.getInstance().finishCurrentActivity();
            break;
        case R.id.ivCustomService1:
            this.contactHelper.startChat("100000001");
            break;
        case R.id.ivCustomService2:
            this.contactHelper.startChat("100000002");
            break;
        case R.id.ivCallPhone:
            CallUtil.call(MembershipUpgradeActivity.this, "400-00-00000");
            break;
        case R.id.btnOK:
            if(this.validateInput()){ //验证用户输入
                showLoadingDialog();
                this.sendUpgradeRequest(); //发送升级请求
            }
            break;
        case R.id.btnReset:
            this.clearForm(); //清空输入框
            break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_upgrade);
        this.initViews();
        this.initListeners();
        this.initData();
    }
    
    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", "MembershipUpgradeActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "MembershipUpgradeActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
