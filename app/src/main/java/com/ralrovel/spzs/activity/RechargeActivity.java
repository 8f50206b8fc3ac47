/*
 * Shows the user's coin balance fetched from the server, turns the typed coin amount into a yuan
 * estimate, and buys coins through whichever of the two payment flows is ticked. onCreate must run
 * setupViews before initData, because the balance request ends in updateBalanceText, which writes
 * to a view. Order, payment and network callbacks are turned into Messages for the shared handler,
 * which updates dialogs, toasts and the accept button. The accept button's clickable flag and the
 * loading dialog are shared state: they are set when a request starts and restored in the handler.
 * A verified payment refetches the balance, so the displayed count follows the purchase.
 */
package com.ralrovel.spzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.a_2;
import com.alipay.b_2;
import com.alipay.c_2;
import com.alipay.d_2;
import com.alipay.e_2;
import com.alipay.f_2;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.MessageDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值
 */
public class RechargeActivity extends BaseActivity {


    /**
     * Whole-number coin count. It is read both by the cost watcher and by getRechargeAmount.
     */
    private EditText amountInput;//充值数量
    private TextView serviceLinkView;
    private TextView costView;//消耗金额
    private TextView currentBalanceView;//当前余额
    private Button acceptButton;//点击充值
    private CheckBox wxCheckBox;
    private CheckBox aliCheckBox;
    private UserInfo userInfo;
    /**
     * The what codes that handler switches on. Each callback below maps its outcome to one of
     * them.
     */
    private final int msgOrderReady = 0x00;
    private final int msgNoOrder = 0x01;
    private final int msgPayFailed = 0x03;
    private final int msgCreditRefresh = 0x04;
    private final int msgError = 0x05;
    /**
     * Created anew on every WeChat-side submit and kept as a field, so onResume can re-verify the
     * last order it made.
     */
    private f_2 wxPay;
    /**
     * Created in initData. checkPayment depends on it being set.
     */
    private d_2 orderChecker;

    @Override
    protected void initData() {
        // Must be loaded before fetchGoldBalance, which sends no request when userInfo is null.
        userInfo = UserInfo.load(this);
        orderChecker = new d_2(this);
        fetchGoldBalance();
    }

    /**
     * 客户服务电话
     *
     * @param view
     */
    public void callService(View view) {
        CallUtil.call(this, getString(R.string.servicePhone));
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK on back whether or not anything was bought. The return button
        // in setupViews does the same.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setupViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one, where wxPay is still null and nothing
        // happens. After a WeChat order exists, it verifies that order's trade number.
        if (wxCheckBox.isChecked() && wxPay != null) checkPayment(wxPay.a().h);
    }

    //处理发起支付和支付信息
    private void startPayment(final a_2 payOrder) {
        if (payOrder == null) {
            showToast("请选择支付方式");
            return;
        }
        b_2 pay = new b_2(RechargeActivity.this, payOrder);
        // Success is posted to handler, so checkPayment runs on the handler's thread. Both b() and
        // c() map to msgPayFailed.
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
        // The listener is registered above before this call starts the flow.
        pay.a();
    }

    private void checkPayment(String tradeNo) {
        // On a() it toasts and then refetches the balance, so the shown count includes the new
        // coins. On b() it only toasts.
        orderChecker.a(tradeNo, new d_2.a_2() {
            @Override
            public void a() {
                showToast("付款成功");
                fetchGoldBalance();
            }

            @Override
            public void b() {
                showToast("支付失败");
            }
        });
    }

