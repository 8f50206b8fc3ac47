/*
 * A "mine" tab fragment that shows one of two pages inside a single ScrollView: an agent page for
 * users whose type is not 1, and a manufacturer page for type 1, plus a header with a login button
 * for guests. onCreateView builds the views, wires clicks and loads data, in that order. onClick
 * sends most entries through isLoggedIn, which reloads the stored UserInfo and either opens the
 * target screen with the user id or opens LoginActivity. Binding a phone posts the device IMEI to
 * a web service and flips the button text on success. The static shouldRefresh flag, LoginManager
 * state and onHiddenChanged/onResume decide when the page is rebuilt.
 */
package com.ralrovel.spzs.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrovel.spzs.AppContext;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.CustomServiceActivity;
import com.ralrovel.spzs.activity.FinanceManagementActivity;
import com.ralrovel.spzs.activity.LoginActivity;
import com.ralrovel.spzs.activity.MembershipUpgradeActivity;
import com.ralrovel.spzs.activity.ModifyPwdActivity;
import com.ralrovel.spzs.activity.MyInvesAndProductActivity;
import com.ralrovel.spzs.activity.MyLeaveMsgActivity;
import com.ralrovel.spzs.activity.MySelectActivity;
import com.ralrovel.spzs.activity.ProductPublishActivity;
import com.ralrovel.spzs.activity.ResetPhoneNumActivity;
import com.ralrovel.spzs.activity.SignInActivity;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.DeviceUtils;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.ConfirmDialog;
import com.ralrovel.spzs.view.GuideDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated in onCreateView; initView looks up the header, title and scroll container from it,
     * so it must be set before initView runs.
     */
    private View rootView;
    /**
     * Inflated detached and only shown when showRoleLayout or refreshLoginState adds it to
     * scrollView; the manufacturer page below works the same way.
     */
    private View agentView;
    private View manufactureView;
    private LinearLayout agentFeedBackLayout;
    private LinearLayout headLayout;
    private LinearLayout manufCollectLayout;
    private LinearLayout agentContentLayout;
    private LinearLayout agentMsgLayout;
    private LinearLayout changePwdLayout;
    private LinearLayout agentCollectLayout;
    private LinearLayout bindDeviceAgentLayout;
    private TextView bindDeviceAgentText;
    private LinearLayout manufFeedBackLayout;
    private LinearLayout signUpLayout;
    private LinearLayout selectLeaveMsgLayout;
    private LinearLayout chpwdLayout;
    private LinearLayout bindDeviceManufLayout;
    private TextView bindDeviceManufText;
    private LinearLayout setupPhoneLayout;
    private LinearLayout selectInvesInfoLayout;
    private LinearLayout selectProductInfoLayout;
    private LinearLayout myInvesBidLayout;
    private LinearLayout myProductBidLayout;
    private LinearLayout agentLogoutLayout;
    private LinearLayout manufLogoutLayout;
    private LayoutInflater layoutInflater;
    /**
     * As a ScrollView it can hold one direct child, so every page swap calls removeAllViews before
     * addView.
     */
    private ScrollView scrollView;
    private ImageView returnImage;
    private TextView titleText;
    private Button loginButton;
    /**
     * Shared by every click branch and the start helpers; each branch overwrites it before
     * starting a screen, so it carries no state between clicks.
     */
    private Intent intent;
    /**
     * Cached profile that isLoggedIn replaces on every check, so later getUserId calls in the same
     * click read freshly loaded data.
     */
    private UserInfo userInfo;
    private AppContext appContext;
    /**
     * Reused for the membership upgrade prompt; onBindingClick sets its title, message and
     * listener again before each show.
     */
    private ConfirmDialog confirmDialog;
    private GuideDialog guideDialog;
    private ConfirmDialog logoutDialog=null;

    // 标记是否需要刷新 Fragment
    public static boolean shouldRefresh = true;

    @Override
    protected void initView() {
        super.initView();

        // The return arrow is hidden later in initData because this fragment is a top-level tab.
        returnImage =(ImageView)rootView.findViewById(R.id.ivReturn);
        titleText   =(TextView) rootView.findViewById(R.id.tvTitle);
        loginButton =(Button)   rootView.findViewById(R.id.btnLoginInMine);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollViewMine);

        headLayout=(LinearLayout)rootView.findViewById(R.id.linearMineHead);

        // 加载代理商页面布局,并绑定事件
        agentView          =layoutInflater.inflate(R.layout.layout_mine_agent, null);
        // The page was inflated with a null parent, so it gets no layout params from a container
        // until it is added to scrollView.
        agentFeedBackLayout=(LinearLayout)agentView.findViewById(R.id.linearFeedBack);
        agentLogoutLayout  =(LinearLayout)agentView.findViewById(R.id.linearLogout);
        agentContentLayout =(LinearLayout)agentView.findViewById(R.id.linearAgentContent);
        agentMsgLayout=(LinearLayout)agentView.findViewById(R.id.linearMsg);
        // 金融管理
        agentView.findViewById(R.id.linear_finance_management).setOnClickListener(this);
        changePwdLayout=(LinearLayout)agentView.findViewById(R.id.linearChangePwd);
        agentCollectLayout=(LinearLayout)agentView.findViewById(R.id.linearCollect);
        bindDeviceAgentLayout=(LinearLayout)agentView.findViewById(R.id.linearBundingDeviceAgent);
        // findView is the base-class lookup; the TextView is kept because onBindingClick picks the
        // action by reading its text.
        bindDeviceAgentText =(TextView) findView(agentView, R.id.tvBundingDeviceAgent);

        // 加载厂商页面布局,并绑定事件
        manufactureView   =layoutInflater.inflate(R.layout.layout_mine_manufacture,null);
        // 金融管理
        manufactureView.findViewById(R.id.linear_finance_management).setOnClickListener(this);
        // 发布产品
        manufactureView.findViewById(R.id.linear_publish_product).setOnClickListener(this);
        manufFeedBackLayout =(LinearLayout)manufactureView.findViewById(R.id.linearFeedBack);
        manufLogoutLayout   =(LinearLayout)manufactureView.findViewById(R.id.linearLogout);
        // This id (linearACollect) differs from the agent page's linearCollect, so onClick handles
        // the two favourites entries in separate cases, even though both open MySelectActivity.
        manufCollectLayout  =(LinearLayout)manufactureView.findViewById(R.id.linearACollect);
        signUpLayout          =(LinearLayout)manufactureView.findViewById(R.id.linearSignUp);
        selectLeaveMsgLayout  =(LinearLayout)manufactureView.findViewById(R.id.linearSelectLeaveMsg);
        chpwdLayout           =(LinearLayout)manufactureView.findViewById(R.id.linearChpwd);
        bindDeviceManufLayout =(LinearLayout)manufactureView.findViewById(R.id.linearBundingDeviceManuf);
        bindDeviceManufText   =(TextView) findView(manufactureView, R.id.tvBundingDeviceManuf);
        setupPhoneLayout      =(LinearLayout)manufactureView.findViewById(R.id.linearSetupPhone);
        selectInvesInfoLayout =(LinearLayout)manufactureView.findViewById(R.id.linearSelectInvesInfo);
        selectProductInfoLayout=(LinearLayout)manufactureView.findViewById(R.id.linearSelectProductInfo);
        myInvesBidLayout      =(LinearLayout)manufactureView.findViewById(R.id.linearMyInvesBid);
        myProductBidLayout    =(LinearLayout)manufactureView.findViewById(R.id.linearMyProductBid);
    }

    @Override
    protected void initListener() {
        super.initListener();

        // All clickable rows on both pages share this one listener, and onClick tells them apart
        // by view id.
        loginButton.setOnClickListener(this);

        // 代理商布局监听
        agentMsgLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        agentFeedBackLayout.setOnClickListener(this);
        agentCollectLayout.setOnClickListener(this);
        bindDeviceAgentLayout.setOnClickListener(this);
        agentLogoutLayout.setOnClickListener(this);

        // 厂商布局监听
        manufFeedBackLayout.setOnClickListener(this);
        manufLogoutLayout.setOnClickListener(this);
        signUpLayout.setOnClickListener(this);
        selectLeaveMsgLayout.setOnClickListener(this);
        chpwdLayout.setOnClickListener(this);
        bindDeviceManufLayout.setOnClickListener(this);
        setupPhoneLayout.setOnClickListener(this);
        selectInvesInfoLayout.setOnClickListener(this);
        selectProductInfoLayout.setOnClickListener(this);
        myInvesBidLayout.setOnClickListener(this);
        myProductBidLayout.setOnClickListener(this);
        manufCollectLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // The application context is cast to AppContext, so the app must declare that class as its
        // Application or this cast fails.
        appContext = (AppContext) getActivity().getApplicationContext();
        returnImage.setVisibility(View.INVISIBLE);
        titleText.setText("我的");

        // The profile loads before the guide listener and loadUserView use it; loadUserView calls
        // toString and isLogin on it with no null check.
        userInfo=UserInfo.load(getActivity());
        confirmDialog=new ConfirmDialog(getActivity());

        guideDialog=new GuideDialog(getActivity());

        guideDialog.setOnGuideListener(new GuideDialog.OnGuideListener() {
            @Override
            public void onGuide() {
                // When logged in, the guide only refreshes the binding label on the page that
                // matches the user type; it does not start a request.
                if (LoginManager.getInstance().isLogin()) {
                    // Same split as showRoleLayout: type 1 is the manufacturer page and every
                    // other type, including -1, uses the agent page.
                    if(userInfo.getUserType()!=1){
                        updateBindingText(userInfo, bindDeviceAgentText);
                    }else if(userInfo.getUserType()==1){
                        updateBindingText(userInfo, bindDeviceManufText);
                    }

                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Started from the host activity with request code 200, so the result goes to
                    // the activity's onActivityResult, not straight to this fragment's.
                    getActivity().startActivityForResult(intent, 200);
                    guideDialog.dismiss();
                    shouldRefresh = true;
                }
            }
        });

        // Must run after all views and userInfo exist, because it may add a page to scrollView and
        // set binding text.
        loadUserView();

        // 退出登录
        logoutDialog=new ConfirmDialog(getActivity(), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                logout();
            }
        });
        // The confirm listener passed to the constructor calls logout; these lines only set the
        // text shown.
        logoutDialog.setTitleText("退出登录");
        logoutDialog.setMessageText("您确定要退出吗？");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a login result counts here: request 200 is used for every login launch, and result
        // code 100 means LoginActivity returned a "userObject" extra.
        if(requestCode==200&&resultCode==100){
            // Replaces the cached profile with the returned one, so the page switches without
            // reading storage again.
            userInfo=(UserInfo)data.getSerializableExtra("userObject");
            showRoleLayout(userInfo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Rows on both pages that share an id, such as linearFeedBack, linearLogout and
        // linear_finance_management, land in the same case.
        switch (view.getId()) {
            case R.id.btnLoginInMine:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 200);
                break;

            // Started with startActivity, so a login begun here does not come back to
            // onActivityResult.
            case R.id.linear_finance_management:
                if(isLoggedIn()){
                    intent = new Intent(getActivity(), FinanceManagementActivity.class);
                    intent.putExtra("UserId",userInfo.getUserId());
                }else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivity(intent);
                break;

            // 我的留言 (代理商页面)
            case R.id.linearMsg:
                if (isLoggedIn()) {
                    intent=new Intent(getActivity(), MyLeaveMsgActivity.class);
                    intent.putExtra("UserId",userInfo.getUserId());
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                // Started for result with code 200, so a login begun from this row can switch the
                // page through onActivityResult.
                startActivityForResult(intent, 200);
                break;

            case R.id.linearChangePwd:
                if (isLoggedIn()) {
                    intent = new Intent(getActivity(), ModifyPwdActivity.class);
                    intent.putExtra("UserId",userInfo.getUserId());
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivityForResult(intent, 200);
                break;

            case R.id.linearCollect:
                if (isLoggedIn()) {
                    intent = new Intent(getActivity(), MySelectActivity.class);
                    intent.putExtra("UserId",userInfo.getUserId());
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivityForResult(intent, 200);
                break;

            // Customer service needs no login check and opens for guests too.
            case R.id.linearFeedBack:
                intent = new Intent(getActivity(), CustomServiceActivity.class);
                startActivity(intent);
                break;

            case R.id.linearBundingDeviceAgent:
                if (isLoggedIn()) {
                    onBindingClick(bindDeviceAgentText);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;

            // 退出登录
            case R.id.linearLogout:
                // Only shows the confirmation; the real sign-out happens in logout when the user
                // confirms.
                logoutDialog.show();
                break;

            case R.id.linearSignUp:
                if(isLoggedIn()){
                    // startActivityWithUser also adds the UserId extra when it opens LoginActivity
                    // for a guest, and it does not wait for a result.
                    startActivityWithUser(SignInActivity.class);
                }else {
                    startActivityWithUser(LoginActivity.class);
                }
                break;

            // 查看我的留言
            case R.id.linearSelectLeaveMsg:
                if(isLoggedIn()){
                  startActivityWithUser(MyLeaveMsgActivity.class);
                }else {
                  startActivityWithUser(LoginActivity.class);
                }
                break;

            // 我的收藏
            case R.id.linearACollect:
                if (isLoggedIn()) {
                    intent = new Intent(getActivity(), MySelectActivity.class);
                    intent.putExtra("UserId",userInfo.getUserId());
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivityForResult(intent, 200);
                break;

            // 发布产品
            case R.id.linear_publish_product:
                if(isLoggedIn()){
                    intent = new Intent(getActivity(), ProductPublishActivity.class);
                    intent.putExtra("UserId",userInfo.getUserId());
                }else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivity(intent);
                break;

            // 投资信息管理
            case R.id.linearSelectInvesInfo:
                if(isLoggedIn()){
                    // The toType extra picks the list MyInvesAndProductActivity shows: 1
                    // investment info, 2 product info, 3 my bids, 4 product bids.
                    startActivityWithType(MyInvesAndProductActivity.class, 1);
                }else {
                    startActivityWithUser(LoginActivity.class);
                }
                break;

            // 产品信息管理
            case R.id.linearSelectProductInfo:
                if(isLoggedIn()){
                    startActivityWithType(MyInvesAndProductActivity.class, 2);
                }else {
                    startActivityWithUser(LoginActivity.class);
                }
                break;

            // 我的投标
            case R.id.linearMyInvesBid:
                if(isLoggedIn()){
                    startActivityWithType(MyInvesAndProductActivity.class, 3);
                }else {
                    startActivityWithUser(LoginActivity.class);
                }
                break;

            // 产品投标
            case R.id.linearMyProductBid:
                if(isLoggedIn()){
                    startActivityWithType(MyInvesAndProductActivity.class, 4);
                }else {
                    startActivityWithUser(LoginActivity.class);
                }
                break;

            // 绑定设备(厂商页面)
            case R.id.linearBundingDeviceManuf:
                if(isLoggedIn()){
                    onBindingClick(bindDeviceManufText);
                }else {
                    startActivityWithUser(LoginActivity.class);
                }
                break;

            case R.id.linearSetupPhone:
                if(isLoggedIn()){
                    startActivityWithUser(ResetPhoneNumActivity.class);
                }else {
                    startActivityWithUser(LoginActivity.class);
                }
                break;

            // 修改密码(厂商页面)
            case R.id.linearChpwd:
                if(isLoggedIn()){
                    startActivityWithUser(ModifyPwdActivity.class);
                }else {
                    startActivityWithUser(LoginActivity.class);
                }
                break;
        }
    }

    // 加载个人信息显示控件
    private void loadUserView() {
        Logger.log("------>", userInfo.toString());
        // A stored login with user type -1 is treated like a guest and gets the default content.
        if (userInfo.isLogin()&&userInfo.getUserType()!=-1) {
            showRoleLayout(userInfo);
        } else {
            // Guest fallback: the agent content section is placed into the scroll view on its own,
            // without the agent page around it.
            scrollView.addView(agentContentLayout);
        }
    }

    /**
     * 点击绑定或解绑
     *
     * @param bindingTextView 绑定或解绑文字视图控件
     */
    private void onBindingClick(TextView bindingTextView) {
        // Members below level 1 get an upgrade prompt instead of a request; for example, level 0
        // opens the dialog, and confirming starts MembershipUpgradeActivity.
        if (userInfo.getMemberLevel() < 1) {
            confirmDialog.setTitleText("系统提示");
            confirmDialog.setMessageText("您不是高级会员，无法使用该功能！是否升级为高级会员？");
            confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(getActivity(), MembershipUpgradeActivity.class);
                    getActivity().startActivity(intent);
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        } else {
            // The label is the only record of the current binding here: "绑定手机" sends type 0 (bind)
            // and "解除绑定" sends type 1 (unbind), and any other text does nothing.
            if ("绑定手机".equals(bindingTextView.getText().toString())) {
                updateImeiBinding(0, bindingTextView);
            } else if ("解除绑定".equals(bindingTextView.getText().toString())) {
                updateImeiBinding(1, bindingTextView);
            }
        }
    }

    /**
     * 切换身份，更新 Fragment
     *
     * @param userInfo UserInfo 对象,包含用户相关信息
     */
    private void showRoleLayout(UserInfo userInfo) {
        // Any type other than 1 uses the agent page, and the header with the login button is
        // hidden in both branches.
        if (userInfo.getUserType()!=1) {
            // The old page is cleared first, because a ScrollView takes only one child.
            scrollView.removeAllViews();
            scrollView.addView(agentView);
            headLayout.setVisibility(View.GONE);
            agentLogoutLayout.setVisibility(View.VISIBLE);
            updateBindingText(userInfo, bindDeviceAgentText);
        } else {
            scrollView.removeAllViews();
            scrollView.addView(manufactureView);
            headLayout.setVisibility(View.GONE);
            manufLogoutLayout.setVisibility(View.VISIBLE);
            updateBindingText(userInfo, bindDeviceManufText);
        }
    }

    /**
     * 更新绑定或解绑文字
     *
     * @param userInfo        UserInfo 对象,包含用户相关信息
     * @param bindingTextView 绑定或解绑文字视图控件
     */
    private void updateBindingText(UserInfo userInfo, TextView bindingTextView) {
        // Bind status 0 shows the bind label and 1 shows the unbind label; any other value leaves
        // the label as it was.
        if (userInfo.getBindStatus() == 0) {
            bindingTextView.setText("绑定手机");
        } else if (userInfo.getBindStatus() == 1) {
            bindingTextView.setText("解除绑定");
        }
    }

    /**
     * 启动其他 Activity 携带用户 ID
     *
     * @param cls 目标 Activity 类名
     */
    private void startActivityWithUser(Class<?> cls) {
        // Uses startActivity, so the started screen's result never reaches onActivityResult.
        intent = new Intent(getActivity(), cls);
        intent.putExtra("UserId", userInfo.getUserId());
        startActivity(intent);
    }

    /**
     * 启动其他 Activity 携带类型
     *
     * @param cls  目标 Activity 类名
     * @param type 类型标识符
     */
    private void startActivityWithType(Class<?> cls, int type) {
        intent = new Intent(getActivity(), cls);
        // Only the type goes into the extras, not the user id.
        intent.putExtra("toType", type);
        startActivity(intent);
    }

    //////////////////////////网络请求/////////////////////////////////

    /**
     * 更新绑定或解绑状态
     *
     * @param type           绑定类型 (绑定、解绑)
     * @param bindDeviceView 绑定文字、解绑文字视图控件
     */
    private void updateImeiBinding(final int type, final TextView bindDeviceView) {
        showLoading();
        // Type 0 calls the SETIMEI method and type 1 the UNBINDIMEI method on the same endpoint.
        final String url = (type == 0) ?
                "https://api.example/Ashx/IWebService.ashx?method=SETIMEI" :
                "https://api.example/Ashx/IWebService.ashx?method=UNBINDIMEI";

        // Both callbacks hide the loading indicator first, so a failed request does not leave it
        // on screen.
        HttpClient.getInstance().post(url, buildImeiParams(), new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(String errorMessage) {
                hideLoading();
                showShortToast(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                handleBindingResult(response, type, bindDeviceView);
            }
        });
    }

    private void handleBindingResult(JSONObject response, int type, TextView bindDeviceView) {
        try {
            // getJSONObject throws JSONException when "Result" is missing or not an object; that
            // is caught below, so the label and toast stay unchanged.
            JSONObject resultJson = response.getJSONObject("Result");
            if (resultJson != null) {
                String tipCode = resultJson.optString("TipMsg", "");
                // An empty or missing TipMsg ends the handling silently, with no toast.
                if (tipCode==null||"".equals(tipCode)) {
                    return;
                }
                // Only TipMsg "1" means success; any other value shows the server Message, or a
                // default failure text.
                if (tipCode.equals("1")) {
                    // Success flips the label to the opposite action: after a bind (type 0) the
                    // row offers unbind, and after an unbind it offers bind again.
                    bindDeviceView.setText((type == 0) ? "解除绑定" : "绑定手机");
                    showShortToast(response.optString("Message", "数据返回成功！"));
                } else {
                    showShortToast(response.optString("Message", "操作失败！"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查用户是否已登录
     *
     * @return true 表示用户已登录，false 表示用户未登录
     */
    private boolean isLoggedIn() {
        // Reloads from storage each call, so a login or logout done on another screen is seen
        // here.
        userInfo = UserInfo.load(getActivity());
        // Logged in if the stored profile says so, or if LoginManager says so and the stored user
        // id is not -1.
        return (userInfo.isLogin()) || (LoginManager.getInstance().isLogin() && userInfo.getUserId() != -1);
    }

    /**
     * 构建请求 IMEI 参数的 JSON 对象
     *
     * @return JSONObject 对象包含请求参数
     */
    private JSONObject buildImeiParams() {
        JSONObject data = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            // Request body shape:
            // {"ClientInfo":"Android","Param":{"UserId":id,"Imei":deviceImei}}.
            param.put("UserId", userInfo.getUserId());
            param.put("Imei", DeviceUtils.getImei(getContext()));
            data.put("ClientInfo", "Android");
            data.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void logout() {
        // Both flags are set so onResume sees isLogout true and isLogin false and shows the guest
        // view.
        LoginManager.getInstance().setLogin(false);
        LoginManager.getInstance().setLogout(true);
        // These static flags tell the home fragment and tab host to reload; shouldRefresh lets the
        // next time this tab is shown rebuild or show the guide.
        HomeFragment.firstLoad = true;
        FragmentTabs.needRefresh = true;
        shouldRefresh = true;
        UserInfo.clear(getActivity());
        refreshLoginState();
    }

    private void refreshLoginState() {
        // Guest state needs both LoginManager and the stored profile to be logged out; after
        // UserInfo.clear in logout this shows the header and the agent page with the logout row
        // hidden.
        if (!LoginManager.getInstance().isLogin() && !UserInfo.load(getActivity()).isLogin()) {
            agentLogoutLayout.setVisibility(View.GONE);
            scrollView.removeAllViews();
            headLayout.setVisibility(View.VISIBLE);
            scrollView.addView(agentView);
        } else {
            agentLogoutLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the layout from being attached here, because the fragment manager
        // adds the returned view to the container.
        rootView=inflater.inflate(R.layout.fragment_mine,container,false);
        // Kept for initView, which inflates both role pages with it, so it must be set before
        // initView.
        layoutInflater=inflater;
        // Order matters: initListener uses views found in initView, and initData fills views that
        // are already wired.
        initView();
        initListener();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only when the tab becomes visible, LoginManager reports a login and a refresh is
        // pending, such as after a login from another screen.
        if (!hidden && LoginManager.getInstance().isLogin() && shouldRefresh) {
            // 刷新 Fragment
            userInfo = UserInfo.load(getActivity());
            showRoleLayout(userInfo);
            shouldRefresh = false;
            headLayout.setVisibility(View.GONE);

        }

        // 显示引导对话框
        if (!hidden && shouldRefresh && PreferenceUtil.getBoolean(getActivity(), "Preferences", "isBundingGuideFirstShow", true)) {
            // Reached only when the first block did not clear the flag, which in practice means no
            // login per LoginManager.
            shouldRefresh = false;
            guideDialog.show();
            // The preference is set to false after the first showing, so the guide appears at most
            // once per install.
            PreferenceUtil.putBoolean(getActivity(), "Preferences", "isBundingGuideFirstShow", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A completed logout (isLogout true and not logged in) resets the page to the header plus
        // the agent content section.
        if (LoginManager.getInstance().isLogout() && !LoginManager.getInstance().isLogin()) {
            headLayout.setVisibility(View.VISIBLE);
            agentLogoutLayout.setVisibility(View.GONE);
            scrollView.removeAllViews();
            scrollView.addView(agentContentLayout);
        } else if (LoginManager.getInstance().isLogin()) {
            // While logged in, only the logout row is made visible; the page itself is not rebuilt
            // here.
            agentLogoutLayout.setVisibility(View.VISIBLE);
        }
    }
}
