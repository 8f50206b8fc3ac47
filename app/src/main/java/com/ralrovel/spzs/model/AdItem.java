/*
 * Holds one image advertisement and turns the server's Result array into a list of them. Missing
 * keys fall back to optInt's 0 and optString's empty string, so an item with no Type is treated as
 * type 0.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片广告
 */
public class AdItem {

    // 0 打开网页（Value 为网址），1 打开企业（Value 为企业用户ID）
    private int type;
    private String value;
    private String imageUrl;

    /**
     * Returns an empty list, never null, when Result is absent or is not an array; items keep the
     * order of the server array.
     */
    public static List<AdItem> parseList(JSONObject json) {
        List<AdItem> list = new ArrayList<AdItem>();
        JSONArray array = json.optJSONArray("Result");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            AdItem item = new AdItem();
            item.type = o.optInt("Type");
            item.value = o.optString("Value");
            item.imageUrl = o.optString("ImageUrl");
            list.add(item);
        }
        return list;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
