/*
 * Carries the text and addresses for one share. The two constructors fill different fields, and
 * url means the image in one and the page in the other, so readers must know which source built
 * it.
 */
package com.brivenor.courier.common.model;

import com.brivenor.courier.common.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享素材
 */
public class ShareInfo implements Serializable {

    private String title, description, link, url, imageUrl;

    /**
     * From the order answer's redPacketMeta: url is the image to download, link the shared page.
     */
    public ShareInfo(JSONObject json) {
        try {
            // getString throws on the first missing key. That field and the ones after it stay
            // null, while earlier ones keep their values.
            title = json.getString("title");
            description = json.getString("description");
            link = json.getString("link");
            url = json.getString("url");
        } catch (JSONException e) {
            AppUtils.reportEvent("----ShareInfo----", e.toString());
        }
    }

    /**
     * From the recommend page: url is the shared page, imageUrl the image to download.
     */
    public ShareInfo(String title, String tips, String imageUrl, String url) {
        this.title = title;
        this.description = tips;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the same field as getDescription, under the name the recommend page uses for it.
     */
    public String getTips() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
