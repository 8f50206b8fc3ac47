/*
 * Logs a user in. It checks the name and password, posts them with the device IMEI as JSON, and on
 * success stores the returned user locally and in the "FirstConfig" preferences. It then marks the
 * session as logged in and finishes with result code 100, carrying the user. The save-password and
 * auto-login boxes are linked so that auto-login implies saving the password, and their states
 * decide what name, password and auto-login flag the saved user keeps. On start it refills the
 * name and password from the last saved user when both were kept. prefs and prefsEditor, created
 * in initViews, are shared by saveUser.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.AppContext;
import com.ralrovel.spzs.PushService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.DeviceUtils;
import com.ralrovel.spzs.util.Logger;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private String tag="LoginActivity";
    
    /**
     * Opened in initViews on the "FirstConfig" file. saveUser writes to it through the single
     * editor below.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    private AppContext appContext;
    private TextView titleView=null;
    private TextView registerView=null;
    private EditText userNameInput=null;
    private EditText passwordInput=null;
    private ImageView returnButton=null;
    private ImageView clearNameButton=null;
    private ImageView clearPwdButton=null;
    private CheckBox savePwdCheckBox=null;
    private CheckBox autoLoginCheckBox=null;
    private Button loginButton=null;
    
    private UserInfo user=null;
    private Intent intent=null;
    private Timer timer=null;
    
    //点击事件监听器
    private View.OnClickListener clickListener=new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Clear buttons empty their field, which lets ClearIconWatcher hide the icon again.
            // Register opens RegSwitcherActivity without closing this screen.
            switch(view.getId()){
            case R.id.ivReturn:
                LoginActivity.this.finish();
                break;
            case R.id.ivClearName:
                LoginActivity.this.userNameInput.setText("");
                break;
            case R.id.ivClearPwd:
                LoginActivity.this.passwordInput.setText("");
                break;
            case R.id.tvRegister:
                LoginActivity.this.openActivity(LoginActivity.this,RegSwitcherActivity.class);
                break;
            case R.id.btnLogin:
                LoginActivity.this.attemptLogin();
                break;
            }
        }
    };
    
    private CompoundButton.OnCheckedChangeListener checkedListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            // Unchecking save-password also unchecks auto-login, and checking auto-login also
            // checks save-password. The setChecked call re-enters this listener for the other box,
            // but in the direction that changes nothing, so the chain stops after one step.
            switch(checkBox.getId()){
            case R.id.cbSavePwd:
                if(!isChecked) LoginActivity.this.autoLoginCheckBox.setChecked(false);
                break;
            case R.id.cbAutoLogin:
                if(isChecked) LoginActivity.this.savePwdCheckBox.setChecked(true);
                break;
            }
        }
    };
    
    /**
     * Shows its clear button while its field has text and hides the button once the field is
     * empty.
     */
    private class ClearIconWatcher implements TextWatcher{
        ImageView clearButton=null;
        public ClearIconWatcher(ImageView clearButton){
            this.clearButton=clearButton;
        }
        @Override
        public void afterTextChanged(Editable input) {}

        @Override
        public void beforeTextChanged(CharSequence input, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence input, int start, int before, int count) {
            // count>0 means characters were inserted, so the icon is shown. A deletion that leaves
            // text changes nothing, and the icon is hidden only when the whole field is empty.
            if(count>0){
                this.clearButton.setVisibility(View.VISIBLE);
            }else if(input.toString().equals("")){
                this.clearButton.setVisibility(View.GONE);
            }
        }
    }
    
    //保存用户信息
    private void saveUser(UserInfo currUser){
        // The new id is compared with the stored one. prefs.getInt supplies a fixed default when
        // no userId is stored, so a first login counts as a user switch unless the new id equals
        // that default.
        if(currUser!=null&&currUser.getUserId()!=prefs.getInt("userId", 243683)){
            // On a switch, the switch flag is set, push notification is turned off and the push
            // service is stopped before the new user's values are written.
            prefsEditor.putBoolean("is_switch_user", true); //切换用户
            prefsEditor.putBoolean("IsPushNotification", false);
            prefsEditor.commit();
            PushService.stop(LoginActivity.this);//关闭轻推服务
        }
        //保存其他几个常用参数
        if(null!=currUser){
            // Writes the id, password, IMEI, agent string and member level for the new user, then
            // commits them in one step.
            prefsEditor.putInt("userId", currUser.getUserId());
            prefsEditor.putString("password", currUser.getPassword());
            prefsEditor.putString("imei", DeviceUtils.getImei(this));//保存设备Imei
            prefsEditor.putString("str_agent", this.appContext.getAgent());
            prefsEditor.putInt("user_vip", currUser.getMemberLevel());
            prefsEditor.commit();
            Logger.log("=====账户切换后User Object=====>", currUser.toString());
            Logger.log("=====账户切换后文件中内容=====>", prefs.getInt("userId", 0)+"");
        }
    }
    
    private void handleLoginResponse(JSONObject result){
        try {
            // Reads the user from the "Result" object. A parse error dismisses the dialog, toasts,
            // and returns before anything is saved or marked as logged in.
            this.user=UserInfo.fromJson(result.getJSONObject("Result"));
        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoadingDialog();
            showToast("服务器返回数据错误！");
            return;
        }
        // The name and password are kept only when save-password is checked. Otherwise they are
        // blanked, so restoreSavedUser will not refill them next time.
        if(this.savePwdCheckBox.isChecked()){
            this.user.setUserName(this.userNameInput.getText().toString());
            this.user.setPassword(this.passwordInput.getText().toString());
        }else{
            this.user.setUserName("");
            this.user.setPassword("");
        }
        if(this.autoLoginCheckBox.isChecked()){
            this.user.setAutoLogin(true);
        }else{
            this.user.setAutoLogin(false);
        }
        //保存用户信息并加载个人中心窗体
        UserInfo.save(LoginActivity.this, user); //保存用户信息到本地
        this.saveUser(user);
        
        LoginManager.getInstance().setLogin(true); //标记为已登录
        dismissLoadingDialog();
        
        intent=new Intent(LoginActivity.this,FragmentTabs.class);
        intent.putExtra("userObject", this.user); //把用户对象传递给主界面
        // Code 100 tells the caller that login succeeded. The intent is used only as result data
        // carrying "userObject"; FragmentTabs is not started here.
        this.setResult(100, intent); //通过setResult返回登录成功状态码
        
        // This activity can finish through ActivityStack because initData registered it there.
        ActivityStack.getInstance().finishCurrentActivity(); //结束当前Activity
    }
    
    //构建登陆参数
    private JSONObject buildLoginParams(){
        // Builds the request shape {"ClientInfo":"Android","Param":{"UserName","UserPwd","Imei"}}.
        JSONObject loginParams=new JSONObject();
        JSONObject paramObject=new JSONObject();
        try {
            loginParams.put("ClientInfo", "Android");
            paramObject.put("UserName", this.userNameInput.getText().toString());
            paramObject.put("UserPwd", this.passwordInput.getText().toString());
            paramObject.put("Imei", DeviceUtils.getImei(this)); 
            loginParams.put("Param", paramObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //日志中不输出密码
        Logger.log(tag, "------>"+paramObject.optString("UserName"));
        return loginParams;
    }
    
    //尝试登陆
    private void attemptLogin(){
        // The fields are compared untrimmed, so only a truly empty name or password is rejected
        // before the request is sent.
        if("".equals(this.userNameInput.getText().toString())){
            this.showLongToast("用户名不能为空！");
        }else if("".equals(this.passwordInput.getText().toString())){
            this.showLongToast("密码不能为空！");
        }else{
            sendLoginRequest();
        }
    }
    
    //自动填充上次登陆用户的信息（读取文件中上次用户的信息，作为此次用户的默认信息）
    private void restoreSavedUser(){
        // The form is refilled only when both the saved name and the password are non-empty.
        // Ticking save-password here fires checkedListener, which acts only on an uncheck.
        user=UserInfo.load(LoginActivity.this);
        Logger.log(tag, user.toString());
        //如果有保存的用户名和密码则显示
        if(!"".equals(user.getUserName())&&!"".equals(user.getPassword())){
            this.savePwdCheckBox.setChecked(true);
            this.userNameInput.setText(user.getUserName());
            this.passwordInput.setText(user.getPassword());
        }
    }
    
    //发送登陆请求
    private void sendLoginRequest(){
        // The dialog opened here is closed by onFailure, or inside handleLoginResponse on both its
        // error and success paths.
        showLoadingDialog();
        String url="https://www.app.example/Ashx/IWebService.ashx?method=Login";
        HttpClient.getInstance().post(url, this.buildLoginParams(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                handleLoginResponse(result);
            }
            
            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                showToast(message);
            }
        });
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        this.prefs=this.getSharedPreferences("FirstConfig", MODE_PRIVATE);
        this.prefsEditor=this.prefs.edit();
        this.appContext=(AppContext)this.getApplicationContext();
        this.titleView=(TextView)this.findViewById(R.id.tvTitle);
        this.registerView=(TextView)this.findViewById(R.id.tvRegister);
        this.userNameInput=(EditText)this.findViewById(R.id.etUserName);
        this.passwordInput=(EditText)this.findViewById(R.id.etPassword);
        this.returnButton=(ImageView)this.findViewById(R.id.ivReturn);
        this.clearNameButton=(ImageView)this.findViewById(R.id.ivClearName);
        this.clearPwdButton=(ImageView)this.findViewById(R.id.ivClearPwd);
        this.savePwdCheckBox=(CheckBox)this.findViewById(R.id.cbSavePwd);
        this.autoLoginCheckBox=(CheckBox)this.findViewById(R.id.cbAutoLogin);
        this.loginButton=(Button)this.findViewById(R.id.btnLogin);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Each watcher is bound to the clear icon of its own field.
        this.userNameInput.addTextChangedListener(new ClearIconWatcher(this.clearNameButton));
        this.passwordInput.addTextChangedListener(new ClearIconWatcher(this.clearPwdButton));
        this.registerView.setOnClickListener(this.clickListener);
        this.returnButton.setOnClickListener(this.clickListener);
        this.clearNameButton.setOnClickListener(this.clickListener);
        this.clearPwdButton.setOnClickListener(this.clickListener);
        this.savePwdCheckBox.setOnCheckedChangeListener(this.checkedListener);
        this.autoLoginCheckBox.setOnCheckedChangeListener(this.checkedListener);
        this.loginButton.setOnClickListener(this.clickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        this.titleView.setText("登录");
        ActivityStack.getInstance().addActivity(this);
        this.restoreSavedUser();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.initViews();
        this.initListeners();
        this.initData();
    }
    @Override
    public void onPause() {
        Logger.log(tag, "LoginActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    public void onResume() {
        Logger.log(tag, "LoginActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
