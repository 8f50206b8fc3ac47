/*
 * Drives the app's main tabs screen through clicks and checks each screen it reaches by waiting
 * for a known text from the backend's data. open, shows, showTab and more are the shared steps:
 * tap something, take the screen that tap started, then poll until the expected text appears.
 * Before each test the backend is reset. After each test the user is signed out and
 * FragmentTabs.needRefresh is set, so the next test's tabs load from scratch. The first test also
 * restarts the tabs after a sign-in and expects the agent layout to replace the manufacturer
 * layout.
 */
package com.ralrovel.spzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.view.GuideDialog2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** The main tabs, the "More" popup, the home page's taps and the pushed notifications. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Resetting before every test means a sign-in or other change made by an earlier test cannot
     * change what this test sees.
     */
    @org.junit.Before
    public void freshBackend() {
        backend.Backend.reset();
    }

    /** Taps, waits for the screen it opens to show the text, returns that screen. */
    static Activity open(Activity from, View tap, String text) {
        // The click must come first: StartTest.next(from) is then asked for the screen that this
        // tap started from the given activity.
        tap.performClick();
        return shows(StartTest.next(from), text);
    }

    static Activity shows(Activity screen, String text) {
        // Content arrives asynchronously, so this polls the whole window's text instead of
        // checking once. It passes as soon as the text appears anywhere in the decor view.
        StartTest.waitFor(() -> StartTest.texts(screen.getWindow().getDecorView()).contains(text));
        StartTest.print(screen);
        return screen;
    }

    static void showTab(FragmentTabs tabs, int tab, int fragment, String shows) {
        tabs.findViewById(tab).performClick();
        // The fragment is looked up once. The wait then requires it to be visible (not hidden) and
        // to show the text, because switching tabs hides the other fragments rather than removing
        // them.
        Fragment f = tabs.getSupportFragmentManager().findFragmentById(fragment);
        StartTest.waitFor(() -> !f.isHidden() && StartTest.texts(f.getView()).contains(shows));
    }

    static View more(FragmentTabs tabs, int id) {
        tabs.findViewById(R.id.rbMore).performClick();
        // Tapping "More" opens a PopupWindow, so its items are looked up in the app's latest
        // popup. The assertion makes a missing popup fail here rather than as a null view later.
        PopupWindow popup = shadowOf(StartTest.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @After
    public void signOut() {
        // Signing out and forcing a refresh undoes the sign-in done in the first test, so later
        // tests start as a signed-out user.
        LoginManager.getInstance().setLogin(false);
        FragmentTabs.needRefresh = true;
    }

    @Test
    public void tabsMoreScreensBackTwiceAndAgentUsersTabs() {
        // On a first run the guide dialog is shown and PushService is started; the next two lines
        // check both.
        FragmentTabs tabs = StartTest.firstRun();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog2);
        assertEquals(PushService.class.getName(), shadowOf(StartTest.app()).getNextStartedService().getComponent().getClassName());
        // a manufacturer looks for agents: the Project tab, no Agent tab
        assertEquals(View.GONE, tabs.findViewById(R.id.rbAgent).getVisibility());
        showTab(tabs, R.id.rbProject, R.id.projectFragment, "白酒");
        showTab(tabs, R.id.rbNews, R.id.newsFragment, "糖酒会开幕");
        showTab(tabs, R.id.rbMine, R.id.mineFragment, "您还没有登录");
        showTab(tabs, R.id.rbHome, R.id.homeFragment, "精选企业");
        // Each More item opens its own screen. Every one is reopened from a fresh popup because
        // the earlier tap has closed it.
        open(tabs, more(tabs, R.id.ivAgentOrProject), "求代理浓香白酒");
        open(tabs, more(tabs, R.id.ivProducts), "窖藏浓香白酒52度");
        open(tabs, more(tabs, R.id.ivMerchants), "川南酒厂");
        open(tabs, more(tabs, R.id.ivSellers), "成都川味商贸");
        open(tabs, more(tabs, R.id.ivTjh), "糖酒会");
        open(tabs, more(tabs, R.id.ivSetup), "消息推送");
        open(tabs, more(tabs, R.id.ivAdsServer), "拨打热线");
        open(tabs, more(tabs, R.id.ivAboutUs), "关于我们");

        // an agent signs in: on the next start the Agent tab replaces the Project tab, the guide stays away
        tabs.findViewById(R.id.rbMine).performClick();
        // The "Mine" tab's login button opens the login screen, which is filled in and submitted
        // below.
        Activity login = open(tabs, tabs.findViewById(R.id.btnLoginInMine), "登录");
        ((EditText) login.findViewById(R.id.etUserName)).setText("spzs_agent");
        ((EditText) login.findViewById(R.id.etPassword)).setText("654321");
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen closing itself is the signal that the sign-in succeeded.
        StartTest.waitFor(login::isFinishing);
        // The first back press keeps the tabs open and the second finishes them, so a single press
        // cannot close the app.
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(tabs.isFinishing());
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());

        // The count of guide dialogs stays at 1 across both starts: the only one is the first
        // run's, so a signed-in restart adds none.
        FragmentTabs again = (FragmentTabs) StartTest.start();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GuideDialog2).count());
        assertEquals(View.GONE, again.findViewById(R.id.rbProject).getVisibility());
        open(again, more(again, R.id.ivAgentOrProject), "白酒 红酒 啤酒 洋酒");
        showTab(again, R.id.rbAgent, R.id.agentFragment, "郑州地区代理白酒");
        // the agent's own post (third newest) shows in full
        ListView agents = ((PullToRefreshListView) again.findViewById(R.id.agentListView)).getRefreshableView();
        // The list is the refreshable view inside the pull-to-refresh wrapper; clicking position 3
        // opens that post's detail screen.
        agents.performItemClick(null, 3, 0);
        shows(StartTest.next(again), "13700000003");
    }

    @Test
    public void homeTapsOpenCompanyAdSearchAndMenu() {
        FragmentTabs tabs = StartTest.firstRun();
        // The ads pager must hold exactly the 3 ads the backend serves.
        assertEquals(3, ((ViewPager) tabs.findViewById(R.id.adsViewPager)).getAdapter().getCount());
        open(tabs, tabs.findViewById(R.id.btnJiulei), "浓香白酒全国招商");
        ListView companies = (ListView) tabs.findViewById(R.id.recommentListView);
        // Clicking position 2 of the recommended list opens that company's page, checked by its
        // name on the next line.
        companies.performItemClick(null, 2, 0);
        shows(StartTest.next(tabs), "泸州窖坊酒业");
        // the first middle ad (type 1) names company 101
        ((GridView) tabs.findViewById(R.id.gridMidAds)).performItemClick(null, 0, 0);
        shows(StartTest.next(tabs), "川南酒厂");

        Activity search = open(tabs, tabs.findViewById(R.id.ivSearch), "搜索");
        ((EditText) search.findViewById(R.id.etKeyword)).setText("酱香");
        open(search, search.findViewById(R.id.btnSearch), "纯粮酱香白酒53度");

        // The pop menu is a PopupWindow like "More"; its first row opens the news screen checked
        // below.
        tabs.findViewById(R.id.ivPopMenu).performClick();
        PopupWindow menu = shadowOf(StartTest.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView items = (ListView) menu.getContentView().findViewById(R.id.lvPopup);
        items.performItemClick(null, 0, 0);
        shows(StartTest.next(tabs), "糖酒会开幕");

        // tabs closed while the home page reloads: the late replies find no screen and change nothing
        ActivityController<FragmentTabs> closed = Robolectric.buildActivity(FragmentTabs.class).setup();
        PullToRefreshScrollView home = closed.get().findViewById(R.id.pullScrollView);
        // The refresh listener is a private field of the pull-to-refresh view. It is read by
        // reflection so a reload can start without a drag gesture.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ScrollView>>getField(home, "mOnRefreshListener").onRefresh(home);
        // Destroying right after the refresh starts means any replies arrive after the screen is
        // gone.
        closed.pause().stop().destroy();
        // The wait lasts about 2 seconds of wall-clock time to give late replies time to arrive;
        // the test fails only if handling them throws.
        long until = System.currentTimeMillis() + 2000;
        StartTest.waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void pushedMessagesOpenTheirScreens() {
        // The push service talks to the backend, so the backend is started here before the
        // service.
        backend.Backend.start();
        // User id 1 is stored in the FirstConfig preferences before the service starts, so the
        // service runs with that user.
        StartTest.app().getSharedPreferences("FirstConfig", Context.MODE_PRIVATE).edit().putInt("userId", 1).commit();
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) StartTest.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits until exactly 4 notifications are posted, one for each entry in the map
        // below.
        StartTest.waitFor(() -> shadowOf(manager).size() == 4);
        // The immutable Map.of is copied into a HashMap because entries are removed as each screen
        // is matched.
        Map<String, String> texts = new HashMap<>(Map.of("PushedNewsActivity", "知名酒企发布新品",
                "PushedAgentListActivity", "求代理浓香白酒", "EasyNavigateActivity", "糖酒会展会指南",
                "PushedLeaveMsgActivity", "代理：窖藏浓香白酒52度"));
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            Activity screen = StartTest.launch(shadowOf(n.contentIntent).getSavedIntent());
            // remove both returns the expected text for the opened screen's class and drops it. A
            // second notification for the same screen would then get no text.
            shows(screen, texts.remove(screen.getClass().getSimpleName()));
        }
        // An empty map proves each of the four screens was opened by some notification.
        assertTrue(texts.isEmpty());
    }
}
