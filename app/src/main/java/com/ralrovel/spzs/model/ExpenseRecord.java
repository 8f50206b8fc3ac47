/*
 * Parses a JSON array of spending entries, each holding a gold amount, a time, deal text and a
 * description. Records are Serializable so a list of them can be put into a Bundle or Intent
 * extra.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 */
public class ExpenseRecord implements Serializable {

    private int goldNum;
    private String addTime;
    private String dealContent;
    private String desc;
    /**
     * Copied from each entry's own TotalPages key, so the page count travels with the records
     * instead of as a separate response field.
     */
    private int totalPages;

    /**
     * Takes the array itself rather than the wrapper object; a null array returns an empty list.
     */
    public static List<ExpenseRecord> parseList(JSONArray array) {
        List<ExpenseRecord> list = new ArrayList<ExpenseRecord>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            ExpenseRecord record = new ExpenseRecord();
            record.goldNum = o.optInt("GoldNum");
            record.addTime = o.optString("AddTime");
            record.dealContent = o.optString("DealContent");
            record.desc = o.optString("Desc");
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

    public String getDealContent() {
        return dealContent;
    }

    public String getDesc() {
        return desc;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
