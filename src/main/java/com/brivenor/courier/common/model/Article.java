/*
 * Builds a read-only article from one JSON object and turns its publish timestamp into display
 * text through DateFormatUtils. Parsing stops at the first missing key, leaving that field and
 * every later one null.
 */
package com.brivenor.courier.common.model;

import com.brivenor.courier.common.util.DateFormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章实体类
 */
public class Article {

    private String title, coverUrl, brief, url, publishTime;

    public Article(JSONObject json) {
        try {
            title = json.getString("title");
            coverUrl = json.getString("coverUrl");
            brief = json.getString("brief");
            url = json.getString("url");
            // The timestamp comes from the key "publicTime" and is passed on as milliseconds.
            long publishTimeInMills = json.getLong("publicTime");
            publishTime = DateFormatUtils.formatTime(publishTimeInMills);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBrief() {
        return brief;
    }

    public String getUrl() {
        return url;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
