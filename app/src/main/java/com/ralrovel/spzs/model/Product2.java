/*
 * Serializable product model parsed from the service's JSON with optInt and optString, so missing
 * keys give 0 or "". parse accepts either a response wrapping the object in "Result" or the bare
 * object. parseList maps each element of a "Result" array through parse. Unlike InvestmentProduct,
 * it keeps only the raw type code and never resolves a category name.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品信息（字段名与发布产品 SAVEPRODUCT 的参数一致）
 */
public class Product2 implements Serializable {

    private int id;
    private int userId;
    private String name;
    private String image;
    private String desc;
    private String standard;
    private String typeId;
    private String companyName;
    // 1 参与竞价
    private int bidStatus;
    private int px;

    public static Product2 parse(JSONObject json) {
        // {"Result":{"Id":9}} and {"Id":9} both give id 9.
        JSONObject o = json.has("Result") ? json.optJSONObject("Result") : json;
        Product2 product = new Product2();
        product.id = o.optInt("Id");
        product.userId = o.optInt("UserId");
        product.name = o.optString("ProcTitle");
        // The image path as stored; ProductListAdapter3 prefixes a host and a size suffix to build
        // the URL.
        product.image = o.optString("ProcPic");
        product.desc = o.optString("ProcDesc");
        product.standard = o.optString("Params");
        product.typeId = o.optString("TypeList");
        product.companyName = o.optString("CompanyName");
        product.bidStatus = o.optInt("BidStatus");
        product.px = o.optInt("Px");
        return product;
    }

    public static List<Product2> parseList(JSONObject json) {
        List<Product2> list = new ArrayList<Product2>();
        JSONArray array = json.optJSONArray("Result");
        // A missing or non-array "Result" yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parse(array.optJSONObject(i)));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }

    public String getStandard() {
        return standard;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getBidStatus() {
        return bidStatus;
    }

    public int getPx() {
        return px;
    }
}
