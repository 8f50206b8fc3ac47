/*
 * Billing stand-in (Alipay SDK wrapper, not rebuilt): makes an unpaid Alipay order for a number of gold
 * coins (10 coins a yuan, as the screens count) and hands it to the listener's a(order); no amount gives a().
 */
package com.alipay;

import android.app.Activity;

public class c_2 {

    public interface a_2 {
        void a();

        void a(com.alipay.a_2 order);

        void b();
    }

    private a_2 listener;

    public c_2(Activity activity, String userId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(String goldNum) {
        int coins;
        try {
            coins = Integer.parseInt(goldNum);
        } catch (NumberFormatException e) {
            listener.b();
            return;
        }
        if (coins <= 0) {
            listener.a();
            return;
        }
        listener.a(new com.alipay.a_2(coins / 10.0, d_2.newOrder()));
    }
}
