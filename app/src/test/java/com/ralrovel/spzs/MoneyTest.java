/*
 * Tests the finance screens for user 1: the recharge and expense record lists with their detail
 * pages, and the recharge form. openRecord clicks the row view built by the adapter rather than
 * the list item, because records react to a click on that view, and follows the activity it
 * starts. The payments are never completed, so both tests assert the unpaid outcome: a failure
 * toast and an unchanged gold balance.
 */
package com.ralrovel.spzs;

import static com.ralrovel.spzs.BusinessTest.list;
import static com.ralrovel.spzs.BusinessTest.loggedIn;
import static com.ralrovel.spzs.BusinessTest.rows;
import static com.ralrovel.spzs.BusinessTest.waitForToast;
import static com.ralrovel.spzs.StartTest.app;
import static com.ralrovel.spzs.StartTest.firstRun;
import static com.ralrovel.spzs.StartTest.gold;
import static com.ralrovel.spzs.StartTest.launch;
import static com.ralrovel.spzs.StartTest.next;
import static com.ralrovel.spzs.StartTest.text;
import static com.ralrovel.spzs.StartTest.type;
import static com.ralrovel.spzs.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralrovel.spzs.activity.FinanceManagementActivity;
import com.ralrovel.spzs.activity.index.FragmentTabs;
import com.ralrovel.spzs.model.ExpenseRecord;
import com.ralrovel.spzs.model.RechargeRecord;
import com.ralrovel.spzs.view.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finance: recharge and expense records, recharging through the billing stand-in (always unpaid). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    @org.junit.Before
    public void freshBackend() {
        backend.Backend.reset();
    }

    /** Records react to a click on their row view. */
    static Activity openRecord(Activity records, int row) {
        ListView list = list(records);
        // Adding the header count makes row 0 the first record; the view is built fresh by getView
        // and clicked through its own listener.
        list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).performClick();
        return next(records);
    }

    @Test
    public void recordsOpenTheirDetailsAndAPendingOrderStaysUnpaid() throws Exception {
        loggedIn(1);
        FragmentTabs tabs = firstRun();
        tabs.findViewById(R.id.rbMine).performClick();
        tabs.findViewById(R.id.linear_finance_management).performClick();
        Activity finance = next(tabs);
        finance.findViewById(R.id.linearRechargeRecords).performClick();
        Activity recharges = next(finance);
        waitFor(() -> rows(recharges).size() == 10);
        // Record 3 has status 0, a pending order, so its page still offers payment.
        assertEquals(0, ((RechargeRecord) rows(recharges).get(3)).getStatus());
        Activity pending = openRecord(recharges, 3);
        assertEquals("1000", text(pending, R.id.tv_gold_num));
        // The pending order is for 1000 gold at a cost of 100.
        assertEquals("100", text(pending, R.id.tv_recharge_cost));
        pending.findViewById(R.id.btn_recharge_accept).performClick();
        // back from the WeChat app: the order check finds the order unpaid
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and then resuming on the main thread acts like returning from the payment app,
        // which makes the screen check the order.
        instrumentation.runOnMainSync(() -> {
            instrumentation.callActivityOnPause(pending);
            instrumentation.callActivityOnResume(pending);
        });
        waitForToast("支付失败");
        // An unpaid order keeps the pending page open.
        assertFalse(pending.isFinishing());

        finance.findViewById(R.id.linearExpenseRecords).performClick();
        Activity expenses = next(finance);
        waitFor(() -> !rows(expenses).isEmpty());
        ExpenseRecord spent = (ExpenseRecord) rows(expenses).get(0);
        Activity details = openRecord(expenses, 0);
        assertEquals("消费明细", text(details, R.id.tvTitle));
        assertEquals(spent.getDealContent(), text(details, R.id.tv_deal_content));
        // Expense details hide the payment section that pending recharges show.
        assertEquals(View.GONE, details.findViewById(R.id.linear_pay).getVisibility());
    }

    @Test
    public void rechargeNeedsAThousandCoinsAndAddsNoGoldUnpaid() throws Exception {
        loggedIn(1);
        int gold = gold(1);
        Activity finance = launch(new Intent(app(), FinanceManagementActivity.class).putExtra("UserId", 1));
        finance.findViewById(R.id.linearRecharge).performClick();
        Activity recharge = next(finance);
        TextView balance = recharge.findViewById(R.id.tv_recharge_current_px);
        waitFor(() -> balance.length() > 0);
        assertEquals("目前您有" + gold + "个金信币", balance.getText().toString());
        type(recharge, R.id.et_recharge_px, "500");
        recharge.findViewById(R.id.btn_recharge_accept).performClick();
        // Below 1000 coins the form refuses with a toast before any dialog appears.
        assertEquals("最少购买1000个金信币", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.et_recharge_px, "1000");
        recharge.findViewById(R.id.cb_recharge_ali).performClick();
        recharge.findViewById(R.id.btn_recharge_accept).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // 1000 coins cost 100.0 yuan, that is 10 coins per yuan.
        assertEquals("本次购买1000个金信币,花费100.0元,是否确认购买？", ((TextView) confirm.findViewById(R.id.tvDialogMessage)).getText().toString());
        confirm.findViewById(R.id.btnDialogConfirm).performClick();
        waitForToast("支付失败，请重试");
        // The failed payment leaves user 1's gold as it was before the recharge.
        assertEquals(gold, gold(1));
    }
}
