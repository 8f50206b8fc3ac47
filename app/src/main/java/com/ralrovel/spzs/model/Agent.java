/*
 * Model for an agent posting, parsed from the service's JSON with optInt and optString, so missing
 * keys become 0 or "" instead of throwing. parse accepts either a whole response holding "Result"
 * or the bare object. parseList maps each element of a "Result" array through parse. Fields are
 * set only by parsing and are read through getters.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理信息
 */
public class Agent {

    private int id;
    private String title;
    private String prodType;
    private String agentArea;
    private String postDate;
    private String content;
    private String agency;
    private String agentIntent;
    private String qq;
    private String phone;
    // 查看权限：1 可查看，2~7 各种限制，8 需扣金信币，9 提示
    private int status;

    public static Agent parse(JSONObject json) {
        // If "Result" is present, the inner object is used. For example, {"Result":{"Id":7}} and
        // {"Id":7} both give id 7.
        JSONObject o = json.has("Result") ? json.optJSONObject("Result") : json;
        Agent agent = new Agent();
        agent.id = o.optInt("Id");
        agent.title = o.optString("Title");
        agent.prodType = o.optString("ProdType");
        agent.agentArea = o.optString("AgentArea");
        agent.postDate = o.optString("PostDate");
        agent.content = o.optString("Content");
        agent.agency = o.optString("Agency");
        agent.agentIntent = o.optString("AgentIntent");
        // The server key is "QQ"; the remaining keys match the field names apart from
        // capitalisation.
        agent.qq = o.optString("QQ");
        agent.phone = o.optString("Phone");
        // 0 when "Status" is absent, which lies outside the 1–9 values listed above.
        agent.status = o.optInt("Status");
        return agent;
    }

    public static List<Agent> parseList(JSONObject json) {
        List<Agent> list = new ArrayList<Agent>();
        JSONArray array = json.optJSONArray("Result");
        // A missing or non-array "Result" yields an empty list, not null.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parse(array.optJSONObject(i)));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getProdType() {
        return prodType;
    }

    public String getAgentArea() {
        return agentArea;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getContent() {
        return content;
    }

    public String getAgency() {
        return agency;
    }

    public String getAgentIntent() {
        return agentIntent;
    }

    public String getQq() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }
}
