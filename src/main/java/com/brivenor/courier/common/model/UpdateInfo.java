/*
 * Parses app update details from JSON: a description, a download URL read from the key
 * "downLoadUrl", and a force-update flag. A missing required key is reported through AppUtils.
 */
package com.brivenor.courier.common.model;

import com.brivenor.courier.common.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级信息类
 */
public class UpdateInfo implements Serializable {

    private String description, downloadUrl;
    /**
     * Stays 0 when isForceUpdate is absent; otherwise it holds the integer given in the JSON.
     */
    private int forceUpdate;//是否强制更新

    public UpdateInfo(JSONObject json) {
        try {
            description = json.getString("description");
            downloadUrl = json.getString("downLoadUrl");
            if (json.has("isForceUpdate")) {
                forceUpdate = json.getInt("isForceUpdate");
            }
        } catch (JSONException e) {
            AppUtils.reportEvent("------Update-------", e.toString());
        }
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
