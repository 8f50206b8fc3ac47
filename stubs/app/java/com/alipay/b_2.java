/*
 * Billing stand-in (Alipay SDK wrapper, not rebuilt): pays an order. It always answers unpaid (b()),
 * unless a test's own call has set paid; then the order is marked paid and a() is called.
 */
package com.alipay;

import android.app.Activity;

public class b_2 {
    /** Only a test sets this. */
    public static boolean paid = false;

    public interface a_2 {
        void a();

        void b();

        void c();
    }

    private final com.alipay.a_2 order;
    private a_2 listener;

    public b_2(Activity activity, com.alipay.a_2 order) {
        this.order = order;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a() {
        if (paid) {
            d_2.orders.put(order.b(), true);
            listener.a();
        } else {
            listener.b();
        }
    }
}
