/*
 * Covers sending, paying for and reading leave messages, and the screens that push notifications
 * open, with users logged in through BusinessTest.loggedIn and results checked in the backend
 * store and in toasts. failedLoadLeavesNoDialog reopens a screen with one backend method made to
 * fail and waits until every dialog opened since then is closed. notification polls the
 * NotificationManager for a notification whose content intent targets a given activity and
 * launches that intent. The push tests start PushService first so that its notifications exist to
 * be found.
 */
package com.ralrovel.spzs;

import static com.ralrovel.spzs.BusinessTest.clickRow;
import static com.ralrovel.spzs.BusinessTest.list;
import static com.ralrovel.spzs.BusinessTest.loggedIn;
import static com.ralrovel.spzs.BusinessTest.rows;
import static com.ralrovel.spzs.BusinessTest.store;
import static com.ralrovel.spzs.BusinessTest.waitForToast;
import static com.ralrovel.spzs.StartTest.app;
import static com.ralrovel.spzs.StartTest.gold;
import static com.ralrovel.spzs.StartTest.launch;
import static com.ralrovel.spzs.StartTest.next;
import static com.ralrovel.spzs.StartTest.type;
import static com.ralrovel.spzs.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrovel.spzs.activity.AgentInfoActivity;
import com.ralrovel.spzs.activity.MyLeaveMsgActivity;
import com.ralrovel.spzs.activity.ProductInfoActivity;
import com.ralrovel.spzs.activity.PushedAgentListActivity;
import com.ralrovel.spzs.activity.PushedLeaveMsgActivity;
import com.ralrovel.spzs.activity.PushedNewsActivity;
import com.ralrovel.spzs.model.Agent;
import com.ralrovel.spzs.model.LeaveMsg;
import com.ralrovel.spzs.model.Product2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Leave messages and the screens push notifications open. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @org.junit.Before
    public void freshBackend() {
        backend.Backend.reset();
    }

    /** Opens the screen with the stand-in failing the method; waits until its message shows and no dialog stays up. */
    static void failedLoadLeavesNoDialog(String method, Intent intent) {
        // Later calls to this method on the running backend answer with a failure carrying the
        // message that the test waits for as a toast.
        Backend.start().on(method, (request, store) -> Backend.fail("服务器繁忙"));
        // Dialogs shown before the launch are counted so that only the ones opened by this screen
        // are checked.
        int shown = ShadowDialog.getShownDialogs().size();
        launch(intent);
        waitForToast("服务器繁忙");
        // Passes only once every dialog shown since the launch is dismissed, so a loading dialog
        // left up after the error keeps this from passing.
        waitFor(() -> ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()).stream().noneMatch(Dialog::isShowing));
    }

    /** Waits for the push service's notification that opens the target screen and opens it, as a tap would. */
    static Activity notification(Class<?> target) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda hand the found intent out.
        Intent[] tapped = new Intent[1];
        waitFor(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // The intent saved in the PendingIntent tells which activity a tap would start.
                Intent intent = shadowOf(n.contentIntent).getSavedIntent();
                // If several notifications target the class, the last one listed is used.
                if (intent.getComponent().getClassName().equals(target.getName())) {
                    tapped[0] = intent;
                }
            }
            return tapped[0] != null;
        });
        return launch(tapped[0]);
    }

    @Test
    public void sentLeaveMessageIsPaidForAndReadByItsReceiver() throws Exception {
        // User 2 sends the message here, and user 1 reads it further down.
        loggedIn(2);
        // The stored product is turned into org.json form because that is what Product2.parse
        // takes.
        Product2 product = Product2.parse(new org.json.JSONObject(store().first("products", p -> p.getIntValue("Id") == 5).toJSONString()));
        Activity info = launch(new Intent(app(), ProductInfoActivity.class).putExtra("SelectItem", product));
        info.findViewById(R.id.linearLeaveMsg).performClick();
        Activity leave = next(info);
        type(leave, R.id.etAgentArea, "河南省郑州市");
        type(leave, R.id.etContact, "李先生");
        type(leave, R.id.etContactPhone, "13900000002");
        leave.findViewById(R.id.etChannel).performClick();
        Dialog channels = ShadowDialog.getLatestDialog();
        ((ListView) channels.findViewById(R.id.lvDialog)).setItemChecked(0, true);
        // The channel is chosen in a dialog list: checking the first entry and confirming fills
        // the channel field.
        channels.findViewById(R.id.btnDialogConfirm).performClick();
        leave.findViewById(R.id.btnSendMsg).performClick();
        waitForToast("留言发送成功！");

        // Logging in as user 1 switches to the receiver, whose gold is noted before reading.
        loggedIn(1);
        int gold = gold(1);
        FragmentActivity mine = (FragmentActivity) launch(new Intent(app(), MyLeaveMsgActivity.class).putExtra("UserId", 1));
        ListView unread = list(mine.getSupportFragmentManager().getFragments().get(0).getView());
        waitFor(() -> !rows(unread).isEmpty());
        LeaveMsg sent = (LeaveMsg) rows(unread).get(0);
        assertEquals("代理：原浆散酒", sent.getTitle());
        // Before the message is paid for, its contact way is empty in the list.
        assertEquals("", sent.getContactWay());
        unread.performItemClick(null, unread.getHeaderViewsCount(), 0);
        // Opening an unread message first asks for confirmation to pay, and confirming opens it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        Activity read = next(mine);
        TextView phone = read.findViewById(R.id.tvContactWay);
        waitFor(() -> phone.length() > 0);
        assertEquals("13900000002", phone.getText().toString());
        // Reading the message cost its receiver 30 gold.
        assertEquals(gold - 30, gold(1));
        // Reusing the screen's own intent, the message list is reopened with its MessageList call
        // failing.
        failedLoadLeavesNoDialog("MessageList", mine.getIntent());
    }

    @Test
    public void pushedNewsAndAgentsOpenTheirDetails() throws Exception {
        loggedIn(1);
        // Starting the service posts the notifications that notification() waits for.
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        Activity news = notification(PushedNewsActivity.class);
        waitFor(() -> rows(news).size() == 2);
        // Row 1 of the two pushed news items opens its detail page.
        TextView title = clickRow(news, 1).findViewById(R.id.tvNewsTitle);
        waitFor(() -> title.length() > 0);
        assertEquals("知名酒企发布新品", title.getText().toString());

        Activity agents = notification(PushedAgentListActivity.class);
        waitFor(() -> !rows(agents).isEmpty());
        Activity agent = clickRow(agents, 0);
        assertEquals(AgentInfoActivity.class, agent.getClass());
        TextView agentTitle = agent.findViewById(R.id.tvAgentTitle);
        waitFor(() -> agentTitle.length() > 0);
        // The agent page shows the same title as the first row of the pushed agent list.
        assertEquals(((Agent) rows(agents).get(0)).getTitle(), agentTitle.getText().toString());
        // The news list is then reopened with its pushnewslist call failing.
        failedLoadLeavesNoDialog("pushnewslist", news.getIntent());
    }

    @Test
    public void pushedLeaveMessageShowsItsContactsOncePaid() throws Exception {
        loggedIn(1);
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        Activity message = notification(PushedLeaveMsgActivity.class);
        TextView phone = message.findViewById(R.id.tvContactWay);
        waitFor(() -> phone.length() > 0);
        // Before payment the contact field shows a prompt instead of the number, and tapping it
        // asks to pay.
        assertEquals("查看", phone.getText().toString());
        phone.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        waitFor(() -> !"查看".equals(phone.getText().toString()));
        assertEquals("13900000002", phone.getText().toString());
        // Paying to see the contacts sets the stored message's State to 2.
        assertEquals(2, store().first("messages", m -> m.getIntValue("Id") == 1001).getIntValue("State"));
    }
}
