/*
 * Parses a courier profile from one JSON object into text fields, integer flags and counters, plus
 * a float level. Parsing runs in key order and stops at the first missing or mistyped key, so
 * later fields keep their defaults: null for strings and level, 0 for ints. Only errandValue and
 * rank can change after construction. rank is never read from JSON, so it stays 0 until setRank is
 * called.
 */
package com.brivenor.courier.common.model;

import com.brivenor.courier.common.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递员信息实体类
 */
public class Courier implements Serializable {

    /**
     * String fields are copied from JSON as text. serviceTagList keeps the string form of its JSON
     * value rather than a parsed list.
     */
    private String
            id,
            nickName,
            headImgUrl,
            grade,
            signature,
            serviceTagList;
    private int
            gender,
            totalOrderNum,
            workState,
            value,
            isSupportTakeOrder,
            isSupportErrand,
            takeValue,
            errandValue,
            rank;
    private Float level;

    public Courier(JSONObject json) {
        try {
            id = json.getString("id");
            nickName = json.getString("nickName");
            headImgUrl = json.getString("headImgUrl");
            gender = json.getInt("gender");
            grade = json.getString("grade");
            // level arrives as a string and is parsed here. A non-numeric value throws
            // NumberFormatException, which the JSONException handler does not catch, so it
            // propagates out of the constructor.
            level = Float.parseFloat(json.getString("level"));
            signature = json.getString("signature");
            totalOrderNum = json.getInt("totalOrderNum");
            workState = json.getInt("workState");
            value = json.getInt("value");
            isSupportTakeOrder = json.getInt("isSupportTakeOrder");
            isSupportErrand = json.getInt("isSupportErrand");
            takeValue = json.getInt("takeValue");
            errandValue = json.getInt("errandValue");
            // serviceTagList is optional: when the key is absent the field stays null and nothing
            // is reported, unlike the required keys above.
            if (json.has("serviceTagList")) {
                this.serviceTagList = json.getString("serviceTagList");
            }
        } catch (JSONException e) {
            AppUtils.reportEvent("-----Sber----", e.toString());
        }
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public Float getLevel() {
        return level;
    }

    public String getSignature() {
        return signature;
    }

    public int getTotalOrderNum() {
        return totalOrderNum;
    }

    public int getWorkState() {
        return workState;
    }

    public int getValue() {
        return value;
    }

    public int getIsSupportTakeOrder() {
        return isSupportTakeOrder;
    }

    public int getIsSupportErrand() {
        return isSupportErrand;
    }

    public int getTakeValue() {
        return takeValue;
    }

    public int getErrandValue() {
        return errandValue;
    }

    public void setErrandValue(int errandValue) {
        this.errandValue = errandValue;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getServiceTagList() {
        return serviceTagList;
    }
}
