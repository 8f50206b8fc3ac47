/*
 * Shows one expense or recharge record passed in the Intent, choosing the layout from the "tag"
 * extra. For a recharge record whose status is not 1, 2 or 3, it also lets the user pay for it
 * through the same two payment flows the recharge screen uses. onCreate must call initViews before
 * initData, because initData fills the views found there. Order and payment outcomes go through
 * handler as Messages. A verified payment sets RESULT_OK and finishes, while the return button
 * finishes with the default result.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.a_2;
import com.alipay.b_2;
import com.alipay.c_2;
import com.alipay.d_2;
import com.alipay.e_2;
import com.alipay.f_2;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.ExpenseRecord;
import com.ralrovel.spzs.model.RechargeRecord;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.view.MessageDialog;

/**
 * 由于两个界面相似，所以一起处理了
 */
public class RecordsDetailsActivity extends BaseActivity {
    /**
     * The what codes that handler switches on.
     */
    private final int msgOrderReady = 0x00;
    private final int msgNoOrder = 0x01;
    private final int msgPaySuccess = 0x02;
    private final int msgPayFailed = 0x03;
    /**
     * Also the source of the amount paid: getRechargeAmount parses this text, so the amount comes
     * from the record and not from user input.
     */
    private TextView goldNumView;//充值数量，消耗数量
    private TextView nameView;//姓名（用户，购买金信币，消费数量）
    private LinearLayout dealContentLayout;//交易内容
    private TextView dealContentView;//交易内容
    private TextView addTimeView;//充值时间
    private LinearLayout payLayout;
    private TextView descView;//描述
    private CheckBox wxCheckBox;
    private CheckBox aliCheckBox;
    private Button acceptButton;
    private TextView costView;//消耗金额
    private TextView titleView;
    private TextView payDescribeView;
    private UserInfo userInfo;
    /**
     * Kept as a field so onResume can verify the last WeChat-side order.
     */
    private f_2 wxPay;
    private d_2 orderChecker;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgOrderReady:
                    dismissLoadingDialog();
                    acceptButton.setClickable(true);
                    final a_2 currentOrder = (a_2) msg.obj;
                    // The dialog pairs the order's amount with the coin count shown for the
                    // record.
                    String cost = String.valueOf(currentOrder.a());
                    showMessageDialog("支付提示", "本次购买" + goldNumView.getText().toString() + "个金信币,花费" + cost + "元,是否确认购买？", 1, "取消", "确定", new MessageDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            dismissCurrentDialog();
                            startPayment(currentOrder);
                        }