    private void setupViews() {
        serviceLinkView = (TextView) findView(R.id.tv_link_wutong);
        serviceLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.call(RechargeActivity.this, getString(R.string.servicePhone));
            }
        });
        /*微信和阿里*/
        aliCheckBox = (CheckBox) findView(R.id.cb_recharge_ali);
        wxCheckBox = (CheckBox) findView(R.id.cb_recharge_wx);

        // Returns with RESULT_OK, like onBackPressed.
        findView(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findView(R.id.tvTitle)).setText("在线充值");
        /*
        * 金信币充值
        * */
        amountInput = (EditText) findView(R.id.et_recharge_px);
        costView = (TextView) findView(R.id.tv_recharge_cost);
        currentBalanceView = (TextView) findView(R.id.tv_recharge_current_px);
        acceptButton = (Button) findView(R.id.btn_recharge_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field leaves the previous cost on screen.
                if (s.length() > 0) {
                    // 10个金信币折合1元，保留两位小数
                    float cost = Math.round(Float.valueOf(s.toString()) / 10.0F * 100.0) / 100.0F;
                    costView.setText(String.valueOf(cost));
                }
            }
        });
    }

    private void submitRecharge() {
        // getRechargeAmount returns 0 both for blank input and for input under 1000, so this one
        // check rejects both.
        int goldNum = getRechargeAmount();
        if (goldNum < 1000) {
            showToast("最少购买1000个金信币");
            return;
        }
        // If both boxes are ticked, the ali flow wins.
        if (aliCheckBox.isChecked()) {
            startAliPay();
        } else if (wxCheckBox.isChecked()) {
            // The loading dialog stays up until f_2 reports back. On a() it shows an error. On
            // a(e_2) the order is passed back into wxPay.a(orderInfo). wxPay.a(goldNum) starts the
            // request only after the listener is set.
            wxPay = new f_2(RechargeActivity.this);
            showLoadingDialog();
            wxPay.a(new f_2.a_2() {
                @Override
                public void a() {
                    dismissLoadingDialog();
                    showToast("获取订单失败，请稍后重试");
                }

                @Override
                public void a(e_2 orderInfo) {
                    dismissLoadingDialog();
                    wxPay.a(orderInfo);
                }
            });
            wxPay.a(goldNum);
        } else {
            showToast("请选择一种支付方式");
        }
    }

    /**
     * 获取金信币总数量
     */
    private void fetchGoldBalance() {
        // Dismissed by handler on both msgCreditRefresh and msgError.
        showLoadingDialog();
        String url = "http://www.shop.example/ashx/IInfService.ashx?method=GETGOLDNUM";
        // The body sent is {"Param":{"UserId":"<id>"},"ClientInfo":"Android"}, with the id as a
        // string.
        HashMap<String, String> map = new HashMap<>();
        if (userInfo != null) {
            map.put("UserId", String.valueOf(userInfo.getUserId()));
            JSONObject param = new JSONObject();
            JSONObject request = new JSONObject();
            /**
             * 处理参数
             */
            try {
                for (String key : map.keySet()) {
                    param.put(key, map.get(key));
                }
                request.put("Param", param);
                request.put("ClientInfo", "Android");
            } catch (JSONException e) {
                // The error is only printed, and the request is still sent with whatever was put
                // so far.
                e.printStackTrace();
            }
            HttpClient.getInstance().post(url, request, new HttpClient.ResponseCallback() {
                @Override
                public void onFailure(String errorMessage) {
                    Logger.log("errormsg", errorMessage);
                    // A network failure becomes msgError, and its text is used for the toast.
                    Message msg = handler.obtainMessage();
                    msg.what = msgError;
                    msg.obj = errorMessage;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Logger.log("coin", jsonObject.toString());
                    handleResponse(jsonObject);
                }

                private void handleResponse(JSONObject response) {
                    Message msg = handler.obtainMessage();
                    // Only Code 1 counts as success. A missing Code defaults to 0 and takes the
                    // error branch.
                    int code = response.optInt("Code", 0);
                    String message = response.optString("Message", "");
                    if (code == 1) {
                        msg.what = msgCreditRefresh;
                        JSONObject result = response.optJSONObject("Result");
                        // Both counts are stored in userInfo before the message is sent, so
                        // updateBalanceText reads the new values. Missing fields become 0.
                        userInfo.setGiftGold(result.optInt("GiftGold", 0));
                        userInfo.setBuyGold(result.optInt("BuyGold", 0));
                    } else {
                        msg.what = msgError;
                        // An empty Message, or the literal text "null", falls back to the
                        // server_no string resource.
                        msg.obj = TextUtils.isEmpty(message) || message.equals("null") ? getString(R.string.server_no) : message;
                    }
                    handler.sendMessage(msg);
                }
            });
        }
    }

    private void updateBalanceText() {
        // For example, a bought count of 1200 plus a gifted count of 300 shows 1500.
        int creditBalance = userInfo.getBuyGold() + userInfo.getGiftGold();//金信币充值部分+获赠部分
        currentBalanceView.setText("目前您有" + creditBalance + "个金信币");
    }

    //获取充值数量
    private int getRechargeAmount() {
        int goldNum;
        // "999" gives 0, "1000" gives 1000, and blank gives 0.
        if (!amountInput.getText().toString().trim().equals("")) {
            goldNum = Integer.valueOf(amountInput.getText().toString().trim());
            if (goldNum < 1000) {
                goldNum = 0;
            }
        } else {
            goldNum = 0;
        }
        return goldNum;
    }

    private void startAliPay() {
        // c_2 is built with the user id as a string. Its a() and b() callbacks both become
        // msgNoOrder, and a(a_2) becomes msgOrderReady carrying the order.
        c_2 aliPay = new c_2(RechargeActivity.this, userInfo.getUserId() + "");
        showLoadingDialog();
        // The button stays unclickable until handler receives msgOrderReady or msgNoOrder, which
        // blocks repeat submits while an order is pending.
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
        // The amount is passed as a decimal string, such as "1500".
        aliPay.a(getRechargeAmount()+"");
    }

    public void aliPay(View view) {
        // Keeps the two payment checkboxes mutually exclusive.
        aliCheckBox.setChecked(true);
        wxCheckBox.setChecked(false);
    }

    public void weChatPay(View view) {
        aliCheckBox.setChecked(false);
        wxCheckBox.setChecked(true);
    }

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgOrderReady:
                    dismissLoadingDialog();
                    acceptButton.setClickable(true);
                    final a_2 currentOrder = (a_2) msg.obj;
                    // The order's own amount replaces the typed estimate in costView. Payment
                    // starts only if the dialog is confirmed.
                    String cost = String.valueOf(currentOrder.a());
                    costView.setText(cost);
                    showMessageDialog("支付提示", "本次购买" + amountInput.getText().toString() + "个金信币,花费" + cost + "元,是否确认购买？", 1, "取消", "确定", new MessageDialog.MessageDialogListener() {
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
                    showToast("没有获取到订单信息，请稍后重试");
                    break;
                case msgCreditRefresh:
                    dismissLoadingDialog();
                    // Messages from handleResponse leave obj unset, so on the refresh path only
                    // the balance text changes.
                    if (msg.obj != null && msg.obj.toString() != null) {
                        showToast(msg.obj.toString());
                    }
                    updateBalanceText();
                    break;
                case msgError:
                    dismissLoadingDialog();
                    if (msg.obj != null && msg.obj.toString() != null) {
                        showToast(msg.obj.toString());
                    }
                    break;
                case msgPayFailed:
                    // This case leaves the loading dialog and the button state as they are.
                    showToast("支付失败，请重试");
                    break;
            }
        }
    };
}
