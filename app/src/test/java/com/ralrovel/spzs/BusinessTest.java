/*
 * Exercises the logged-in user's business screens under Robolectric: publishing and editing a
 * product, listing, batch-deleting and refreshing one's own entries, bidding, and the goods-supply
 * list. Rather than logging in through the UI, loggedIn writes a stored user's session into the
 * app before a screen starts. Screens are then opened through firstRun, launch or next. Tests read
 * and change the backend's store directly to add rows, to check what a screen sent and to restore
 * shared seed records. Backend.on handlers make chosen requests fail.
 */
package com.ralrovel.spzs;

import static com.ralrovel.spzs.StartTest.app;
import static com.ralrovel.spzs.StartTest.firstRun;
import static com.ralrovel.spzs.StartTest.launch;
import static com.ralrovel.spzs.StartTest.next;
import static com.ralrovel.spzs.StartTest.text;
import static com.ralrovel.spzs.StartTest.type;
import static com.ralrovel.spzs.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrovel.spzs.activity.BidOnlineActivity;
import com.ralrovel.spzs.activity.GoodsSupplyInfoActivity;
import com.ralrovel.spzs.activity.MyInvesAndProductActivity;
import com.ralrovel.spzs.activity.ProductLibraryActivity;
import com.ralrovel.spzs.activity.ProductPublishActivity;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.Product2;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.view.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/** My business: publishing, my listings, bidding, goods supply. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

    @org.junit.Before
    public void freshBackend() {
        // Called before each test, so every test starts from the state Backend.reset leaves.
        backend.Backend.reset();
    }

    static Store store() {
        // The store of Backend.start(), which the tests query and change directly.
        return Backend.start().store;
    }

    /** The session a login with auto login leaves behind (LoginActivity: UserInfo and FirstConfig userId). */
    static void loggedIn(int userId) throws Exception {
        // The fastjson record is turned into an org.json object through its JSON text, since
        // UserInfo.fromJson takes org.json. A users record with that UserId must exist, or first
        // gives null.
        UserInfo user = UserInfo.fromJson(new org.json.JSONObject(
                store().first("users", u -> u.getIntValue("UserId") == userId).toJSONString()));
        // Auto login is set, and the user id is written under FirstConfig. Tests call this before
        // any screen starts, so the screen reads the session when it opens.
        user.setAutoLogin(true);
        UserInfo.save(app(), user);
        PreferenceUtil.put(app(), "FirstConfig", "userId", userId);
    }

    static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.pulltorefreshListView)).getRefreshableView();
    }

    static ListView list(Activity activity) {
        // Looks in the decor view, so this works only when the list is in the activity's own
        // window.
        return list(activity.getWindow().getDecorView());
    }

    static List<Object> rows(Activity activity) {
        return rows(list(activity));
    }

    /** The list's items, without the pull-to-refresh header and footer. */
    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        // Every adapter position is visited, headers and footers included, and only non-null items
        // are kept; header and footer positions drop out because they give null. An adapter not
        // yet set gives an empty list, which the waits treat as not loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                rows.add(list.getItemAtPosition(i));
            }
        }
        return rows;
    }

    static Activity clickRow(Activity activity, int row) {
        ListView list = list(activity);
        // The position is shifted by the header count so that row 0 is the first data row. The
        // click passes a null view and id 0.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        return next(activity);
    }

    static void waitForToast(String text) {
        // The toast follows an asynchronous reply, so this polls until the latest toast has
        // exactly this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The device's gallery: each picture is the one file. */
    static class Gallery extends ContentProvider {
        /**
         * The file path that every query returns.
         */
        final String path;

        Gallery(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor has the columns the caller asked for and one row holding only the path.
            // The query must therefore ask for exactly one column, or addRow rejects the row's
            // length.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing here: insert gives null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void publishedProductShowsInMyProductsAndTheLibrary() throws Exception {
        loggedIn(1);
        FragmentTabs tabs = firstRun();
        tabs.findViewById(R.id.rbMine).performClick();
        tabs.findViewById(R.id.linear_publish_product).performClick();
        Activity publish = next(tabs);
        publish.findViewById(R.id.btn_submit).performClick();
        // Submitting with no picture is refused with a toast before anything else is checked.
        assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());

        // the gallery gives back a picture of its own
        File photo = new File(app().getFilesDir(), "rice-wine.png");
        // The picture file holds just three bytes.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ShadowContentResolver.registerProviderInternal("media", new Gallery(photo.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pickPhoto(publish);
        ImageView picture = publish.findViewById(R.id.iv_header);
        // The picture's tag is set once the pick is handled, and the stored ProcPic must later
        // equal it.
        waitFor(() -> picture.getTag() != null);

        publish.findViewById(R.id.linear_product_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog)).performItemClick(null, 0, 0);
        publish.findViewById(R.id.linear_sales_channel).performClick();
        Dialog channels = ShadowDialog.getLatestDialog();
        ((ListView) channels.findViewById(R.id.lvDialog)).setItemChecked(1, true);
        channels.findViewById(R.id.btnDialogConfirm).performClick();
        type(publish, R.id.et_name, "桂花米酒");
        type(publish, R.id.et_standard, "500ml*12瓶");
        type(publish, R.id.et_describe, "低度米酒");
        type(publish, R.id.et_address, "四川省成都市");
        type(publish, R.id.et_unit, "示例酒业有限公司");
        type(publish, R.id.et_linkman, "张经理");
        type(publish, R.id.et_phone, "13800000001");
        publish.findViewById(R.id.btn_submit).performClick();
        // The screen finishes after a successful reply, leaving the 发布成功 toast.
        waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The product is found by its title; it must belong to user 1.
        JSONObject saved = store().first("products", p -> "桂花米酒".equals(p.getString("ProcTitle")));
        assertEquals(1, saved.getIntValue("UserId"));
        assertEquals("10", saved.getString("TypeList"));
        assertEquals(picture.getTag(), saved.getString("ProcPic"));

        // The new product must show both in my products, reached from the Mine tab, and in the
        // product library.
        tabs.findViewById(R.id.linearSelectProductInfo).performClick();
        Activity mine = next(tabs);
        waitFor(() -> !rows(mine).isEmpty());
        assertTrue(rows(mine).stream().anyMatch(p -> ((Product2) p).getName().equals("桂花米酒")));
        Activity library = launch(new Intent(tabs, ProductLibraryActivity.class));
        waitFor(() -> !rows(library).isEmpty());
        assertTrue(rows(library).stream().anyMatch(p -> ((Product2) p).getName().equals("桂花米酒")));
        // editing it: a new picture keeps what was typed
        Activity edit = launch(new Intent(app(), ProductPublishActivity.class)
                .putExtra("InvestmentProduct", InvestmentProduct.fromJson(new org.json.JSONObject(saved.toJSONString()))));
        assertEquals("桂花米酒", text(edit, R.id.et_name));
        type(edit, R.id.et_name, "桂花甜米酒");
        pickPhoto(edit);
        waitFor(() -> edit.findViewById(R.id.iv_header).getTag() != null);
        assertEquals("桂花甜米酒", text(edit, R.id.et_name));
        // p == saved compares references, so only the exact record found above is removed.
        store().delete("products", p -> p == saved); // other tests count the seed products
    }

    /** Taps the picture, chooses the gallery and gives back its picture. */
    static void pickPhoto(Activity publish) {
        publish.findViewById(R.id.iv_header).performClick();
        // The dialog's gallery button starts the pick intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo_button).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivity();
        // Started intents are read in order until an ACTION_PICK appears. If none was started,
        // pick ends up null and getAction fails.
        while (!Intent.ACTION_PICK.equals(pick.getAction())) {
            pick = shadowOf(publish).getNextStartedActivity(); // the tabs' permission request comes first
        }
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void myListingsRefreshAndBatchDelete() throws Exception {
        loggedIn(1);
        for (String title : new String[] {"待删除招商一", "待删除招商二"}) {
            // Two rows for user 1 are added beside the seed's, so type 1 lists 6 rows, 2 of them
            // to delete.
            store().insert("biz", "Id", new JSONObject().fluentPut("UserId", 1).fluentPut("ProcTitle", title).fluentPut("TypeList", "10"));
        }
        Activity biz = launch(new Intent(app(), MyInvesAndProductActivity.class).putExtra("toType", 1));
        waitFor(() -> rows(biz).size() == 6);
        biz.findViewById(R.id.tvModify).performClick();
        // In edit mode, delete with nothing selected gives a toast and removes nothing.
        biz.findViewById(R.id.btnDelete).performClick();
        assertEquals("请先选择要删除的招商信息！", ShadowToast.getTextOfLatestToast());
        ListView list = list(biz);
        for (int i = 0; i < rows(biz).size(); i++) {
            if (((InvestmentProduct) rows(biz).get(i)).getName().startsWith("待删除")) {
                // rows() leaves headers out, so index i is shifted by the header count to reach
                // the same row's view, whose checkbox then selects it.
                list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(R.id.cbSelect).performClick();
            }
        }
        biz.findViewById(R.id.btnDelete).performClick();
        // After the delete, 4 rows remain and both titles are gone from the store; first gives
        // null when nothing matches.
        waitFor(() -> rows(biz).size() == 4);
        assertNull(store().first("biz", b -> b.getString("ProcTitle").startsWith("待删除")));

        // my bidding products: only those bidding; refreshing one brings its date to now
        Activity bidding = launch(new Intent(app(), MyInvesAndProductActivity.class).putExtra("toType", 4));
        waitFor(() -> !rows(bidding).isEmpty());
        assertTrue(rows(bidding).stream().allMatch(p -> ((Product2) p).getBidStatus() == 1));
        // The store record of the first listed row is kept so its PostDate can be watched.
        JSONObject first = store().first("products", p -> p.getIntValue("Id") == ((Product2) rows(bidding).get(0)).getId());
        String before = first.getString("PostDate");
        bidding.findViewById(R.id.tvModify).performClick();
        // Adapter position 1 is used with no header shift, taken as the first row, the one whose
        // PostDate the wait below checks.
        list(bidding).getAdapter().getView(1, null, list(bidding)).findViewById(R.id.cbSelect).performClick();
        bidding.findViewById(R.id.btnRefresh).performClick();
        // PostDate values are compared as strings, so the refreshed date must sort after the old
        // one as text.
        waitFor(() -> first.getString("PostDate").compareTo(before) > 0);

        // a first load that failed leaves the batch buttons working
        Backend.start().on("BizList", (request, store) -> Backend.fail("服务器繁忙"));
        Activity failed = launch(new Intent(app(), MyInvesAndProductActivity.class).putExtra("toType", 1));
        waitForToast("服务器繁忙");
        // With no rows loaded, refresh-all, edit and delete still respond, and delete gives the
        // no-selection toast.
        failed.findViewById(R.id.btnAllefresh).performClick();
        failed.findViewById(R.id.tvModify).performClick();
        failed.findViewById(R.id.btnDelete).performClick();
        assertEquals("请先选择要删除的招商信息！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bidMustReachTheMaximumAndTheGoldAndThenRanksFirst() throws Exception {
        loggedIn(1);
        // Product 3 is read from the store and turned into a Product2 through its JSON text.
        Product2 product = Product2.parse(new org.json.JSONObject(store().first("products", p -> p.getIntValue("Id") == 3).toJSONString()));
        Activity bid = launch(new Intent(app(), BidOnlineActivity.class).putExtra("Product", product));
        TextView gold = bid.findViewById(R.id.tvMyGoldsincion);
        TextView max = bid.findViewById(R.id.tvMsg);
        // The balance and the highest-bid message both load asynchronously, so both are awaited
        // before either is read.
        waitFor(() -> gold.length() > 0 && max.length() > 0);
        assertEquals("目前全部招商最高竞价是5个金信币,推荐您出价6个金信币", max.getText().toString());
        int coins = Integer.parseInt(gold.getText().toString());

        // Three bids are tried in order. 4 is below the highest bid of 5. coins + 1 clears the
        // maximum but is over the balance; with a balance of 20, that bid is 21. Finally 6
        // succeeds.
        type(bid, R.id.etMyBid, "4");
        bid.findViewById(R.id.btnBid).performClick();
        waitForToast("出价不能低于目前最高竞价5个金信币");
        type(bid, R.id.etMyBid, String.valueOf(coins + 1));
        bid.findViewById(R.id.btnBid).performClick();
        waitForToast("您的金信币余额不足");
        type(bid, R.id.etMyBid, "6");
        bid.findViewById(R.id.btnBid).performClick();
        waitForToast("竞价成功！");
        JSONObject stored = store().first("products", p -> p.getIntValue("Id") == 3);
        // The store now holds the bid: Px 6, and BidStatus 1.
        assertEquals(6, stored.getIntValue("Px"));
        assertEquals(1, stored.getIntValue("BidStatus"));

        Activity library = launch(new Intent(app(), ProductLibraryActivity.class));
        waitFor(() -> !rows(library).isEmpty());
        // After the bid, product 3 ranks first in the library.
        assertEquals(3, ((Product2) rows(library).get(0)).getId());
        // fluentPut returns the record, so put chains onto it.
        stored.fluentPut("Px", 0).put("BidStatus", 0); // back to the seed's ranking for other tests
    }

    @Test
    public void goodsSupplyListOpensItsDetails() throws Exception {
        loggedIn(2);
        // A bare Activity hosts the PopupMenu, so no tab host is needed. Item 1 starts the
        // goods-supply list.
        Activity home = Robolectric.setupActivity(Activity.class);
        new PopupMenu(home).onItemClick(null, null, 1, 1);
        Activity goods = next(home);
        // User 2's goods-supply list holds 2 rows.
        waitFor(() -> rows(goods).size() == 2);
        Activity info = clickRow(goods, 0);
        assertEquals(GoodsSupplyInfoActivity.class, info.getClass());
        TextView name = info.findViewById(R.id.tvGoodsName);
        // The detail fields arrive with a reply, so the name is awaited before the fields are
        // compared.
        waitFor(() -> name.length() > 0);
        assertEquals("调味品", name.getText().toString());
        assertEquals("开封", ((TextView) info.findViewById(R.id.tvDestination)).getText().toString());
        // a failed reload stops the list's refreshing
        Backend.start().on("GoodsList", (request, store) -> Backend.fail("服务器繁忙"));
        PullToRefreshListView list = goods.findViewById(R.id.pulltorefreshListView);
        // setRefreshing(false) puts the list into its refreshing state without scrolling to the
        // header. The pull then asks for a reload, and the failing reply must end that state.
        list.setRefreshing(false);
        StartTest.pull(list, false);
        waitForToast("服务器繁忙");
        assertFalse(list.isRefreshing());
    }
}
