/*
 * Billing stand-in (WeChat Pay wrapper, not rebuilt): a WeChat Pay order; h is its trade number.
 */
package com.alipay;

public class e_2 {
    public String h;

    e_2(String tradeNo) {
        h = tradeNo;
    }
}
