/*
 * Robolectric end-to-end tests of the account screens. Each test drives activities through their
 * views, lets requests reach Backend, and checks toasts, activity results, saved preferences and
 * Backend's store. Before each test Backend is reset and StartTest.plainHttp starts recording
 * method names sent without HTTPS; after each test privateDataOverHttps checks that none of the
 * listed ones were. The static package-private helpers give each test its own user, so changes
 * made by one test do not reach another.
 */
package com.ralrovel.spzs;

import static com.ralrovel.spzs.StartTest.app;
import static com.ralrovel.spzs.StartTest.launch;
import static com.ralrovel.spzs.StartTest.more;
import static com.ralrovel.spzs.StartTest.next;
import static com.ralrovel.spzs.StartTest.text;
import static com.ralrovel.spzs.StartTest.texts;
import static com.ralrovel.spzs.StartTest.type;
import static com.ralrovel.spzs.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ralrovel.spzs.activity.AboutUsActivity;
import com.ralrovel.spzs.activity.CustomServiceActivity;
import com.ralrovel.spzs.activity.LoginActivity;
import com.ralrovel.spzs.activity.MembershipUpgradeActivity;
import com.ralrovel.spzs.activity.ModifyPwdActivity;
import com.ralrovel.spzs.activity.RegSwitcherActivity;
import com.ralrovel.spzs.activity.RegisterActivity;
import com.ralrovel.spzs.activity.ResetPhoneNumActivity;
import com.ralrovel.spzs.activity.SetupActivity;
import com.ralrovel.spzs.activity.SignInActivity;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

import backend.Backend;

