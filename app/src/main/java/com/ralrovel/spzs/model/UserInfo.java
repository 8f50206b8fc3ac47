/*
 * User profile that moves between three forms: server JSON read by fromJson, the "UserInfo"
 * preferences file read by load and written by save, and this object. fromJson never sets password
 * or autoLogin, so they keep their defaults unless the setters fill them before save. load and
 * save use the same keys, with userType stored as "workMode" and phone as "receiveSMSPhone". clear
 * wipes the whole file.
 */
package com.ralrovel.spzs.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息，保存在 SharedPreferences "UserInfo" 中
 */
public class UserInfo implements Serializable {

    private static final String PREFS = "UserInfo";

    /**
     * -1 means no user; isLogin checks for it.
     */
    private int userId = -1;
    private String userName = "";
    private String password = "";
    private boolean autoLogin = false;
    // 用户类型（注册时的 WorkMode：1 厂商，2 服务商，3 原材料，4 代理商）
    private int userType = -1;
    private int memberLevel = 0;
    private int bindStatus = 0;
    private int buyGold = 0;
    private int giftGold = 0;
    private String phone = "";
    private String contactName = "";
    private String qq = "";

    /**
     * 解析登录或用户信息接口返回的数据（Result 对象或整个返回）
     */
    public static UserInfo fromJson(JSONObject json) {
        JSONObject o = json.has("Result") ? json.optJSONObject("Result") : json;
        UserInfo user = new UserInfo();
        // Each default matches the field's own default, so a missing key leaves the field as a
        // fresh object would have it.
        user.userId = o.optInt("UserId", -1);
        user.userName = o.optString("UserName", "");
        user.userType = o.optInt("WorkMode", -1);
        user.memberLevel = o.optInt("MemberLevel", 0);
        user.bindStatus = o.optInt("BindStatus", 0);
        user.buyGold = o.optInt("BuyGold", 0);
        user.giftGold = o.optInt("GiftGold", 0);
        // The phone comes from "ReceiveSMSPhone".
        user.phone = o.optString("ReceiveSMSPhone", "");
        user.contactName = o.optString("LinkMan", "");
        user.qq = o.optString("QQ", "");
        return user;
    }

    public static UserInfo load(Context context) {
        // Keys not yet saved fall back to the same defaults as the fields.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        UserInfo user = new UserInfo();
        user.userId = prefs.getInt("userId", -1);
        user.userName = prefs.getString("userName", "");
        user.password = prefs.getString("password", "");
        user.autoLogin = prefs.getBoolean("autoLogin", false);
        user.userType = prefs.getInt("workMode", -1);
        user.memberLevel = prefs.getInt("memberLevel", 0);
        user.bindStatus = prefs.getInt("bindStatus", 0);
        user.buyGold = prefs.getInt("buyGold", 0);
        user.giftGold = prefs.getInt("giftGold", 0);
        user.phone = prefs.getString("receiveSMSPhone", "");
        user.contactName = prefs.getString("contactName", "");
        user.qq = prefs.getString("qq", "");
        return user;
    }

    public static void save(Context context, UserInfo user) {
        // commit writes the values before returning, so a load called right after sees them.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("userId", user.userId)
                .putString("userName", user.userName)
                .putString("password", user.password)
                .putBoolean("autoLogin", user.autoLogin)
                .putInt("workMode", user.userType)
                .putInt("memberLevel", user.memberLevel)
                .putInt("bindStatus", user.bindStatus)
                .putInt("buyGold", user.buyGold)
                .putInt("giftGold", user.giftGold)
                .putString("receiveSMSPhone", user.phone)
                .putString("contactName", user.contactName)
                .putString("qq", user.qq)
                .commit();
    }

    /**
     * 注销时清除保存的用户信息
     */
    public static void clear(Context context) {
        // Removes every key, so a later load returns all defaults and isLogin gives false.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * 用户大类：1 厂商（找代理），2 其他（找项目）
     */
    public static int getUserCategory(int userType) {
        // userType 1 gives 1; 2, 3, 4 and -1 all give 2.
        return userType == 1 ? 1 : 2;
    }

    /**
     * 自动登录的用户在重新启动后仍算已登录
     */
    public boolean isLogin() {
        // Both conditions are needed. For example, userId 15 with autoLogin false gives false, and
        // autoLogin true with userId -1 gives false.
        return autoLogin && userId != -1;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Changes only this object until save is called.
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getUserType() {
        return userType;
    }

    public int getMemberLevel() {
        return memberLevel;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public int getBuyGold() {
        return buyGold;
    }

    /**
     * Like the other setters, changes only this object until save is called.
     */
    public void setBuyGold(int buyGold) {
        this.buyGold = buyGold;
    }

    public int getGiftGold() {
        return giftGold;
    }

    public void setGiftGold(int giftGold) {
        this.giftGold = giftGold;
    }

    public String getPhone() {
        return phone;
    }

    public String getContactName() {
        return contactName;
    }

    public String getQq() {
        return qq;
    }
}
