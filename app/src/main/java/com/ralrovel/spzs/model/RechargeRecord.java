/*
 * Parses top-up history entries from a JSON array into Serializable records holding the amount,
 * time, description, status code, payment note, payment type code and page count. Status and
 * payment type stay raw ints, and callers interpret them by the ranges noted on those fields.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class RechargeRecord implements Serializable {

    private int goldNum;
    private String addTime;
    private String desc;
    // 1、2、3 已处理（只显示支付说明），其他为待支付
    private int status;
    private String payDescribe;
    // 5、6 微信，7、8 支付宝
    private int payType;
    private int totalPages;

    /**
     * A null array yields an empty list.
     */
    public static List<RechargeRecord> parseList(JSONArray array) {
        List<RechargeRecord> list = new ArrayList<RechargeRecord>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            RechargeRecord record = new RechargeRecord();
            record.goldNum = o.optInt("GoldNum");
            record.addTime = o.optString("AddTime");
            record.desc = o.optString("Desc");
            record.status = o.optInt("Status");
            record.payDescribe = o.optString("PayDescribe");
            record.payType = o.optInt("PayType");
            record.totalPages = o.optInt("TotalPages");
            list.add(record);
        }
        return list;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public String getPayDescribe() {
        return payDescribe;
    }

    public int getPayType() {
        return payType;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
