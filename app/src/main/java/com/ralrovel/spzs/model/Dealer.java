/*
 * Builds read-only dealer records from server JSON, either one object or a Result array of them.
 * parseList hands each array element to fromJson, so both paths share one key mapping. Absent keys
 * become 0 or empty strings rather than null.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商信息
 */
public class Dealer {

    private int userId;
    private String companyName;
    private String companyArea;
    // 1 可查看联系方式，2 金信通/VIP查看，3 登录后查看
    private String accessLevel;
    private String contact;
    private String contactAddress;
    private String contactWay;
    private String postCode;
    private String web;
    private String email;

    public static Dealer fromJson(JSONObject json) {
        // Accepts either a response wrapper whose Result holds the dealer or the bare dealer
        // object; array elements from parseList take the second path because they carry no Result
        // key.
        JSONObject o = json.has("Result") ? json.optJSONObject("Result") : json;
        Dealer dealer = new Dealer();
        dealer.userId = o.optInt("UserId");
        dealer.companyName = o.optString("CompanyName");
        // Several fields read keys whose names differ from the field: companyArea comes from
        // CompanyAddress, contact from LinkMan, contactWay from CompanyMobile, postCode from
        // PostNumber and web from Companynet.
        dealer.companyArea = o.optString("CompanyAddress");
        // Stored as the string optString returns, so a numeric 2 from the server becomes "2" and
        // callers compare against strings, not ints.
        dealer.accessLevel = o.optString("AccessLevel");
        dealer.contact = o.optString("LinkMan");
        dealer.contactAddress = o.optString("Address");
        dealer.contactWay = o.optString("CompanyMobile");
        dealer.postCode = o.optString("PostNumber");
        dealer.web = o.optString("Companynet");
        dealer.email = o.optString("Email");
        return dealer;
    }

    public static List<Dealer> parseList(JSONObject json) {
        List<Dealer> list = new ArrayList<Dealer>();
        // A missing Result yields an empty list.
        JSONArray array = json.optJSONArray("Result");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(fromJson(array.optJSONObject(i)));
        }
        return list;
    }

    public int getUserId() {
        return userId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyArea() {
        return companyArea;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public String getContact() {
        return contact;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getContactWay() {
        return contactWay;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getWeb() {
        return web;
    }

    public String getEmail() {
        return email;
    }
}
