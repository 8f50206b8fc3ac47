/*
 * Maps a cargo-source listing from server JSON: route, goods details, deadline, owner and contact
 * data, a remark and four handling flags. fromJson reads one object, wrapped in Result or bare,
 * and parseGoodsList runs it over each element of a Result array. Quantities such as weight, count
 * and volume stay strings exactly as sent, so no number parsing happens here.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 货源信息
 */
public class GoodsInfo {

    private int id;
    private String starting;
    private String destination;
    private String goodsName;
    private String goodsType;
    /**
     * Kept as text together with count and volume, so values with units or blanks pass through
     * unchanged; convert before doing any arithmetic.
     */
    private String weight;
    private String count;
    private String volume;
    private String transType;
    private String deadline;
    private String ownerName;
    private String contact;
    private String contactTel;
    private String contactPhone;
    private String postDate;
    private String remark;
    // 货物标签：1 是，0 否
    private int dangerous;
    private int fragile;
    private int moistureProof;
    private int upward;

    public static GoodsInfo fromJson(JSONObject json) {
        // A single-item response puts the listing under Result; list elements are bare objects and
        // skip the unwrap.
        JSONObject o = json.has("Result") ? json.optJSONObject("Result") : json;
        GoodsInfo info = new GoodsInfo();
        info.id = o.optInt("Id");
        info.starting = o.optString("Starting");
        info.destination = o.optString("Destination");
        info.goodsName = o.optString("GoodsName");
        info.goodsType = o.optString("GoodsType");
        info.weight = o.optString("Weight");
        info.count = o.optString("Count");
        info.volume = o.optString("Volume");
        info.transType = o.optString("TransType");
        info.deadline = o.optString("Deadline");
        info.ownerName = o.optString("OwnerName");
        info.contact = o.optString("Contact");
        info.contactTel = o.optString("ContactTel");
        info.contactPhone = o.optString("ContactPhone");
        info.postDate = o.optString("PostDate");
        info.remark = o.optString("Remark");
        info.dangerous = o.optInt("Dangerous");
        info.fragile = o.optInt("Fragile");
        info.moistureProof = o.optInt("MoistureProof");
        info.upward = o.optInt("Upward");
        return info;
    }

    /**
     * Returns an empty list when Result is missing; the order matches the server array.
     */
    public static List<GoodsInfo> parseGoodsList(JSONObject json) {
        List<GoodsInfo> list = new ArrayList<GoodsInfo>();
        JSONArray array = json.optJSONArray("Result");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(fromJson(array.optJSONObject(i)));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getStarting() {
        return starting;
    }

    public String getDestination() {
        return destination;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getWeight() {
        return weight;
    }

    public String getCount() {
        return count;
    }

    public String getVolume() {
        return volume;
    }

    public String getTransType() {
        return transType;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getContact() {
        return contact;
    }

    public String getContactTel() {
        return contactTel;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getRemark() {
        return remark;
    }

    public int getDangerous() {
        return dangerous;
    }

    public int getFragile() {
        return fragile;
    }

    public int getMoistureProof() {
        return moistureProof;
    }

    public int getUpward() {
        return upward;
    }
}
