/*
 * Holds one order for display, either parsed from JSON or built empty and filled through setters.
 * The JSON constructor formats the order time as text, treats confirmTime as optional, and reports
 * any other missing key through AppUtils while keeping defaults for fields not yet read. The state
 * field also serves as a source marker, which getSourceType reads back.
 */
package com.brivenor.courier.common.model;

import com.brivenor.courier.common.util.AppUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单实体类
 */
public class Order implements Serializable {

    private int id;//订单ID
    private String orderTime;//下单时间
    private String confirmTime;//接单时间
    private String expressCompany;//快递公司
    private String cellphone;//手机号码
    private int orderType;//订单类型
    private String nickName;//昵称
    private int gender;//性别
    private int isNew;
    private String headImgUrl;//头像
    private int state;//订单状态


    /**
     * Leaves every field at its default (0 or null), so getSourceType returns 0 unless setState is
     * called. orderTime, confirmTime, expressCompany and cellphone have no setters here and stay
     * null.
     */
    public Order() {
    }

    public Order(JSONObject json) {
        try {
            id = json.getInt("id");
            long orderTime = json.getLong("orderTime");
            // orderTime is epoch milliseconds, rendered as month-day hour:minute in the device's
            // default time zone, without a year.
            this.orderTime = new SimpleDateFormat("MM月dd日HH:mm").format(new Date(orderTime));
            expressCompany = json.getString("expressCompany");
            nickName = json.getString("nickName");
            headImgUrl = json.getString("headImgUrl");
            gender = json.getInt("gender");
            cellphone = json.getString("cellphone");
            if (json.has("confirmTime")) {
                // confirmTime is copied as raw text, not formatted like orderTime, and stays null
                // when the key is absent.
                confirmTime = json.getString("confirmTime");
            }
            orderType = json.getInt("orderType");
            state = json.getInt("state");
            isNew = json.getInt("isNew");
        } catch (JSONException e) {
            AppUtils.reportEvent("-----Order-----", e.toString());
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getGender() {
        return gender;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getState() {
        return state;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * -1 for an order opened from SuccessActivity, which builds it with state -1; 0 for one from the order list.
     */
    public int getSourceType() {
        return state == -1 ? -1 : 0;
    }
}
