/*
 * Billing stand-in (WeChat Pay wrapper, not rebuilt): makes an unpaid order (a(int)), pays it (a(e_2):
 * unpaid unless a test has set b_2.paid) and gives the last order back (a()).
 */
package com.alipay;

import android.app.Activity;

public class f_2 {

    public interface a_2 {
        void a();

        void a(e_2 order);
    }

    private a_2 listener;
    private e_2 order;

    public f_2(Activity activity) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(int goldNum) {
        if (goldNum <= 0) {
            listener.a();
            return;
        }
        order = new e_2(d_2.newOrder());
        listener.a(order);
    }

    public void a(e_2 order) {
        if (b_2.paid) {
            d_2.orders.put(order.h, true);
        }
    }

    public e_2 a() {
        return order;
    }
}
