/*
 * Exercises the publish page end to end against a backend whose store is reset before each test.
 * Each test opens SendVideoActivity with an eight-second generated video and its cover path. It
 * then drives clicks, swipes and result intents across the label popup, the product picker, the
 * cover pager and the preview. Background work is awaited with Device.until rather than by fixed
 * sleeps. Header changes made through module.updateRSA apply to later requests, which the
 * auth-failure tests depend on.
 */
package io.dcloud.uniplugin;

import static io.dcloud.uniplugin.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import cn.jzvd.JzvdStd;

import io.dcloud.uniplugin.activity.SelectProductActivity;
import io.dcloud.uniplugin.activity.SendVideoActivity;
import io.dcloud.uniplugin.activity.VideoLookActivity;
import io.dcloud.uniplugin.activity.VideoPageActivity;
import io.dcloud.uniplugin.uni.VideoModule;
import io.dcloud.uniplugin.utils.FileUtils;
import io.dcloud.uniplugin.utils.MmrUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

    @org.junit.Before
    public void freshBackend() {
        backend.Backend.reset();
    }
    private VideoModule module;
    private SendVideoActivity send;
    private String video;

    @Before
    public void open() throws Exception {
        module = Device.host();
        String mp4 = Device.video(8);
        // The VIDEO extra is "videoPath,coverPath". The preview check near the end expects the
        // part after the comma to be replaced by the chosen cover.
        video = mp4 + "," + FileUtils.getBmpPathForVideo(mp4);
        send = Robolectric.buildActivity(SendVideoActivity.class, new Intent().putExtra("VIDEO", video)).setup().get();
    }

    private TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Clicks on the send page and returns the intent that click queued, or null when nothing was
     * started.
     */
    private Intent click(int id) {
        send.findViewById(id).performClick();
        return shadowOf(send).getNextStartedActivity();
    }

    /**
     * Sends DOWN, one MOVE at the midpoint and UP over 100 ms at x = 50. Here 300 to 50 drags
     * upward, used to load more; 50 to 400 drags downward, used to refresh. For example, 300 to 50
     * moves through y = 175.
     */
    private static void swipe(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void publishesTheHlsPartsAndCoverAsOneShow() {
        // Waits for the default label, which comes from the server, before submitting.
        until(() -> "产品展示".contentEquals(text(send, R.id.tv_cp_type).getText()));
        ((EditText) send.findViewById(R.id.et_cp_title)).setText("工厂实拍速冻饺子");
        send.findViewById(R.id.tv_submit).performClick();
        until(() -> Device.answers.contains("OK"));

        // Calling start here returns the running backend so its store can be read; the newest show
        // is the last row of live_shows.
        Backend b = Backend.start();
        List<Object> shows = b.store.table("live_shows");
        JSONObject show = (JSONObject) shows.get(shows.size() - 1);
        assertEquals("工厂实拍速冻饺子", show.getString("Title"));
        assertEquals("1", show.getString("VideoLabel"));
        // Both the playlist URL and the cover URL must end with the key of a stored, non-empty
        // file. Together with the .m3u8 suffix and a stored .ts key, this shows the upload was
        // split into HLS parts.
        for (String url : new String[]{show.getString("Url"), show.getString("CoverPic")}) {
            assertNotNull(b.store.first("live_files", f -> url.endsWith("/" + f.getString("Key")) && f.getIntValue("Size") > 0));
        }
        assertTrue(show.getString("Url").endsWith(".m3u8"));
        assertNotNull(b.store.first("live_files", f -> f.getString("Key").endsWith(".ts")));
        assertTrue(send.isFinishing());
    }

    @Test
    public void missingTitleIsRefused() {
        send.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入视频标题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleKeepsFiftyAllowedCharacters() {
        EditText title = send.findViewById(R.id.et_cp_title);
        // The input is 1 + 2 (emoji surrogate pair) + 52 = 55 chars. The emoji is dropped, leaving
        // 53, and the text is cut to 50, so it still starts with "好速冻" and the over-limit toast
        // appears.
        title.setText("好\uD83D\uDE00" + "速冻饺子".repeat(13));
        assertEquals(50, title.length());
        assertTrue(title.getText().toString().startsWith("好速冻"));
        assertEquals("50/50", text(send, R.id.tv_cp_title_count).getText().toString());
        assertEquals("不能超过50个字", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the list inside the newest popup window, or null before any popup has been shown.
     */
    private static RecyclerView popupList() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w == null ? null : w.getContentView().findViewById(R.id.rl);
    }

    @Test
    public void labelIsPickedFromTheServersList() {
        until(() -> "产品展示".contentEquals(text(send, R.id.tv_cp_type).getText()));
        send.findViewById(R.id.ll_cp_type).performClick();
        until(() -> popupList() != null);
        RecyclerView rl = popupList();
        // The server's list has four labels; index 2 is the one shown as "美食教程".
        until(() -> rl.getChildCount() == 4);
        rl.getChildAt(2).performClick();
        assertEquals("美食教程", text(send, R.id.tv_cp_type).getText().toString());
    }

    @Test
    public void headersSetByUpdateRsaAreCheckedByTheServer() {
        // An expired bearer set through updateRSA is sent by a newly opened page, which reports
        // the server's auth failure as a toast.
        module.updateRSA("auth-1001", "Bearer expired", new Device.Answers());
        Robolectric.buildActivity(SendVideoActivity.class, new Intent().putExtra("VIDEO", video)).setup();
        until(() -> "身份验证失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Scrolls repeatedly, because more rows are laid out after each jump; it stops once the list
     * cannot scroll further down.
     */
    private static void toEnd(RecyclerView rl) {
        until(() -> {
            rl.scrollBy(0, 10000);
            return !rl.canScrollVertically(1);
        });
    }

    @Test
    public void productIsPickedFromPagedRefreshableList() {
        // The same intent is passed to receiveResult later so the result is matched to this
        // request.
        Intent pick = click(R.id.ll_product);
        SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class, pick).setup().get();
        RecyclerView rl = select.findViewById(R.id.rl);
        View srl = select.findViewById(R.id.srl);
        until(() -> rl.getChildCount() > 0);
        toEnd(rl);
        swipe(srl, 300, 50);
        // The first page holds 20 items and one load-more adds 2, giving 22. A second load-more
        // finds nothing and shows the end text in the layout's third child. Pulling down from the
        // top refreshes back to the first 20.
        until(() -> rl.getAdapter().getItemCount() == 22);
        toEnd(rl);
        swipe(srl, 300, 50);
        until(() -> ((TextView) ((android.view.ViewGroup) srl).getChildAt(2)).getText().toString().equals("没有更多数据了"));
        rl.scrollToPosition(0);
        until(() -> !rl.canScrollVertically(-1));
        swipe(srl, 50, 400);
        until(() -> rl.getAdapter().getItemCount() == 20);

        until(() -> rl.getChildCount() > 0);
        rl.getChildAt(0).performClick();
        // Hands the picker's result intent to the send page as if the picker had returned it.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals(View.VISIBLE, send.findViewById(R.id.ll_cp).getVisibility());
        assertEquals("冷冻饺子", text(send, R.id.tv_cp_title).getText().toString());
        assertEquals("规格：250g*10袋", text(send, R.id.tv_cp_msg).getText().toString());
    }

    /**
     * Switches to an expired bearer and clears old toasts so the wait only sees the new failure.
     * It fails one load-more, then restores the valid bearer so later requests succeed.
     */
    private void failLoadMore(RecyclerView rl, View srl) {
        module.updateRSA("auth-1001", "Bearer expired", new Device.Answers());
        ShadowToast.reset();
        toEnd(rl);
        swipe(srl, 300, 50);
        until(() -> "身份验证失败".equals(ShadowToast.getTextOfLatestToast()));
        module.updateRSA("auth-1001", "Bearer 5c9e0d1001", new Device.Answers());
    }

    @Test
    public void failedLoadMoreLosesNoPageAndSearchReplacesTheList() {
        SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class, click(R.id.ll_product)).setup().get();
        RecyclerView rl = select.findViewById(R.id.rl);
        View srl = select.findViewById(R.id.srl);
        until(() -> rl.getChildCount() > 0);
        failLoadMore(rl, srl);
        // Loading more after a failure still reaches 22 items, so the failed attempt neither
        // skipped a page nor dropped rows. A search after a second failure replaces the whole list
        // with its 3 matches.
        toEnd(rl);
        swipe(srl, 300, 50);
        until(() -> rl.getAdapter().getItemCount() == 22);
        failLoadMore(rl, srl);
        ((EditText) select.findViewById(R.id.et_search)).setText("饺");
        select.findViewById(R.id.tv_search).performClick();
        until(() -> rl.getAdapter().getItemCount() == 3);
    }

    @Test
    public void coverIsTakenFromTheChosenFrame() {
        Intent page = click(R.id.ll_page);
        VideoPageActivity pager = Robolectric.buildActivity(VideoPageActivity.class, page).setup().get();
        assertEquals("总时长 00:08", text(pager, R.id.tv_time).getText().toString());
        View thumb = pager.findViewById(R.id.thumb_view);
        long t = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        // Dragging from x = 0 to half the strip's width picks the midpoint of the 8 s video,
        // 00:04.
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, thumb.getWidth() / 2f, 10, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, thumb.getWidth() / 2f, 10, 0));
        assertEquals("已选封面 00:04", text(pager, R.id.tv_select).getText().toString());

        pager.findViewById(R.id.tv_ok).performClick();
        // Waits for the page to finish; the result then carries the path of a non-empty cover
        // file.
        until(pager::isFinishing);
        String cover = shadowOf(pager).getResultIntent().getStringExtra("VIDEO_PAGE");
        assertTrue(new File(cover).length() > 0);
        shadowOf(send).receiveResult(page, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
        assertTrue(click(R.id.ll_look).getStringExtra("VIDEO").endsWith("," + cover));
    }

    @Test
    @Config(shadows = Device.Times.class)
    public void coverThumbnailsSpanAVideoOver35Minutes() throws Exception {
        String mp4 = File.createTempFile("long", ".mp4").getPath();
        // ffmpeg writes a 2160 s (36 min) 32×32 test clip at one frame per minute, so the file
        // stays small.
        Device.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2160:size=32x32:rate=1/60", "-pix_fmt", "yuv420p", mp4);
        Device.Times.asked.clear();
        ReflectionHelpers.setStaticField(MmrUtils.class, "instance", null); // a retriever under this test's shadow, then a plain one
        Robolectric.buildActivity(VideoPageActivity.class, new Intent().putExtra("VIDEO", mp4 + ",cover.png")).setup();
        // 719 × 3,000,000 = 2,157,000,000, which is above Integer.MAX_VALUE (2,147,483,647). That
        // time can only arrive intact if it is carried as a long. The minimum check below then
        // shows that no requested time wrapped to a negative value.
        until(() -> Device.Times.asked.contains(719 * 3000000L)); // the last of 720 thumbnails, 3 s apart
        // Clears the cached retriever again so later tests do not reuse one created under this
        // test's shadow.
        ReflectionHelpers.setStaticField(MmrUtils.class, "instance", null);
        assertTrue(Collections.min(Device.Times.asked) >= 0);
    }

    @Test
    public void previewPlaysTheVideo() {
        VideoLookActivity look = Robolectric.buildActivity(VideoLookActivity.class, click(R.id.ll_look)).setup().get();
        JzvdStd player = look.findViewById(R.id.video);
        // The poster image is hidden once the player starts, so its GONE state stands for
        // playback.
        until(() -> player.posterImageView.getVisibility() == View.GONE);
    }
}