                        @Override
                        public void onCancel() {
                            dismissCurrentDialog();
                        }
                    });
                    break;
                case msgNoOrder:
                    dismissLoadingDialog();
                    acceptButton.setClickable(true);
                    showToast("没有获取到订单信息，请重试");
                    break;
                case msgPaySuccess:
                    showToast("支付成功");
                    // Finishes without calling setResult.
                    finish();
                    break;
                case msgPayFailed:
                    showToast("支付失败，请重试");
                    break;
            }
        }
    };


    @Override
    protected void initViews() {
        super.initViews();
        findView(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the default result, unlike a verified payment in checkPayment.
                finish();
            }
        });
        titleView = (TextView) findView(R.id.tvTitle);
        goldNumView = (TextView) findView(R.id.tv_gold_num);
        nameView = (TextView) findView(R.id.et_name);
        dealContentLayout = (LinearLayout) findView(R.id.linear_deal_content);
        dealContentView = (TextView) findView(R.id.tv_deal_content);
        addTimeView = (TextView) findView(R.id.tv_add_time);
        descView = (TextView) findView(R.id.tv_desc);
        aliCheckBox = (CheckBox) findView(R.id.cb_recharge_ali);
        wxCheckBox = (CheckBox) findView(R.id.cb_recharge_wx);
        payLayout = (LinearLayout) findView(R.id.linear_pay);
        costView = (TextView) findView(R.id.tv_recharge_cost);
        acceptButton = (Button) findView(R.id.btn_recharge_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });
        payDescribeView = (TextView) findView(R.id.tv_pay_describe);
    }

    //处理发起支付和支付信息
    private void startPayment(final a_2 payOrder) {
        if (payOrder == null) {
            showToast("请选择支付方式");
            return;
        }
        b_2 pay = new b_2(RecordsDetailsActivity.this, payOrder);
        // Success is posted to handler and then verified by trade number. Both failure callbacks
        // map to msgPayFailed.
        pay.a(new b_2.a_2() {
            @Override
            public void a() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPayment(payOrder.b());
                    }
                });
            }

            @Override
            public void b() {
                Message msg = new Message();
                msg.what = msgPayFailed;
                handler.sendMessage(msg);
            }

            @Override
            public void c() {
                Message msg = new Message();
                msg.what = msgPayFailed;
                handler.sendMessage(msg);
            }
        });
        pay.a();
    }

    //验证支付结果
    private void checkPayment(String tradeNo) {
        // Only on verified success is RESULT_OK set before finishing. On failure the screen stays
        // open.
        orderChecker.a(tradeNo, new d_2.a_2() {
            @Override
            public void a() {
                showToast("付款成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void b() {
                showToast("支付失败");
            }
        });
    }

    //支付
    private void submitPayment() {
        int goldNum = getRechargeAmount();
        // Records under 1000 coins, or with blank text, come back as 0 and are refused here.
        if (goldNum < 1000) {
            showToast("最少购买1000个物流币");
            return;
        }
        // The ali flow wins if both boxes are ticked. WeChat-side orders are requested for
        // goldNum, with a loading dialog until f_2 calls back.
        if (aliCheckBox.isChecked()) {
            startAliPay();
        } else if (wxCheckBox.isChecked()) {
            wxPay = new f_2(RecordsDetailsActivity.this);
            showLoadingDialog();
            wxPay.a(new f_2.a_2() {
                @Override
                public void a() {
                    dismissLoadingDialog();
                    showToast("获取订单失败");
                }

                @Override
                public void a(e_2 orderInfo) {
                    dismissLoadingDialog();
                    wxPay.a(orderInfo);
                }
            });
            wxPay.a(goldNum);
        } else {
            showToast("请选择一种付款方式");
        }
    }


    /**
     * 获取充值数量
     */
    private int getRechargeAmount() {
        /**
         * 允许空值
         */
        int goldNum;
        // For example, "800" becomes 0, and blank also becomes 0.
        if (!goldNumView.getText().toString().trim().equals("")) {
            goldNum = Integer.valueOf(goldNumView.getText().toString().trim());
            if (goldNum < 1000) {
                goldNum = 0;
            }
        } else {
            goldNum = 0;
        }
        return goldNum;
    }


    /**
     * 启动支付宝支付
     */
    private void startAliPay() {
        // The amount is read here, before the flow starts, and sent as a decimal string. Both
        // failure callbacks become msgNoOrder.
        c_2 aliPay = new c_2(this, userInfo.getUserId() + "");
        int goldNum = getRechargeAmount();
        showLoadingDialog();
        // Made clickable again by handler on msgOrderReady or msgNoOrder.
        acceptButton.setClickable(false);
        aliPay.a(new c_2.a_2() {
            @Override
            public void a() {
                Message msg = new Message();
                msg.what = msgNoOrder;
                handler.sendMessage(msg);
            }

            @Override
            public void a(a_2 orderInfo) {
                Message msg = new Message();
                msg.what = msgOrderReady;
                msg.obj = orderInfo;
                handler.sendMessage(msg);
            }

            @Override
            public void b() {
                Message msg = new Message();
                msg.what = msgNoOrder;
                handler.sendMessage(msg);
            }
        });
        aliPay.a("" + goldNum);
    }


    /**
     * 支付宝支付
     *
     * @param view
     */
    public void aliPay(View view) {
        aliCheckBox.setChecked(true);
        wxCheckBox.setChecked(false);
    }

    @Override
    protected void initData() {
        super.initData();
        userInfo = UserInfo.load(this);
        orderChecker = new d_2(this);
        Intent intent = getIntent();
        // The tag is matched against string resources. The expense branch hides the pay row and
        // fills in the deal content.
        if (intent.getStringExtra("tag").equals(getString(R.string.expense_records))) {
            titleView.setText("消费明细");
            ExpenseRecord expenseRecord = (ExpenseRecord) intent.getSerializableExtra("data");
            goldNumView.setText("" + expenseRecord.getGoldNum());
            nameView.setText("消费数量");
            String date = expenseRecord.getAddTime();
            // Keeps characters 0–9, adds a tab, then everything from index 11 on, so the character
            // at index 10 is dropped. A value shaped like "YYYY-MM-DD hh:mm:ss" shows with a tab
            // instead of the space.
            addTimeView.setText(date.substring(0, 10) + "\t" + date.substring(11, date.length()));
            dealContentView.setText(expenseRecord.getDealContent());
            descView.setText(expenseRecord.getDesc());
            payLayout.setVisibility(View.GONE);
        }
        if (intent.getStringExtra("tag").equals(getString(R.string.recharge_records))) {
            titleView.setText("充值明细");
            final RechargeRecord rechargeRecord = (RechargeRecord) intent.getSerializableExtra("data");
            goldNumView.setText("" + rechargeRecord.getGoldNum());
            nameView.setText("购买金信币");
            String date = rechargeRecord.getAddTime();
            addTimeView.setText(date.substring(0, 10) + "\t" + date.substring(11, date.length()));
            dealContentLayout.setVisibility(View.GONE);
            descView.setText(rechargeRecord.getDesc());
            int status = rechargeRecord.getStatus();
            // 状态为1、2、3时隐藏支付栏，只显示支付说明
            if (status == 1 || status == 3 || status == 2) {
                payLayout.setVisibility(View.GONE);
                payDescribeView.setVisibility(View.VISIBLE);
                payDescribeView.setText(rechargeRecord.getPayDescribe());
            } else {
                // Integer division: 1505 coins shows 150, and the remainder is dropped.
                costView.setText(rechargeRecord.getGoldNum()/10 + "");
                int payType = rechargeRecord.getPayType();
                // 按支付类型勾选支付方式
                switch (payType) {
                    case 0x05:
                    case 0x06:
                        wxCheckBox.setChecked(true);
                        break;
                    case 0x07:
                    case 0x08:
                        aliCheckBox.setChecked(true);
                        break;
                }
            }
        }
    }

    public void callService(View view) {
        CallUtil.call(this, getString(R.string.servicePhone));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_details);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in RechargeActivity, this runs on every resume. It checks the last WeChat-side order
        // only once one has been created.
        if (wxCheckBox.isChecked() && wxPay != null) checkPayment(wxPay.a().h);
    }

    public void weChatPay(View view) {
        // Keeps the two payment checkboxes mutually exclusive, mirroring aliPay.
        aliCheckBox.setChecked(false);
        wxCheckBox.setChecked(true);
    }

}
