/*
 * Daily check-in screen. On creation it restores the reminder switch from the "Preferences" store,
 * works out the user id, and asks the server whether that user has checked in today, with a
 * loading dialog shown until the reply arrives. The reply sets signedToday, which decides whether
 * tapping the button sends a check-in request or only shows a toast. Turning the reminder checkbox
 * off stores the flag and cancels the alarm through AlarmManager. The reminder row opens a time
 * dialog only while reminders are on, and that dialog returns the PendingIntent used for later
 * cancellation. Both requests send the same JSON body, built from userId.
 */
package com.ralrovel.spzs.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日签到
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    //返回按钮、标题
    private ImageView returnButton = null;
    private TextView titleView = null;
    //提醒状态、签到信息
    private TextView remindStateView = null, remindMsgView = null, signInMsgView = null;
    //签到按钮
    private Button signInButton = null;
    //提醒开关
    private CheckBox remindCheckBox = null;
    //提醒布局
    private LinearLayout remindLayout = null;
    //用户id、签到状态
    private int userId = -1;
    /**
     * State reported by the server: 1 means already checked in today and 0 means not yet. It stays
     * -1 until the query answers.
     */
    private int signInState = -1;
    //是否签过到
    private boolean signedToday = false;
    //提醒是否开启
    private boolean remindEnabled = false;
    //提醒时间设置对话框
    private LoadingDialog remindDialog = null;
    //闹铃意图
    private PendingIntent remindIntent = null;

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        super.initViews();
        // Each cast must match the widget type in activity_signin.
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        titleView = (TextView) findViewById(R.id.tvTitle);
        signInButton = (Button) findViewById(R.id.btnSignIn);
        remindCheckBox = (CheckBox) findViewById(R.id.cbSignIn);
        remindStateView = (TextView) findViewById(R.id.tvSignInState);
        remindMsgView = (TextView) findViewById(R.id.tvSignInMsg);
        signInMsgView = (TextView) findViewById(R.id.tvMsg1);
        remindLayout = (LinearLayout) findViewById(R.id.linearRemind);
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        returnButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        // The checkbox listener is attached before initData calls loadRemindState, so restoring
        // the saved state with setChecked can run onCheckedChanged, which stores the same flag
        // again.
        remindCheckBox.setOnCheckedChangeListener(this);
        remindLayout.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();
        titleView.setText("每日签到");
        //提醒状态
        loadRemindState();
        //用户id
        userId = getIntent().getIntExtra("UserId", -1);
        // A user id saved in the "FirstConfig" preferences overrides the one passed in the
        // "UserId" intent extra. If neither source has one, userId stays -1 and that value goes
        // into the request body.
        if (PreferenceUtil.getInt(this, "FirstConfig", "userId", -1) != -1) {
            userId = PreferenceUtil.getInt(this, "FirstConfig", "userId", -1);
        }
        // The callback receives the alarm's PendingIntent and the chosen time. Keeping the intent
        // lets onCheckedChanged cancel that exact alarm later.
        remindDialog = new LoadingDialog(this, R.style.loading_dialog,
                new LoadingDialog.OnRemindSetListener() {
                    @Override
                    public void onRemindSet(PendingIntent pendingIntent, String time) {
                        remindIntent = pendingIntent;
                        remindMsgView.setText(time + "智能签到提醒");
                    }
                });
        // The loading dialog stays up until a querySignInState callback dismisses it.
        showLoadingDialog();
        querySignInState();
    }

    /**
     * ClickListener
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivReturn:
                ActivityStack.getInstance().finishCurrentActivity();
                break;
            case R.id.btnSignIn:
                // Depends on signedToday from the state query; while it is false, each tap shows
                // the loading dialog and sends a check-in request.
                if (signedToday) {
                    showToast("您已经签过到了，请明天再来~");
                } else {
                    showLoadingDialog();
                    signIn();
                }
                break;
            case R.id.linearRemind:
                // The time dialog opens only while reminders are enabled; otherwise a toast
                // explains how to turn them on.
                if (remindEnabled) {
                    remindDialog.show();
                } else {
                    showToast("签到提醒已关闭，您可以点击左侧的闹钟开启！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提醒的checkbox选择事件监听
     *
     * @param compoundButton
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each change is saved under "isRemind" in the "Preferences" store, which loadRemindState
        // reads on the next visit.
        if (isChecked) {
            remindStateView.setText("(点击闹钟关闭)");
            remindEnabled = true;
            //开启提醒
            PreferenceUtil.putBoolean(this, "Preferences", "isRemind", true);
        } else {
            remindStateView.setText("(点击闹钟开启)");
            remindEnabled = false;
            //取消提醒
            PreferenceUtil.putBoolean(this, "Preferences", "isRemind", false);
            remindMsgView.setText("智能签到提醒");
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // If no time was set during this visit, a PendingIntent is obtained from
            // LoadingDialog.remindIntent so that AlarmManager.cancel can match an alarm scheduled
            // earlier.
            if (remindIntent == null) {
                //本次未设置提醒时间时，取消之前设置的提醒
                remindIntent = LoadingDialog.remindIntent(this);
            }
            alarmManager.cancel(remindIntent);
        }
    }

    /**
     * 提醒
     */
    private void loadRemindState() {
        // Reminders count as on when the flag has never been stored. The saved time, or an empty
        // string if there is none, is put in front of the label.
        if (PreferenceUtil.getBoolean(this, "Preferences", "isRemind", true)) {
            remindEnabled = true;
            remindCheckBox.setChecked(true);
            remindStateView.setText("(点击闹钟关闭)");
            remindMsgView.setText(PreferenceUtil.getString(this, "Preferences", "remindTime", "") +
                    "智能签到提醒");
        } else {
            remindEnabled = false;
            remindCheckBox.setChecked(false);
            remindStateView.setText("(点击闹钟开启)");
            remindMsgView.setText("智能签到提醒");
        }
    }

    /**
     * 签到HTTP参数
     *
     * @return
     */
    private JSONObject buildRequestParams() {
        // Builds {"Param":{"UserId":userId},"ClientInfo":"Android"}; the same body is used for the
        // state query and for the check-in.
        JSONObject jsonObject = new JSONObject();
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("UserId", userId);
            jsonObject.put("Param", paramObj);
            jsonObject.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 查询签到状态
     */
    private void querySignInState() {
        HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=SigninState", buildRequestParams(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject resObj = response.getJSONObject("Result");
                            // A reply without Result or State throws JSONException, which is only
                            // printed, and the loading dialog then stays visible. A State other
                            // than 0 or 1 also leaves the dialog up.
                            signInState = resObj.getInt("State");
                            if (signInState == 1) {
                                dismissLoadingDialog();
                                signInMsgView.setText("您今天已经签过到\n赚了10个金信币，请明天再来哦～");
                                // Already checked in: the button gets its signed background and is
                                // disabled, so it no longer delivers clicks to onClick.
                                signInButton.setBackgroundResource(R.drawable.back_have_signed);
                                signInButton.setEnabled(false);
                                signedToday = true;
                            } else if (signInState == 0) {
                                dismissLoadingDialog();
                                signInMsgView.setText("每日签到成功，即送10个金信币");
                                signedToday = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failed request closes the dialog and shows the message supplied by the
                        // HTTP client.
                        dismissLoadingDialog();
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * 签到
     */
    private void signIn() {
        HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=Signin", buildRequestParams(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Any successful reply is treated as a completed check-in without reading
                        // its body, and the button is disabled so it cannot be tapped again.
                        dismissLoadingDialog();
                        signInMsgView.setText("恭喜您签到成功\n获得10个金信币，明天继续哦～");
                        signInButton.setBackgroundResource(R.drawable.back_have_signed);
                        signInButton.setEnabled(false);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        dismissLoadingDialog();
                        showToast(errorMsg);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and listeners and data setup
        // rely on those views, so this order is required.
        setContentView(R.layout.activity_signin);
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onPause() {
        Logger.log("Baidu Mobstat", getClass().getSimpleName() + ".onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        Logger.log("Baidu Mobstat", getClass().getSimpleName() + ".OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
}
