/*
 * Response handler for GuidBuyListActivity's goods request, plus two static JSON helpers that
 * GuidBuyMain's handlers reuse. Success turns the body into maps, sets hasMore, refreshes the
 * adapter and closes the dialog and pull header. Failure toasts and closes them too, leaving
 * hasMore false as the load-more step left it.
 */
package com.brivenor.courier.ui.activity;

import android.content.Context;

import com.a.a.a.f;
import com.brivenor.courier.common.util.AppUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fills the goods grid from get_list's answer {data: {goodsList: [...]}}.
 */
class GuidBuyListResponseHandler extends f {
	final GuidBuyListActivity activity;

	GuidBuyListResponseHandler(GuidBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody) {
		// hasMore becomes false on an empty page or an unreadable body, which stops further
		// load-more calls.
		activity.hasMore = addGoods(activity, activity.goodsList, activity.page, responseBody);
		activity.adapter.notifyDataSetChanged();
		activity.progressDialog.dismiss();
		activity.refreshLoadView.resetHeader();
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		AppUtils.showToast(activity, "网络不畅通");
		activity.progressDialog.dismiss();
		activity.refreshLoadView.resetHeader();
	}

	/**
	 * Page 1 replaces the goods and later pages add to them; answers whether the page had any.
	 */
	static boolean addGoods(Context context, ArrayList goodsList, int page, byte[] body) {
		try {
			JSONArray list = new JSONObject(new String(body, "UTF-8")).getJSONObject("data").getJSONArray("goodsList");
			if (page == 1) {
				// The list is cleared only after the body parsed, so a bad page-1 answer keeps the
				// old goods.
				goodsList.clear();
			}
			goodsList.addAll(toMaps(list));
			// Page 3 with 0 goods, for example, returns false and ends paging.
			return list.length() > 0;
		} catch (Exception e) {
			AppUtils.showToast(context, "数据异常");
			return false;
		}
	}

	/**
	 * One HashMap per JSON object, under the object's own keys.
	 */
	static ArrayList toMaps(JSONArray array) throws JSONException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			HashMap map = new HashMap();
			// keys() is a raw Iterator, hence the cast; values keep their JSON types, so nested
			// objects stay JSONObject or JSONArray.
			for (Iterator keys = object.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				map.put(key, object.get(key));
			}
			list.add(map);
		}
		return list;
	}
}
