/*
 * Lets a user leave a message for the owner of a product. It fills a form from the product bundle
 * passed in the intent and from the saved user, lets the user pick an area and a sales channel
 * from dialogs, and posts the form as JSON. onCreate runs initViews, then initListeners, then
 * initData, so the views exist before listeners and data touch them. A location helper started in
 * initData writes the detected area into the area field until the user picks an area or the
 * activity is destroyed; both of these stop it. The send button validates the fields, shows the
 * loading dialog and posts, and both server callbacks dismiss that dialog.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.location.LocationHelper;
import com.ralrovel.spzs.model.ChannelCodes;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.ValidateUtil;
import com.ralrovel.spzs.view.AreaPickerDialog;
import com.ralrovel.spzs.view.ChannelPickerDialog;
import com.ralrovel.spzs.view.PickerCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMsgActivity extends BaseActivity {
    private TextView titleView=null;
    private ImageView returnButton=null;
    
    private AreaPickerDialog areaDialog=null;
    private ChannelPickerDialog channelDialog=null;
    
    //控件
    private EditText titleInput=null;
    private EditText areaInput=null;
    private EditText contactInput=null;
    private EditText phoneInput=null;
    private EditText qqInput=null;
    private EditText channelInput=null;
    private EditText contentInput=null;
    private Button sendButton=null;
    
    //传递的信息
    private String productName=null;
    /**
     * Stays -1 until initData reads "userId" from the product bundle; it is sent as ToUserId.
     */
    private int targetUserId=-1;//产品方用户id
    private Bundle productInfo=null;
    /**
     * Holds the encoded channel string built by the channel dialog's callback. It stays empty, and
     * is sent empty, until a channel is picked.
     */
    private String salesChannel="";
    private int productId=0;
    private String productTypeId=null;
    /**
     * Read from the bundle key "MsgType" and sent back unchanged.
     */
    private int msgType=0;
    /**
     * Saved user loaded in initData; it may be null, and buildLeaveParams then sends 0 as the
     * sender id.
     */
    private UserInfo user=null;
    
    //定位类
    private LocationHelper locationHelper=null;
    
    //点击事件监听器
    private View.OnClickListener clickListener=new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The loading dialog is shown only after validateInput passes, and sendLeaveMessage's
            // callbacks are what dismiss it.
            switch(view.getId()){
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
            case R.id.etAgentArea:
                areaDialog.show();
                break;
            case R.id.etChannel:
                channelDialog.show();
                break;
            case R.id.btnSendMsg:
                if(validateInput()){
                    showLoadingDialog();
                    sendLeaveMessage();
                }
                break;
            }
        }
    };
    
    //发送留言信息
    private void sendLeaveMessage(){
        String url="https://www.app.example/Ashx/IWebService.ashx?method=SendMessage";
        // Success closes the screen. Failure only toasts the server message, so the filled form
        // stays for another try.
        HttpClient.getInstance().post(url, buildLeaveParams(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                dismissLoadingDialog();
                showToast("留言发送成功！");
                ActivityStack.getInstance().finishCurrentActivity();
            }
            
            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                showToast(message);
            }
        });
    }
    
    //构建留言参数
    private JSONObject buildLeaveParams(){
        // Builds the request shape {"Param":{...form fields...},"ClientInfo":"Android"}, reading
        // the fields straight from the inputs.
        JSONObject leaveParams=new JSONObject();
        JSONObject paramObject=new JSONObject();
        try {
            paramObject.put("SendUserId", (user!=null)?user.getUserId():0);
            paramObject.put("ToUserId", targetUserId);
            paramObject.put("Title", this.titleInput.getText().toString());
            paramObject.put("Content", this.contentInput.getText().toString());
            paramObject.put("AgentType", productTypeId);
            paramObject.put("AgentArea", this.areaInput.getText().toString());
            paramObject.put("AgentManName", this.contactInput.getText().toString());
            paramObject.put("AgentInfoId", this.productId);
            paramObject.put("MsgType", this.msgType);
            paramObject.put("Phone", this.phoneInput.getText().toString());
            paramObject.put("QQ", this.qqInput.getText().toString());
            paramObject.put("SalesChannel", this.salesChannel);
            leaveParams.put("Param", paramObject);
            leaveParams.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("留言-------->", leaveParams.toString());
        return leaveParams;
    }
    
    //验证信息
    private boolean validateInput(){
        // Runs the checks in order on trimmed text. The first failing check toasts its message and
        // returns false. The phone is checked for blank before the regex, so an empty phone gets
        // the "enter" message rather than the "correct" one. QQ is never checked, so it is
        // optional.
        boolean isValidated=false;
        if("".equals(this.titleInput.getText().toString().trim())){
            showToast("请输入信息主题！");
        }else if("".equals(this.areaInput.getText().toString().trim())){
            showToast("请选择您的代理区域！");
        }else if("".equals(this.contactInput.getText().toString().trim())){
            showToast("请输入联系人姓名！");
        }else if("".equals(this.phoneInput.getText().toString().trim())){
            showToast("请输入您的联系电话！");
        }else if(!ValidateUtil.matches(this.phoneInput.getText().toString().trim(),ValidateUtil.PHONE_REGEX)){
            showToast("请您输入正确的联系电话！");
        }else if("".equals(this.channelInput.getText().toString().trim())){
            showToast("请选择您的销售渠道！");
        }else if("".equals(this.contentInput.getText().toString().trim())){
            showToast("请输入您的留言信息！");
        }else{
            isValidated=true;
        }
        return isValidated;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.titleView=(TextView)this.findViewById(R.id.tvTitle);
        this.returnButton=(ImageView)this.findViewById(R.id.ivReturn);
        this.titleInput=(EditText)this.findViewById(R.id.etMsgTitle);
        this.areaInput=(EditText)this.findViewById(R.id.etAgentArea);
        this.contactInput=(EditText)this.findViewById(R.id.etContact);
        this.phoneInput=(EditText)this.findViewById(R.id.etContactPhone);
        this.qqInput=(EditText)this.findViewById(R.id.etQq);
        this.channelInput=(EditText)this.findViewById(R.id.etChannel);
        this.contentInput=(EditText)this.findViewById(R.id.etMseContent);
        this.sendButton=(Button)this.findViewById(R.id.btnSendMsg);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        this.returnButton.setOnClickListener(this.clickListener);
        this.areaInput.setOnClickListener(this.clickListener);
        this.channelInput.setOnClickListener(this.clickListener);
        this.sendButton.setOnClickListener(this.clickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        this.titleView.setText("在线留言");
        // Contact, phone and QQ are prefilled only when a saved user exists and LoginManager also
        // reports a login.
        this.user=UserInfo.load(this);
        if(user!=null){
            if(LoginManager.getInstance().isLogin()){
                this.contactInput.setText(this.user.getContactName());
                this.phoneInput.setText(this.user.getPhone());
                this.qqInput.setText(this.user.getQq());
            }
        }
        // The intent must carry a "productInfo" bundle. Missing int keys read as 0 through
        // Bundle.getInt.
        this.productInfo=this.getIntent().getBundleExtra("productInfo");
        this.productName=this.productInfo.getString("productName");
        this.targetUserId=this.productInfo.getInt("userId");
        this.productId=this.productInfo.getInt("productId");
        this.productTypeId=this.productInfo.getString("productTypeId");
        this.msgType=this.productInfo.getInt("MsgType");
        this.titleInput.setText("代理："+this.productName);
        this.contentInput.setText("我要代理该产品，请尽快联系。");
        // Picking an area stops the location helper first, so a later location fix cannot
        // overwrite the user's choice in areaInput.
        this.areaDialog=new AreaPickerDialog(this, R.style.MyDialogStyle, new PickerCallbacks.ItemSelectListener() {
            @Override
            public void onItemSelected(String selectedItem) {
                if(LeaveMsgActivity.this.locationHelper!=null){
                    LeaveMsgActivity.this.locationHelper.stop();
                }
                LeaveMsgActivity.this.areaInput.setText(selectedItem);
            }
        });
        this.channelDialog=new ChannelPickerDialog(this, R.style.MyDialogStyle, new PickerCallbacks.ItemSelectListener(){
            @Override
            public void onItemSelected(String selectedItem) {
                // The first and last characters are stripped. For example, "[A, B]" shows as "A,
                // B" and splits into {"A","B"}. The item must be at least two characters long.
                LeaveMsgActivity.this.channelInput.setText(selectedItem.substring(1,selectedItem.length()-1));
                String[] channels=selectedItem.substring(1,selectedItem.length()-1).split(", ");
                for(String channel:channels){
                    Logger.log("------>", channel);
                }
                // The picked channel names are turned into a code string using the channel table
                // loaded from this context.
                LeaveMsgActivity.this.salesChannel=ChannelCodes.encode(ChannelCodes.load(LeaveMsgActivity.this), channels);
            }
        });
        this.locationHelper=new LocationHelper(this.getApplicationContext());
        this.locationHelper.setLocationListener(new LocationHelper.LocationListener(){
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Missing parts become "", so a fix with province "P", city "C" and no district
                // shows "PC" rather than text containing null.
                String province=(location.getProvince()!=null)?location.getProvince():"";
                String city=(location.getCity()!=null)?location.getCity():"";
                String town=(location.getDistrict()!=null)?location.getDistrict():"";
                String addrString=province+city+town;
                LeaveMsgActivity.this.areaInput.setText(addrString);
            }
        });
        // The options are set before start. Every fix received afterwards replaces the area text.
        this.locationHelper.initOption();
        this.locationHelper.start(); //开启定位
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_msg);
        this.initViews();
        this.initListeners();
        this.initData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so no callback writes to this activity's views after it is
        // destroyed.
        if(this.locationHelper!=null){
            this.locationHelper.stop();
        }
    }
    
    @Override
    public void onPause() {
        // The StatService onPause and onResume calls are paired so the statistics library can time
        // this page.
        Logger.log("Baidu Mobstat", "LeaveMsgActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", "LeaveMsgActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
