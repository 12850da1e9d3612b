/*
 * Static helpers over a tracking-query JSON string whose lastResult object holds ischeck and a
 * data array, the first entry taken as the newest record.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;

import com.brivenor.courier.common.util.AppUtils;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取物流查询结果（签收状态、最新一条记录），记录请求错误（提示已由 HttpRequester 显示）
 */
@SuppressLint("SimpleDateFormat")
public class ErrorHandler {

	public static boolean isDelivered(String orderData) {
		try {
			// Any parse failure or missing lastResult counts as not delivered; a missing ischeck
			// never equals "1".
			return "1".equals(new JSONObject(orderData).getJSONObject("lastResult").optString("ischeck"));
		} catch (Exception e) {
			return false;
		}
	}

	public static JSONObject getLastTrack(String orderData) throws JSONException {
		// Throws on an empty data array or a missing key.
		return new JSONObject(orderData).getJSONObject("lastResult").getJSONArray("data").getJSONObject(0);
	}

	public static long getLastUpdateTime(String orderData) {
		try {
			// The time string is parsed in the device's default time zone; any failure yields 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getLastTrack(orderData).getString("time")).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static void handleError(int code, String msg) {
		AppUtils.log("ErrorHandler", code + " " + msg);
	}
}
