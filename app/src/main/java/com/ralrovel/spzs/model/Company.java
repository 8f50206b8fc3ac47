/*
 * Company model parsed from the service's JSON with optInt and optString, so missing keys give 0
 * or "". parse accepts either a response wrapping the object in "Result" or the bare object.
 * parseList maps each element of a "Result" array through parse. Several fields take differently
 * named keys, such as "LinkMan" for the contact and "CompanyMobile" for the phone.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业信息
 */
public class Company {

    private int userId;
    private String name;
    private String description;
    private String contactName;
    private String hotLine;
    private String phone;
    // 会员等级，大于0时可查看联系方式
    private int level;
    // 1 已收藏，0 未收藏
    private int favorite;

    public static Company parse(JSONObject json) {
        // {"Result":{"UserId":5}} and {"UserId":5} both give userId 5.
        JSONObject o = json.has("Result") ? json.optJSONObject("Result") : json;
        Company company = new Company();
        company.userId = o.optInt("UserId");
        company.name = o.optString("CompanyName");
        company.description = o.optString("Description");
        company.contactName = o.optString("LinkMan");
        company.hotLine = o.optString("HotLine");
        // The phone comes from "CompanyMobile" and is kept apart from "HotLine".
        company.phone = o.optString("CompanyMobile");
        company.level = o.optInt("Level");
        // 0 when absent, which by the field note means not favourited.
        company.favorite = o.optInt("Favorite");
        return company;
    }

    public static List<Company> parseList(JSONObject json) {
        List<Company> list = new ArrayList<Company>();
        JSONArray array = json.optJSONArray("Result");
        // A missing or non-array "Result" yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parse(array.optJSONObject(i)));
        }
        return list;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getContactName() {
        return contactName;
    }

    public String getHotLine() {
        return hotLine;
    }

    public String getPhone() {
        return phone;
    }

    public int getLevel() {
        return level;
    }

    public int getFavorite() {
        return favorite;
    }
}
