/*
 * Parses one comment JSON object into an avatar URL, user name, text and a formatted date, all
 * exposed as read-only strings. On a JSON error the event is reported through AppUtils, and any
 * field not yet read stays null.
 */
package com.brivenor.courier.common.model;

import com.brivenor.courier.common.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    private String avatarUrl, userName, content, date;

    public Comment(JSONObject json) {
        try {
            avatarUrl = json.getString("headImgUrl");
            userName = json.getString("userName");
            content = json.getString("content");
            // commentDate is epoch milliseconds, shown as year-month-day hour:minute in the
            // device's default time zone.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(json.getLong("commentDate")));
        } catch (JSONException e) {
            AppUtils.reportEvent("---Comment---", e.toString());
        }
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
