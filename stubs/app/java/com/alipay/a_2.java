/*
 * Billing stand-in (Alipay SDK wrapper, not rebuilt): an Alipay order, its price in yuan (a()) and trade number (b()).
 */
package com.alipay;

public class a_2 {
    private final double cost;
    private final String tradeNo;

    a_2(double cost, String tradeNo) {
        this.cost = cost;
        this.tradeNo = tradeNo;
    }

    public double a() {
        return cost;
    }

    public String b() {
        return tradeNo;
    }
}
