/*
 * Turns one JSON coin bill into display strings: a labelled trade number, the type, a signed
 * amount and a short month-day time. A parse error is reported through AppUtils and leaves the
 * remaining fields null.
 */
package com.brivenor.courier.common.model;

import com.brivenor.courier.common.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币收支记录实体类
 */
public class CoinRecord {

    private String tradeNo, type, amount, date;

    public CoinRecord(JSONObject json) {
        try {
            tradeNo = "交易号：" + json.getString("billId");
            type = json.getString("type");
            int goldNum = json.getInt("goldNum");
            // goldNum is in hundredths. For example, 250 becomes "+2.5", -250 becomes "-2.5", and
            // 0 becomes "0.0" with no sign.
            amount = goldNum > 0 ? "+" + goldNum / 100.0 : goldNum / 100.0 + "";
            long timeInMills = json.getLong("time");
            date = new SimpleDateFormat("MM月dd日  HH:mm").format(new Date(timeInMills));
        } catch (JSONException e) {
            AppUtils.reportEvent("------MyCoins------", e.toString());
        }
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
