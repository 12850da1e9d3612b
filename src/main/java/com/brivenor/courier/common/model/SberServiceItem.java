/*
 * Reads one service entry from JSON into read-only fields.
 */
package com.brivenor.courier.common.model;

import org.json.JSONObject;

/**
 * 网点服务 (discovery): keys title, imageUrl, url, status (0 = 暂未开放), cornerMark (0 = none).
 */
public class SberServiceItem {

    private String title, imageUrl, url;
    private int status, cornerMark;

    public SberServiceItem(JSONObject json) {
        // The opt readers never throw. A missing text key gives an empty string and a missing
        // number gives 0, so an entry without status counts as not yet open and one without
        // cornerMark shows no mark.
        title = json.optString("title");
        imageUrl = json.optString("imageUrl");
        url = json.optString("url");
        status = json.optInt("status");
        cornerMark = json.optInt("cornerMark");
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public int getCornerMark() {
        return cornerMark;
    }
}
