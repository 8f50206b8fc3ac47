/*
 * Drives the app's browsing screens end to end under Robolectric, against a backend that is reset
 * before every test. Each test starts from firstRun's tab host and moves through screens by
 * clicking views. It takes each newly started activity from next, then uses waitFor until the
 * backend's reply has filled a list or a text. The helpers here find a tab's fragment view, wait
 * for a pull-to-refresh list to hold an exact number of rows, click rows by adapter position and
 * open list popups that are kept in private fields. The row counts, charges, toasts and stored
 * records asserted all come from the backend's seed data.
 */
package com.ralrovel.spzs;

import static com.ralrovel.spzs.StartTest.firstRun;
import static com.ralrovel.spzs.StartTest.gold;
import static com.ralrovel.spzs.StartTest.next;
import static com.ralrovel.spzs.StartTest.print;
import static com.ralrovel.spzs.StartTest.pull;
import static com.ralrovel.spzs.StartTest.text;
import static com.ralrovel.spzs.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrovel.spzs.activity.AgentInfoActivity;
import com.ralrovel.spzs.activity.EnterpriseInfoActivity;
import com.ralrovel.spzs.activity.EnterpriseLibraryActivity;
import com.ralrovel.spzs.activity.InvesProductInfoActivity;
import com.ralrovel.spzs.activity.InvestmentActivity;
import com.ralrovel.spzs.activity.LeaveMsgActivity;
import com.ralrovel.spzs.activity.LoginActivity;
import com.ralrovel.spzs.activity.NewsActivity;
import com.ralrovel.spzs.activity.NewsInfoActivity;
import com.ralrovel.spzs.activity.ProductInfoActivity;
import com.ralrovel.spzs.activity.ProductLibraryActivity;
import com.ralrovel.spzs.activity.SearchActivity;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.view.ChargeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import backend.Backend;

