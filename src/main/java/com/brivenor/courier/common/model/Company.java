/*
 * Holds a company's numeric id and name parsed from JSON, and is Serializable so it can be passed
 * between components. A failed parse is reported through AppUtils and leaves id at 0 or name null.
 */
package com.brivenor.courier.common.model;

import com.brivenor.courier.common.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Company implements Serializable {

    private int id;
    private String name;

    public Company(JSONObject json) {
        try {
            id = json.getInt("id");
            name = json.getString("name");
        } catch (JSONException e) {
            AppUtils.reportEvent("----Company----", e.toString());
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
