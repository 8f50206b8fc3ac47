/*
 * Leave-message model parsed from the service's JSON with optInt and optString, so missing keys
 * give 0 or "". parse accepts either a response wrapping the object in "Result" or the bare
 * object. parseList maps each element of a "Result" array through parse. Several fields read keys
 * with other names, and the state field is exposed as getStatus.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言（字段名与发送留言 SendMessage 的参数一致）
 */
public class LeaveMsg {

    private int id;
    private String sender;
    private String postDate;
    private String title;
    private String content;
    private String area;
    private String agentName;
    private String productType;
    private String contactWay;
    private String qq;
    // -1/0 金信币不足，1 需支付查看，2/3 已可查看
    private int state;

    public static LeaveMsg parse(JSONObject json) {
        // {"Result":{"Id":3}} and {"Id":3} both give id 3.
        JSONObject o = json.has("Result") ? json.optJSONObject("Result") : json;
        LeaveMsg msg = new LeaveMsg();
        msg.id = o.optInt("Id");
        msg.sender = o.optString("Sender");
        msg.postDate = o.optString("PostDate");
        msg.title = o.optString("Title");
        msg.content = o.optString("Content");
        // Keys differ from field names here: "AgentArea" becomes area, "AgentManName" agentName,
        // "AgentType" productType and "Phone" contactWay.
        msg.area = o.optString("AgentArea");
        msg.agentName = o.optString("AgentManName");
        msg.productType = o.optString("AgentType");
        msg.contactWay = o.optString("Phone");
        msg.qq = o.optString("QQ");
        // 0 when "State" is absent, which the field note groups with not enough coins.
        msg.state = o.optInt("State");
        return msg;
    }

    public static List<LeaveMsg> parseList(JSONObject json) {
        List<LeaveMsg> list = new ArrayList<LeaveMsg>();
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

    public String getSender() {
        return sender;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getArea() {
        return area;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getProductType() {
        return productType;
    }

    public String getContactWay() {
        return contactWay;
    }

    public String getQq() {
        return qq;
    }

    /**
     * Returns the state field.
     */
    public int getStatus() {
        return state;
    }
}
