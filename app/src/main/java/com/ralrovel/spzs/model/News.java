/*
 * Parses news articles: parse reads one article, unwrapping Result when present, and parseList
 * applies it to each element of a Result array. Missing keys yield 0 or empty strings.
 */
package com.ralrovel.spzs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 */
public class News {

    private int id;
    private String title;
    private String source;
    private String lastModified;
    /**
     * Whatever the server sends under Content is stored as one string with no transformation.
     */
    private String content;

    public static News parse(JSONObject json) {
        JSONObject o = json.has("Result") ? json.optJSONObject("Result") : json;
        News news = new News();
        news.id = o.optInt("Id");
        news.title = o.optString("Title");
        news.source = o.optString("Source");
        news.lastModified = o.optString("LastModified");
        news.content = o.optString("Content");
        return news;
    }

    /**
     * Returns an empty list when Result is missing or is not an array.
     */
    public static List<News> parseList(JSONObject json) {
        List<News> list = new ArrayList<News>();
        JSONArray array = json.optJSONArray("Result");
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

    public String getSource() {
        return source;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getContent() {
        return content;
    }
}
