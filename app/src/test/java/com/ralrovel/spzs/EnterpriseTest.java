/*
 * Drives the enterprise library, dealer list, favourites and navigation screens through
 * Robolectric, with each test starting from StartTest.firstRun and a freshly reset Backend. The
 * static helpers read a list's data rows as concatenated texts (rows, text), poll until a list
 * holds a given count and has stopped refreshing (waitRows), choose entries in a filter popup
 * (pick) and open the activity a row click starts (click). They lean on StartTest's waitFor, pull
 * and next for polling, paging and following started activities. Every asserted count, such as 10
 * rows and then 20 after pulling up, depends on the data Backend.reset restores.
 */
package com.ralrovel.spzs;

import static com.ralrovel.spzs.StartTest.app;
import static com.ralrovel.spzs.StartTest.launch;
import static com.ralrovel.spzs.StartTest.more;
import static com.ralrovel.spzs.StartTest.next;
import static com.ralrovel.spzs.StartTest.pull;
import static com.ralrovel.spzs.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrovel.spzs.activity.AgentInfoActivity;
import com.ralrovel.spzs.activity.EnterpriseInfoActivity;
import com.ralrovel.spzs.activity.EnterpriseLibraryActivity;
import com.ralrovel.spzs.activity.LeaveMsgActivity;
import com.ralrovel.spzs.activity.LoginActivity;
import com.ralrovel.spzs.activity.ProductInfoActivity;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.view.ChargeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Enterprise, dealer and favourite screens, reached as a user reaches them (the tabs' More popup, Home tab or
 * the Mine tab), with the backend stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseTest {

    /**
     * Runs before each test, so every test sees the same backend data and the counts asserted
     * below do not depend on test order.
     */
    @org.junit.Before
    public void freshBackend() {
        backend.Backend.reset();
    }

    /** The rows a list shows, each as its texts. */
    static List<String> rows(PullToRefreshListView list) {
        // The rows live in the inner ListView that PullToRefreshListView wraps, not in the wrapper
        // itself.
        ListView lv = list.getRefreshableView();
        List<String> out = new ArrayList<>();
        // The loop skips header and footer views, so index 0 is the first data row; each row is
        // rebuilt by getView with a null convertView, so its texts come from the adapter's data
        // rather than from whatever is laid out on screen.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(text(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    static String text(View v) {
        // Texts are collected depth first: a TextView adds its text plus a space, and a ViewGroup
        // adds its children's texts in order, so a layout holding "A" and "B" gives "A B ", which
        // is why the tests compare with startsWith.
        String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    static List<String> waitRows(PullToRefreshListView list, int count) {
        // Requiring both the count and the end of refreshing keeps a list that briefly shows the
        // right count mid-refresh from being read too early.
        waitFor(() -> rows(list).size() == count && !list.isRefreshing());
        return rows(list);
    }

    /** Opens a filter popup by its check box and picks the named entries in turn. */
    static void pick(Activity activity, int box, String... names) {
        ((CheckBox) activity.findViewById(box)).setChecked(true);
        // Checking the box is expected to show the popup, so the latest popup window is taken to
        // be the one just opened.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        for (String name : names) {
            // The list is looked up again for each name, so a later name, such as a city after its
            // province, is matched against the entries shown after the previous pick.
            ListView lv = (ListView) popup.getContentView().findViewById(R.id.lvPopup);
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Only the first matching entry is clicked, and a name that matches no entry is
                // skipped without error.
                if (name.equals(lv.getAdapter().getItem(i))) {
                    lv.performItemClick(null, i, i);
                    break;
                }
            }
        }
    }

    static Activity click(Activity from, PullToRefreshListView list, int row) {
        // Position row + 1 assumes exactly one header view ahead of the data, while the id passed
        // is the data row itself.
        list.getRefreshableView().performItemClick(null, row + 1, row);
        // Returns the activity the click started, as StartTest.next finds it.
        return next(from);
    }

    @Test
    public void libraryFiltersAndPagesThenInfoTabs() {
        FragmentTabs tabs = StartTest.firstRun();
        // The library is opened from the merchants icon in the tabs' More popup, as a user would
        // reach it.
        Activity library = more(tabs, R.id.ivMerchants);
        PullToRefreshListView list = (PullToRefreshListView) library.findViewById(R.id.pulltorefreshListView);
        waitRows(list, 10);
        // Pulling up appends a second page of 10; pulling down afterwards reloads only the first
        // page, back to 10.
        pull(list, true);
        waitRows(list, 20);
        pull(list, false);
        waitRows(list, 10);
        // The type filter narrows the seeded list to 4 companies, and the province and city filter
        // then narrows it to 1.
        pick(library, R.id.cbCompanyType, "酒类");
        waitRows(list, 4);
        pick(library, R.id.cbCompanyArea, "四川省", "成都市");
        assertTrue(waitRows(list, 1).get(0).startsWith("示例酒业有限公司"));

        Activity info = click(library, list, 0);
        TextView desc = (TextView) info.findViewById(R.id.tvEnterpriseDesc);
        waitFor(() -> desc.getText().length() > 4);
        // While nobody is logged in, the hotline shows a notice instead of a number.
        assertEquals("您目前无法查看！", ((TextView) info.findViewById(R.id.tvHotLine)).getText().toString());
        ViewPager pager = (ViewPager) info.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        ListView products = (ListView) pager.getChildAt(1).findViewById(R.id.listView);
        // The products page loads asynchronously, so the test waits for an adapter holding all 5
        // products before clicking one.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 5);
        products.performItemClick(null, 0, 0);
        assertEquals(ProductInfoActivity.class, next(info).getClass());
        pager.setCurrentItem(2);
        PullToRefreshListView agents = (PullToRefreshListView) pager.getChildAt(2).findViewById(R.id.pulltorefreshListView);
        waitRows(agents, 10);
        pull(agents, true);
        // Pulling up adds only one agent, 11 in all, so this second page is a partial one.
        waitRows(agents, 11);
        // Opening an agent while logged out leads to the login screen instead of the agent's
        // details.
        assertEquals(LoginActivity.class, click(info, agents, 0).getClass());
        pager.setCurrentItem(3);
        info.findViewById(R.id.btnLeaveMsg).performClick();
        // Page 3 of the pager carries the leave-message button.
        assertEquals(LeaveMsgActivity.class, next(info).getClass());

        // the search screen's keyword
        Activity found = launch(new Intent(app(), EnterpriseLibraryActivity.class).putExtra("Keyword", "酒"));
        // The Keyword extra alone narrows the library to 5 companies.
        waitRows((PullToRefreshListView) found.findViewById(R.id.pulltorefreshListView), 5);

        // closing the info screen and its fragments leaves the main thread uninterrupted
        Robolectric.buildActivity(EnterpriseInfoActivity.class, info.getIntent()).setup().destroy();
        // Thread.interrupted also clears the flag, so this check cannot leak an interrupt into
        // later tests.
        assertFalse(Thread.interrupted());
    }

    @Test
    public void favouriteAddedShowsInMySelectAndRemovedIsGone() {
        FragmentTabs tabs = StartTest.firstRun();
        ((ListView) tabs.findViewById(R.id.recommentListView)).performItemClick(null, 0, 0);
        Activity info = next(tabs);
        // Favouriting while logged out first sends the user to the login screen.
        info.findViewById(R.id.ivSelect).performClick();
        Activity login = next(info);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.etUserName)).setText("spzs_agent");
        ((EditText) login.findViewById(R.id.etPassword)).setText("654321");
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes itself on success; only then does the second click on ivSelect
        // add the favourite.
        waitFor(login::isFinishing);
        info.findViewById(R.id.ivSelect).performClick();
        waitFor(() -> "收藏商家成功！".equals(ShadowToast.getTextOfLatestToast()));

        // a paid agent of the company: pay the gold, then its details
        ViewPager pager = (ViewPager) info.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        PullToRefreshListView agents = (PullToRefreshListView) pager.getChildAt(2).findViewById(R.id.pulltorefreshListView);
        assertTrue(waitRows(agents, 10).get(0).startsWith("求代理浓香白酒"));
        // Position 1 is data row 0 behind the single header, the paid agent checked above.
        agents.getRefreshableView().performItemClick(null, 1, 0);
        // A paid agent opens a ChargeDialog, and its details only follow once the charge is
        // confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChargeDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        assertEquals(AgentInfoActivity.class, next(info).getClass());
        // Paying used up all of user 2's GiftGold, read straight from the backend store.
        assertEquals(0, Backend.start().store.first("users", u -> u.getIntValue("UserId") == 2).getIntValue("GiftGold"));

        tabs.findViewById(R.id.rbMine).performClick();
        tabs.findViewById(R.id.linearCollect).performClick();
        Activity mine = next(tabs);
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.pulltorefreshListView);
        // The newly added favourite comes first, and pulling up shows 12 favourites in all.
        assertTrue(waitRows(list, 10).get(0).startsWith("示例酒业有限公司"));
        pull(list, true);
        waitRows(list, 12);
        Activity again = click(mine, list, 0);
        waitFor(() -> ((TextView) again.findViewById(R.id.tvHotLine)).getText().length() > 0);
        again.findViewById(R.id.ivSelect).performClick();
        waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        pull(list, false);
        // After the favourite is removed and the first page is reloaded, a different company heads
        // the list.
        assertTrue(waitRows(list, 10).get(0).startsWith("川南酒厂"));
    }

    @Test
    public void dealersFilterAndPageThenInfo() {
        FragmentTabs tabs = StartTest.firstRun();
        Activity library = more(tabs, R.id.ivSellers);
        PullToRefreshListView list = (PullToRefreshListView) library.findViewById(R.id.pulltorefreshListView);
        waitRows(list, 10);
        pull(list, true);
        // The dealer list holds 12 in all, so the second page adds only 2.
        waitRows(list, 12);
        pull(list, false);
        waitRows(list, 10);
        pick(library, R.id.cbCompanyType, "酒类");
        waitRows(list, 4);
        pick(library, R.id.cbCompanyArea, "河南省", "郑州市");
        waitRows(list, 1);
        Activity info = click(library, list, 0);
        TextView name = (TextView) info.findViewById(R.id.tvCompanyName);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("郑州中原酒业商行", name.getText().toString());
        // While logged out, the contact field shows a login prompt instead of the contact.
        assertEquals("登录后查看", ((TextView) info.findViewById(R.id.tvContact)).getText().toString());
    }

    @Test
    public void agentOrProjectShowsTheFragmentOfTheUsersRole() {
        FragmentTabs tabs = StartTest.firstRun();
        FragmentActivity screen = (FragmentActivity) more(tabs, R.id.ivAgentOrProject);
        // The screen holds both fragments, but only the agent fragment is visible for this user's
        // role.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.agenFragment).isVisible());
        assertFalse(screen.getSupportFragmentManager().findFragmentById(R.id.projFragment).isVisible());
    }

    @Test
    public void easyNavigateAndHomeAdOpenTheirPages() {
        FragmentTabs tabs = StartTest.firstRun();
        Activity fair = more(tabs, R.id.ivTjh);
        // The fair icon opens a titled web screen whose WebView loads the exhibition page.
        assertEquals("糖酒会", ((TextView) fair.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("http://m.shop.example/exhibition.html",
                shadowOf((WebView) fair.findViewById(R.id.webview)).getLastLoadedUrl());
        GridView ads = (GridView) tabs.findViewById(R.id.gridMidAds);
        waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 4);
        // The fourth of the 4 mid ads opens a separate web screen that loads the same exhibition
        // page.
        ads.performItemClick(null, 3, 3);
        Activity web = next(tabs);
        assertEquals("http://m.shop.example/exhibition.html",
                shadowOf((WebView) web.findViewById(R.id.customWebView)).getLastLoadedUrl());
    }
}