/** Browse jobs: project, agent and news tabs, search, product library; lists page on pull-up. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @org.junit.Before
    public void freshBackend() {
        // Called before each test, so every test starts from the state Backend.reset leaves.
        backend.Backend.reset();
    }

    /**
     * Checks the radio button rb to switch tabs, then returns the root view of the fragment in
     * container id fragment. The check comes first so that the lookup sees the tab after the
     * switch. The id must name a fragment the support manager holds, or getView is called on null.
     */
    static View tab(FragmentTabs tabs, int rb, int fragment) {
        ((RadioGroup) tabs.findViewById(R.id.radioGroup)).check(rb);
        return tabs.getSupportFragmentManager().findFragmentById(fragment).getView();
    }

    /** Waits until the pull-to-refresh list holds n rows; returns its list. */
    static ListView rows(View root, int id, int n) {
        // A one-element array lets the lambda below keep the list it found, since a lambda can
        // capture only effectively final locals; the last list seen is the one returned.
        ListView[] list = new ListView[1];
        // Polls until four things hold: the view exists, its inner ListView has an adapter, and
        // the adapter count minus header and footer rows equals n. For example, 12 adapter entries
        // with one header and one footer count as 10 rows. The && chain stops early, so a missing
        // view or adapter just means keep waiting.
        waitFor(() -> root.findViewById(id) != null && (list[0] = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView()).getAdapter() != null
                && list[0].getAdapter().getCount() - list[0].getHeaderViewsCount() - list[0].getFooterViewsCount() == n);
        return list[0];
    }

    /**
     * Builds the row's view from the adapter and performs an item click at that adapter position,
     * passing the position as the id as well. The position counts header rows, unlike row(), which
     * skips them.
     */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Adds the header count so that index 0 is the first data row rather than the pull-to-refresh
     * header.
     */
    static Object row(ListView list, int index) {
        return list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }

    /** Picks an item of a list popup the activity or fragment keeps in a field. */
    static void pick(Object owner, String popup, int position) {
        // Reads the PopupWindow from the named private field by reflection, so the string must
        // match the field's name exactly; the popup's content must hold an R.id.lvPopup list.
        click((ListView) ((PopupWindow) ReflectionHelpers.getField(owner, popup)).getContentView().findViewById(R.id.lvPopup), position);
    }

    @Test
    public void projectCategoryToInvestmentsToDetail() {
        FragmentTabs tabs = firstRun();
        View project = tab(tabs, R.id.rbProject, R.id.projectFragment);
        // The first category is chosen before the header is tapped, and the tap opens the
        // investment list for it.
        click((ListView) project.findViewById(R.id.categoryListView), 0);
        project.findViewById(R.id.tvHeader).performClick();
        Activity investments = next(tabs);
        assertEquals(InvestmentActivity.class, investments.getClass());
        View root = investments.getWindow().getDecorView();
        ListView list = rows(root, R.id.pulltorefreshListView, 10);
        // The first page holds 10 rows. A pull with true brings it to 12 and a pull with false
        // brings it back to 10, so true appends the next page and false reloads only the first.
        pull((PullToRefreshListView) root.findViewById(R.id.pulltorefreshListView), true);
        rows(root, R.id.pulltorefreshListView, 12);
        pull((PullToRefreshListView) root.findViewById(R.id.pulltorefreshListView), false);
        rows(root, R.id.pulltorefreshListView, 10);
        print(investments);
        // bidding rows come first; a click on one is paid by its owner
        assertEquals("浓香白酒全国招商", ((InvestmentProduct) row(list, 0)).getName());
        // The balance is read before the click so the charge for opening a row can be measured: it
        // drops by exactly 6.
        int before = gold(1);
        click(list, 1);
        Activity info = next(investments);
        assertEquals(InvesProductInfoActivity.class, info.getClass());
        assertEquals(before - 6, gold(1));
        // The detail fields fill in after the reply, so the test waits for the specification text
        // instead of reading it at once.
        waitFor(() -> text(info, R.id.tvProductStandar).equals("500ml*6瓶"));
        print(info);
        // The merchant link is checked only through the intent it starts. The CompanyInfo bundle
        // carries UserId 1, the same user whose balance was charged above.
        info.findViewById(R.id.linearToMerchant).performClick();
        Intent merchant = shadowOf(info).getNextStartedActivity();
        assertEquals(EnterpriseInfoActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals(1, merchant.getBundleExtra("CompanyInfo").getInt("UserId"));
    }

    @Test
    public void agentListFilteredThenPaidContactAfterLogin() {
        FragmentTabs tabs = firstRun();
        // Taken before any request is made. The checks near the end expect no recorded entry to be
        // agentinfo or login.
        Set<String> plain = StartTest.plainHttp();
        View agents = tab(tabs, R.id.rbAgent, R.id.agentFragment);
        rows(agents, R.id.agentListView, 10);
        pull((PullToRefreshListView) agents.findViewById(R.id.agentListView), true);
        // A pull-up adds 4 rows to the first 10. Choosing the first category in the sliding menu
        // reloads a first page of 10, and the one-week filter narrows it to 6.
        rows(agents, R.id.agentListView, 14);
        // the sliding menu's category (酒类) and time (一周内) filters
        agents.findViewById(R.id.ivSlidingMenu).performClick();
        click((ListView) agents.findViewById(R.id.categoryListView), 0);
        rows(agents, R.id.agentListView, 10);
        agents.findViewById(R.id.tvInWeek).performClick();
        ListView list = rows(agents, R.id.agentListView, 6);
        print(tabs);
        // logged out: sent to log in
        click(list, 1);
        Activity login = next(tabs);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.etUserName)).setText("spzs_agent");
        ((EditText) login.findViewById(R.id.etPassword)).setText("654321");
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes once its request succeeds, so waiting on isFinishing waits for
        // that reply.
        waitFor(login::isFinishing);
        // a paid agent: confirm the charge, then the contact shows; the next charge shows no stale balance
        Backend.start().store.first("users", u -> u.getIntValue("UserId") == 2).put("BuyGold", 45);
        click(list, 1);
        // The charge dialog appears only after a reply, so the test waits until the latest dialog
        // is a ChargeDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChargeDialog);
        Dialog charge = ShadowDialog.getLatestDialog();
        TextView message = (TextView) charge.findViewById(R.id.tvDialogMessage);
        String noBalance = "查看该代理信息需要支付30个金信币~\n确认支付？";
        assertEquals(noBalance, message.getText().toString());
        charge.findViewById(R.id.btnDialogConfirm).performClick();
        Activity info = next(tabs);
        assertEquals(AgentInfoActivity.class, info.getClass());
        waitFor(() -> text(info, R.id.tvPhone).equals("13700000001"));
        print(info);
        assertFalse(plain.contains("agentinfo") || plain.contains("login")); // the IMEI and password over HTTPS
        // After confirming, the stored balance of user 2 still reads 45.
        assertEquals(45, gold(2));
        // A second row brings back the same dialog object, which is awaited through isShowing. Its
        // message must match the first one word for word.
        click(list, 2);
        waitFor(charge::isShowing);
        assertEquals(noBalance, message.getText().toString());
    }

    @Test
    public void newsTabsPageThenInfoWithItsHtml() {
        FragmentTabs tabs = firstRun();
        View news = tab(tabs, R.id.rbNews, R.id.newsFragment);
        rows(news, R.id.pulltorefreshListView, 10);
        pull((PullToRefreshListView) news.findViewById(R.id.pulltorefreshListView), true);
        // Pulling up adds a page: 10 rows become 12.
        rows(news, R.id.pulltorefreshListView, 12);
        print(tabs);
        // the tab's pages are its own fragments
        assertNotNull(tabs.getSupportFragmentManager().findFragmentById(R.id.newsFragment).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0"));
        // NewsActivity from the home menu: the 商学院 tab lists its own news
        tab(tabs, R.id.rbHome, R.id.homeFragment).findViewById(R.id.ivPopMenu).performClick();
        // Item 0 of the home fragment's popupMenu opens NewsActivity.
        pick(tabs.getSupportFragmentManager().findFragmentById(R.id.homeFragment), "popupMenu", 0);
        FragmentActivity newsActivity = (FragmentActivity) next(tabs);
        assertEquals(NewsActivity.class, newsActivity.getClass());
        // The indicator's first child holds one view per tab, 7 in all. Clicking index 3 selects
        // page 3, which is found by the same tag scheme in the activity's manager.
        ViewGroup indicator = (ViewGroup) ((ViewGroup) newsActivity.findViewById(R.id.tabPageIndicator)).getChildAt(0);
        assertEquals(7, indicator.getChildCount());
        indicator.getChildAt(3).performClick();
        Fragment pageFragment = newsActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3");
        rows(pageFragment.getView(), R.id.pulltorefreshListView, 2);
        // the page's view made anew lists what it loaded
        newsActivity.getSupportFragmentManager().beginTransaction().detach(pageFragment).commitNow();
        newsActivity.getSupportFragmentManager().beginTransaction().attach(pageFragment).commitNow();
        ListView list = rows(pageFragment.getView(), R.id.pulltorefreshListView, 2);
        // Adapter position 1 opens the news detail screen.
        click(list, 1);
        Activity info = next(newsActivity);
        assertEquals(NewsInfoActivity.class, info.getClass());
        waitFor(() -> text(info, R.id.tvNewsTitle).equals("食品创业：如何选择代理产品"));
        // The HTML handed to the WebView through loadDataWithBaseURL must hold the image tag with
        // its relative src and a width:100%;height:auto style.
        String html = shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"/upload/news/3.jpg\" style=\"width:100%;height:auto\">"));
        print(info);
    }

    @Test
    public void searchByKeywordForProductsAndEnterprises() {
        FragmentTabs tabs = firstRun();
        tabs.findViewById(R.id.ivSearch).performClick();
        Activity search = next(tabs);
        assertEquals(SearchActivity.class, search.getClass());
        // An empty keyword is refused with a toast and starts nothing.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.etKeyword)).setText("白酒");
        // A product keyword opens ProductLibraryActivity with 5 matches. The search screen stays
        // open, so the company radio button and a second keyword then open
        // EnterpriseLibraryActivity with 3 matches.
        search.findViewById(R.id.btnSearch).performClick();
        Activity products = next(search);
        assertEquals(ProductLibraryActivity.class, products.getClass());
        rows(products.getWindow().getDecorView(), R.id.pulltorefreshListView, 5);
        print(products);
        search.findViewById(R.id.rbSearchCompany).performClick();
        ((EditText) search.findViewById(R.id.etKeyword)).setText("酒业");
        search.findViewById(R.id.btnSearch).performClick();
        Activity companies = next(search);
        assertEquals(EnterpriseLibraryActivity.class, companies.getClass());
        rows(companies.getWindow().getDecorView(), R.id.pulltorefreshListView, 3);
        print(companies);
    }

    @Test
    public void productLibraryFilteredToInfoToLeaveMessage() {
        FragmentTabs tabs = firstRun();
        // The More tab shows the popup kept in the morePopup field; its products button opens the
        // library.
        tabs.findViewById(R.id.rbMore).performClick();
        ((PopupWindow) ReflectionHelpers.getField(tabs, "morePopup")).getContentView().findViewById(R.id.ivProducts).performClick();
        Activity library = next(tabs);
        assertEquals(ProductLibraryActivity.class, library.getClass());
        View root = library.getWindow().getDecorView();
        rows(root, R.id.pulltorefreshListView, 10);
        pull((PullToRefreshListView) root.findViewById(R.id.pulltorefreshListView), true);
        // A pull-up adds 4 rows to the first 10.
        rows(root, R.id.pulltorefreshListView, 14);
        ((CheckBox) library.findViewById(R.id.cbCompanyType)).setChecked(true);
        // Item 1 of the company-type popup narrows the list to 6 rows, and item 2 of the post-time
        // popup narrows it further to 4.
        pick(library, "companyTypePopup", 1);
        rows(root, R.id.pulltorefreshListView, 6);
        ((CheckBox) library.findViewById(R.id.cbPostTime)).setChecked(true);
        pick(library, "postTimePopup", 2);
        ListView list = rows(root, R.id.pulltorefreshListView, 4);
        print(library);
        // Adapter position 3 opens the product detail screen, whose specification text is awaited.
        click(list, 3);
        Activity info = next(library);
        assertEquals(ProductInfoActivity.class, info.getClass());
        waitFor(() -> text(info, R.id.tvProductStandar).equals("500ml*6瓶"));
        print(info);
        info.findViewById(R.id.linearLeaveMsg).performClick();
        Activity msg = next(info);
        assertEquals(LeaveMsgActivity.class, msg.getClass());
        ((EditText) msg.findViewById(R.id.etMsgTitle)).setText("");
        // A blank title is refused with a toast, and nothing is sent.
        msg.findViewById(R.id.btnSendMsg).performClick();
        assertEquals("请输入信息主题！", ShadowToast.getTextOfLatestToast());
        ((EditText) msg.findViewById(R.id.etMsgTitle)).setText("代理五粮浓香白酒");
        msg.findViewById(R.id.etAgentArea).performClick();
        // The area list is looked up once and clicked at position 0 twice, so both clicks go to
        // the same ListView object.
        ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog);
        click(areas, 0);
        click(areas, 0);
        msg.findViewById(R.id.etChannel).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog)).setItemChecked(0, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        ((EditText) msg.findViewById(R.id.etContact)).setText("李先生");
        ((EditText) msg.findViewById(R.id.etContactPhone)).setText("13800000000");
        print(msg);
        msg.findViewById(R.id.btnSendMsg).performClick();
        // Sending is asynchronous, so the test waits for the success toast.
        waitFor(() -> "留言发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The stored message is found by its title. For this product, its AgentInfoId, ToUserId
        // and MsgType must be 6, 101 and 4.
        JSONObject stored = Backend.start().store.first("messages", m -> "代理五粮浓香白酒".equals(m.getString("Title")));
        assertEquals(6, stored.getIntValue("AgentInfoId"));
        assertEquals(101, stored.getIntValue("ToUserId"));
        assertEquals(4, stored.getIntValue("MsgType"));
    }
}
