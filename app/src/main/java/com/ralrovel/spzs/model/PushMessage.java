package com.ralrovel.spzs.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 推送消息，作为 Intent 的 "myNotification" 传给各推送页面
 */
public class PushMessage implements Serializable {

    private int id;
    // 推送的资讯ID列表，逗号分隔
    private String ids;
    private String title;
    private String url;

    public static PushMessage fromJson(JSONObject o) {
        PushMessage message = new PushMessage();
        message.id = o.optInt("Id");
        message.ids = o.optString("Ids");
        message.title = o.optString("Title");
        message.url = o.optString("Url");
        return message;
    }

    public int getId() {
        return id;
    }

    public String getIds() {
        return ids;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