/** The account jobs, each from its screen to the backend stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Set<String> plain;

    /**
     * org.junit.Before is the same annotation as the imported Before, so this class has two setup
     * methods, and JUnit does not define the order between them.
     */
    @org.junit.Before
    public void freshBackend() {
        backend.Backend.reset();
        plain = StartTest.plainHttp();
    }

    /** Passwords, the device's IMEI, contacts and the update's link travel only over HTTPS. */
    @After
    public void privateDataOverHttps() {
        // The names are lowercase: a login request sent over plain HTTP would leave "login" in the
        // set and fail with that name as the message.
        for (String method : new String[]{"login", "userreg", "authcode", "modifypwd", "phonereset", "applyvip", "appversion", "protocal", "feedback"}) {
            assertFalse(method, plain.contains(method));
        }
    }

    @Before
    public void freshProcess() {
        // LoginManager is a singleton, so its flags are cleared here to make each test start like
        // a new process.
        LoginManager.getInstance().setLogin(false);
        LoginManager.getInstance().setLogout(false);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as dialogs and toasts,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the toast the server's answer brings. */
    static void waitToast(String text) {
        try {
            // On timeout the error is replaced by one that names the last toast shown, so a wrong
            // server message shows up in the failure.
            waitFor(() -> text.equals(toast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast: " + toast());
        }
    }

    /** A later start of the app (welcome and role seen): splash, data load, then the tabs. */
    static FragmentTabs tabs() {
        // Both flags are written before starting; the result is cast to FragmentTabs, so a start
        // that lands on any other screen fails with ClassCastException.
        PreferenceUtil.putBoolean(app(), "Preferences", "isWelcomed", false);
        PreferenceUtil.putBoolean(app(), "Preferences", "isFirstSelectRole", false);
        return (FragmentTabs) StartTest.start();
    }

    /** The tabs with the Mine tab shown. */
    static FragmentTabs mine() {
        FragmentTabs tabs = tabs();
        ((RadioButton) tabs.findViewById(R.id.rbMine)).setChecked(true);
        // Idling lets the tab switch triggered by the checked button run before the caller looks
        // at the Mine views.
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    /** A user of the stand-in of its own, so that what a test changes touches no other test. */
    static String newUser(int workMode, int memberLevel) {
        JSONObject user = new JSONObject();
        // nanoTime gives a distinct name on every call, so repeated calls in one test never
        // collide.
        user.put("UserName", "user" + System.nanoTime());
        user.put("UserPwd", "111111");
        user.put("WorkMode", workMode);
        user.put("MemberLevel", memberLevel);
        user.put("ReceiveSMSPhone", "13700000000");
        Backend.start().store.insert("users", "UserId", user);
        return user.getString("UserName");
    }

    static JSONObject stored(String name) {
        // Finds the first users row with that name; if there is none, callers that chain a getter
        // on the result get a NullPointerException.
        return Backend.start().store.first("users", u -> name.equals(u.getString("UserName")));
    }

    /** Logs in on the login screen with auto-login ticked; returns the finished screen. */
    static LoginActivity login(String name, String pwd) {
        // Backend is started before the screen opens, so the login request has a server to reach.
        Backend.start();
        LoginActivity login = (LoginActivity) launch(new Intent(app(), LoginActivity.class));
        type(login, R.id.etUserName, name);
        type(login, R.id.etPassword, pwd);
        ((CheckBox) login.findViewById(R.id.cbAutoLogin)).setChecked(true);
        // The toast is cleared so the wait below reacts only to this attempt. It stops on either a
        // finished screen, meaning success, or any toast, meaning failure.
        ShadowToast.reset();
        click(login, R.id.btnLogin);
        waitFor(() -> login.isFinishing() || toast() != null);
        return login;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the items of the latest list dialog (one: a click; several: ticks and confirm). */
    static void pick(int... positions) {
        ListView list = (ListView) dialog().findViewById(R.id.lvDialog);
        // A single position on a list without multiple choice is a click that picks at once;
        // otherwise each position is ticked and the dialog's confirm button sends them all.
        if (positions.length == 1 && list.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            list.performItemClick(null, positions[0], 0);
        } else {
            for (int p : positions) {
                list.setItemChecked(p, true);
            }
            dialog().findViewById(R.id.btnDialogConfirm).performClick();
        }
    }

    @Test
    public void loginFromMineTabSavesAndRestoresTheUser() {
        FragmentTabs tabs = mine();
        click(tabs, R.id.btnLoginInMine);
        LoginActivity login = (LoginActivity) next(tabs);
        click(login, R.id.btnLogin);
        // An empty name is rejected before any request, so the toast is already there without
        // waiting.
        assertEquals("用户名不能为空！", toast());
        type(login, R.id.etUserName, "spzs_maker");
        type(login, R.id.etPassword, "000000");
        click(login, R.id.btnLogin);
        waitToast("密码错误");
        type(login, R.id.etPassword, "123456");
        ((CheckBox) login.findViewById(R.id.cbAutoLogin)).setChecked(true);
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        Intent result = shadowOf(login).getResultIntent();
        // Success finishes the screen with result code 100 and a UserInfo whose UserId is 1, the
        // account this name maps to in Backend.
        assertEquals(100, shadowOf(login).getResultCode());
        assertEquals(1, ((UserInfo) result.getSerializableExtra("userObject")).getUserId());
        // The result is delivered to the tabs by hand, since Robolectric does not pass it between
        // activities on its own.
        shadowOf(tabs).receiveResult(new Intent(tabs, LoginActivity.class), 100, result);
        assertTrue(texts(tabs.findViewById(R.id.mineFragment)).contains("每日签到"));
        // With auto-login ticked, a new login screen comes up with the saved name and the
        // save-password box ticked.
        LoginActivity again = (LoginActivity) launch(new Intent(app(), LoginActivity.class));
        assertEquals("spzs_maker", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cbSavePwd)).isChecked());
        // a success that brings no user logs nobody in
        Backend.start().on("Login", (request, store) -> Backend.ok(null));
        // The replaced Login handler answers ok with no user, so the screen must stay open and
        // show the data-error toast.
        assertFalse(login("spzs_maker", "123456").isFinishing());
        assertEquals("服务器返回数据错误！", toast());
    }

    @Test
    public void registerAnAgentThenLogIn() {
        FragmentTabs tabs = mine();
        click(tabs, R.id.btnLoginInMine);
        LoginActivity login = (LoginActivity) next(tabs);
        click(login, R.id.tvRegister);
        RegSwitcherActivity roles = (RegSwitcherActivity) next(login);
        click(roles, R.id.btnAgent);
        RegisterActivity reg = (RegisterActivity) next(roles);
        click(reg, R.id.tvProxy);
        // The agreement screen must receive its text through loadDataWithBaseURL and keep
        // JavaScript turned off.
        WebView protocol = (WebView) next(reg).findViewById(R.id.webview);
        waitFor(() -> shadowOf(protocol).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(protocol).getLastLoadDataWithBaseURL().data.contains("用户许可协议"));
        assertFalse(protocol.getSettings().getJavaScriptEnabled());
        click(reg, R.id.cbProxy);
        click(reg, R.id.btnSubmit);
        assertEquals("请输入正确的用户名！", toast());
        // The name comes from the clock modulo 100000, for example agent12345, and Backend is
        // reset before every test.
        String name = "agent" + System.currentTimeMillis() % 100000;
        type(reg, R.id.etUserName, name);
        type(reg, R.id.etPwd, "abc123");
        type(reg, R.id.etEnsurePwd, "abc123");
        type(reg, R.id.etContact, "王五");
        type(reg, R.id.etPhone, "13612345678");
        type(reg, R.id.etEmail, "w@shop.example");
        type(reg, R.id.etCompanyName, "王五商行");
        click(reg, R.id.etArea);
        // The first click picks a province, and the second picks a place in the list that follows.
        pick(0);
        pick(0);
        click(reg, R.id.etAgentIntent);
        // Multiple-choice lists: the ticked positions are sent together by the dialog's confirm
        // button.
        pick(0, 2);
        click(reg, R.id.et_sale_road);
        pick(1, 4);
        click(reg, R.id.btnSubmit);
        assertEquals("请输入验证码！", toast());
        click(reg, R.id.btnAuthCode);
        waitToast("验证码已发送，请注意查收");
        // Once the code is sent, the button shows a 60-second countdown and ignores clicks.
        assertEquals("60秒", ((TextView) reg.findViewById(R.id.btnAuthCode)).getText().toString());
        assertFalse(reg.findViewById(R.id.btnAuthCode).isClickable());
        // The code is read straight from Backend's authcodes rows for this phone.
        type(reg, R.id.etAuthCode, Backend.start().store.first("authcodes",
                c -> "13612345678".equals(c.getString("PhoneNum"))).getString("AuthCode"));
        click(reg, R.id.btnSubmit);
        waitToast("注册成功，请登录");
        // Success closes both the register and login screens and leaves the tabs open.
        assertTrue(reg.isFinishing() && login.isFinishing());
        assertFalse(tabs.isFinishing());
        // Picked positions 1 and 4 are stored as "2,5", one more than each position.
        assertEquals("2,5", stored(name).getString("salesChannel"));
        assertTrue(login(name, "abc123").isFinishing());
    }

    @Test
    public void modifyPasswordWorksAtTheNextLogin() {
        // WorkMode 1 and MemberLevel 0. Logging in with auto-login ticked first means the fresh
        // start in mine() comes up logged in.
        String name = newUser(1, 0);
        login(name, "111111");
        FragmentTabs tabs = mine();
        click(tabs, R.id.linearChpwd);
        ModifyPwdActivity modify = (ModifyPwdActivity) next(tabs);
        // A wrong old password passes the local checks and is rejected by the server.
        type(modify, R.id.etOldPwd, "222222");
        type(modify, R.id.etNewPwd, "333333");
        type(modify, R.id.etEnsurePwd, "333333");
        click(modify, R.id.btnSubmit);
        waitToast("原始密码错误");
        type(modify, R.id.etOldPwd, "111111");
        click(modify, R.id.btnSubmit);
        waitToast("密码修改成功");
        assertTrue(modify.isFinishing());
        assertFalse(tabs.isFinishing());
        // The new password must work for a fresh login.
        assertTrue(login(name, "333333").isFinishing());
    }

    @Test
    public void resetPhoneNumber() {
        String name = newUser(1, 0);
        login(name, "111111");
        FragmentTabs tabs = mine();
        click(tabs, R.id.linearSetupPhone);
        ResetPhoneNumActivity reset = (ResetPhoneNumActivity) next(tabs);
        // The field starts with the ReceiveSMSPhone that newUser stored.
        assertEquals("13700000000", ((EditText) reset.findViewById(R.id.etPhoneNumber)).getText().toString());
        // A seven-digit number is rejected locally, before any request.
        type(reset, R.id.etPhoneNumber, "1370000");
        click(reset, R.id.btnSubmit);
        assertEquals("请输入正确的手机号码！", toast());
        type(reset, R.id.etPhoneNumber, "13711112222");
        click(reset, R.id.btnSubmit);
        waitToast("号码重置成功");
        assertEquals("13711112222", stored(name).getString("ReceiveSMSPhone"));
        // Both Backend's row and the locally saved UserInfo must hold the new number.
        assertEquals("13711112222", UserInfo.load(app()).getPhone());
    }

    @Test
    public void signInOnceADay() {
        String name = newUser(1, 0);
        login(name, "111111");
        FragmentTabs tabs = mine();
        click(tabs, R.id.linearSignUp);
        // The intent is peeked before next consumes it, so a second independent sign-in screen can
        // be opened with the same intent.
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        SignInActivity signIn = (SignInActivity) next(tabs);
        SignInActivity other = (SignInActivity) launch(intent);
        TextView msg = (TextView) signIn.findViewById(R.id.tvMsg1);
        // Waits for the opening status text, then the click must bring the signed-in text.
        waitFor(() -> msg.getText().toString().startsWith("每日签到成功"));
        click(signIn, R.id.btnSignIn);
        waitFor(() -> msg.getText().toString().startsWith("恭喜您签到成功"));
        // One sign-in is worth 10 GiftGold in the stored user.
        assertEquals(10, stored(name).getIntValue("GiftGold"));
        // The second screen was opened before the sign-in, so its click is refused by the server
        // and not by the screen itself.
        click(other, R.id.btnSignIn);
        waitToast("您已经签过到了，请明天再来~");
        SignInActivity again = (SignInActivity) launch(intent);
        TextView msg2 = (TextView) again.findViewById(R.id.tvMsg1);
        // A screen opened after the sign-in shows the already-signed text and a disabled button.
        waitFor(() -> msg2.getText().toString().startsWith("您今天已经签过到"));
        assertFalse(again.findViewById(R.id.btnSignIn).isEnabled());
        // a reminder set on an earlier visit is cancelled on this one
        click(signIn, R.id.linearRemind);
        // Confirming keeps the picker's current time and schedules the alarm from the first
        // screen.
        dialog().findViewById(R.id.btnRemindConfirm).performClick();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent opens SignInActivity, the class of the screen that owns the
        // dialog.
        assertEquals(SignInActivity.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // Unticking on a different SignInActivity instance must still cancel the alarm set from
        // the first one.
        click(again, R.id.cbSignIn);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bindingOffersTheMembershipUpgrade() {
        // A WorkMode 4 user's binding row asks for confirmation and then opens the membership
        // upgrade screen.
        String name = newUser(4, 0);
        login(name, "111111");
        FragmentTabs tabs = mine();
        click(tabs, R.id.linearBundingDeviceAgent);
        dialog().findViewById(R.id.btnDialogConfirm).performClick();
        MembershipUpgradeActivity vip = (MembershipUpgradeActivity) next(tabs);
        click(vip, R.id.btnOK);
        // Company name is the first field checked, before any request is sent.
        assertEquals("请输入您的公司名称！", toast());
        type(vip, R.id.etCompanyName, "示例商行");
        type(vip, R.id.etRealName, "赵六");
        type(vip, R.id.etContactWay, "13655556666");
        type(vip, R.id.etEmail, "z@shop.example");
        click(vip, R.id.btnOK);
        waitToast("申请已经发送，请等待客服MM的回应……！");
        assertTrue(vip.isFinishing());
        // The application is stored in vipapply under this user's name.
        assertEquals("赵六", Backend.start().store.first("vipapply", r -> name.equals(r.getString("UserName"))).getString("RealName"));
    }

    @Test
    public void bindAndUnbindThenLogout() {
        String name = newUser(1, 1);
        // A fixed ANDROID_ID gives the binding request a device id to send.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        login(name, "111111");
        FragmentTabs tabs = mine();
        TextView binding = (TextView) tabs.findViewById(R.id.tvBundingDeviceManuf);
        click(tabs, R.id.linearBundingDeviceManuf);
        waitToast("绑定成功");
        // After binding, the row's text switches to the unbind label, and BindStatus goes from 1
        // to 0 across the two clicks.
        assertEquals("解除绑定", binding.getText().toString());
        assertEquals(1, stored(name).getIntValue("BindStatus"));
        click(tabs, R.id.linearBundingDeviceManuf);
        waitToast("解除绑定成功");
        assertEquals(0, stored(name).getIntValue("BindStatus"));
        click(tabs, R.id.linearLogout);
        dialog().findViewById(R.id.btnDialogConfirm).performClick();
        // After the logout is confirmed, the Mine tab shows its login button again and the saved
        // UserInfo has UserId -1.
        assertTrue(tabs.findViewById(R.id.btnLoginInMine).isShown());
        assertEquals(-1, UserInfo.load(app()).getUserId());
    }

    @Test
    public void loggedOutRowsOpenLoginAndFeedbackIsStored() {
        FragmentTabs tabs = mine();
        // Each of these rows opens LoginActivity when nobody is logged in. getNextStartedActivity
        // removes one intent per round, so each check sees its own click.
        for (int row : new int[]{R.id.linearMsg, R.id.linear_finance_management, R.id.linearChangePwd,
                R.id.linearCollect, R.id.linearBundingDeviceAgent}) {
            click(tabs, row);
            assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
        click(tabs, R.id.linearFeedBack);
        CustomServiceActivity service = (CustomServiceActivity) next(tabs);
        click(service, R.id.btnSubmit);
        assertEquals("请填写您的意见或建议！", toast());
        type(service, R.id.etFeedBackMsg, "希望增加更多地区");
        type(service, R.id.etFeedBackUser, "钱七");
        type(service, R.id.etFeedBackPhone, "13677778888");
        click(service, R.id.btnSubmit);
        waitToast("提交成功，感谢您的宝贵意见！");
        // Feedback sent while logged out is stored with UserId 0.
        assertEquals(0, Backend.start().store.first("feedback", r -> "钱七".equals(r.getString("RealName"))).getIntValue("UserId"));
    }

    static String service(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void setupPushCacheShareUpdateAboutAndLogout() {
        // Destroying the loader lets AppContext.init set it up again with this test's folders.
        ImageLoader.getInstance().destroy(); // a new process: the image loader set up in this test's folders
        AppContext.init(app());
        login(newUser(1, 1), "111111");
        FragmentTabs tabs = tabs();
        File cache = StorageUtils.getOwnCacheDirectory(app(), "SPZS/Cache");
        // Waits until the home tab's images land in the cache, so the cache size shown later is
        // not 0KB.
        waitFor(() -> PreferenceUtil.getFolderSize(cache) > 0); // the home tab's ads
        SetupActivity setup = (SetupActivity) more(tabs, R.id.ivSetup);
        assertFalse(text(setup, R.id.tvCacheSize).equals("0KB"));
        assertTrue(((ToggleButton) setup.findViewById(R.id.toggleButton)).isChecked());
        // Turning push off must stop PushService and store IsPushNotification as false.
        click(setup, R.id.toggleButton);
        assertEquals(PushService.class.getName(), service(shadowOf(app()).getNextStoppedService()));
        assertFalse(PreferenceUtil.getBoolean(app(), "FirstConfig", "IsPushNotification", true));
        // Cleared so that the next started service read below is the one from turning push back
        // on.
        shadowOf(app()).clearStartedServices();
        click(setup, R.id.toggleButton);
        assertEquals(PushService.class.getName(), service(shadowOf(app()).getNextStartedService()));
        click(setup, R.id.linearClearCache);
        dialog().findViewById(R.id.btnDialogConfirm).performClick();
        waitToast("清除缓存成功！");
        assertEquals("0KB", text(setup, R.id.tvCacheSize));
        assertEquals(0, PreferenceUtil.getFolderSize(cache));
        // Registers an activity for text/plain ACTION_SEND in the share app's package, so the
        // share dialog has a target to start.
        ResolveInfo weibo = new ResolveInfo();
        weibo.activityInfo = new ActivityInfo();
        weibo.activityInfo.packageName = "com.sina.weibo";
        weibo.activityInfo.name = "com.sina.weibo.ComposerActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.sina.weibo"), weibo);
        click(setup, R.id.linearAppShare);
        dialog().findViewById(R.id.btnShareWeibo).performClick();
        assertEquals("com.sina.weibo", shadowOf(app()).getNextStartedActivity().getPackage());
        // A new intent with errcode 0 plays the share app's return and must bring the success
        // toast.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(setup, new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("分享成功！", toast());
        click(setup, R.id.linearUpdate);
        // The installed version matches Backend's answer, so the manual check ends in the
        // up-to-date toast.
        waitToast("当前已是最新版本");
        click(setup, R.id.linearAboutSoftware);
        Activity about = next(setup);
        // The about screen shows the app name and V1.0 on two lines.
        assertEquals("美食汇\nV1.0", ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
        click(setup, R.id.btnLogout);
        dialog().findViewById(R.id.btnDialogConfirm).performClick();
        assertEquals(-1, UserInfo.load(app()).getUserId());
    }

    @Test
    public void aboutUsPushSwitchAndAdHotLine() {
        // before any start has saved the setting, push is on and the first tap turns it off
        AboutUsActivity fresh = (AboutUsActivity) launch(new Intent(app(), AboutUsActivity.class));
        // The switch is read before any start has saved the setting, so the first tap turns push
        // off.
        click(fresh, R.id.btn_push_switch);
        assertEquals(PushService.class.getName(), service(shadowOf(app()).getNextStoppedService()));
        assertFalse(PreferenceUtil.getBoolean(app(), "FirstConfig", "IsPushNotification", true));
        FragmentTabs tabs = tabs();
        AboutUsActivity about = (AboutUsActivity) more(tabs, R.id.ivAboutUs);
        click(about, R.id.btn_push_switch);
        assertEquals(PushService.class.getName(), service(shadowOf(app()).getNextStoppedService()));
        // Cleared so the next started service read below comes from the row click.
        shadowOf(app()).clearStartedServices();
        click(about, R.id.li_us_pushnotification);
        assertEquals(PushService.class.getName(), service(shadowOf(app()).getNextStartedService()));
        assertTrue(PreferenceUtil.getBoolean(app(), "FirstConfig", "IsPushNotification", false));
        Activity ads = more(tabs, R.id.ivAdsServer);
        click(ads, R.id.btnHotLine);
        // The hot line button opens the dialer with ACTION_DIAL and a tel: address, without
        // placing the call.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
