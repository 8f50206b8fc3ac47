/*
 * Billing stand-in (order check, not rebuilt): answers a() for an order that was paid, b() for any other.
 */
package com.alipay;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class d_2 {

    public interface a_2 {
        void a();

        void b();
    }

    static final Map<String, Boolean> orders = new HashMap<>();
    private static int count = 0;

    static synchronized String newOrder() {
        String tradeNo = "T" + System.currentTimeMillis() + (++count);
        orders.put(tradeNo, false);
        return tradeNo;
    }

    public d_2(Activity activity) {
    }

    public void a(String tradeNo, a_2 listener) {
        if (Boolean.TRUE.equals(orders.get(tradeNo))) {
            listener.a();
        } else {
            listener.b();
        }
    }
}
