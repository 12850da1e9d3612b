/*
 * Success parses banners and classes into maps with GuidBuyListResponseHandler.toMaps and has
 * GuidBuyMainActivity draw them; failure does nothing.
 */
package com.brivenor.courier.ui.activity;

import com.a.a.a.f;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Shows get_base_info's answer {data: {banners: [...], classes: [...]}}. A failure leaves the header
 * as it was; the goods list's own answer tells the user.
 */
class GuidBuyMainBaseInfoResponseHandler extends f {
	final GuidBuyMainActivity activity;

	GuidBuyMainBaseInfoResponseHandler(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			JSONObject data = new JSONObject(new String(responseBody, "UTF-8")).getJSONObject("data");
			// Both arrays are read before anything is drawn; if classes is missing, bannerData is
			// already replaced but neither show method runs.
			activity.bannerData = GuidBuyListResponseHandler.toMaps(data.getJSONArray("banners"));
			activity.classes = GuidBuyListResponseHandler.toMaps(data.getJSONArray("classes"));
			activity.showBanners();
			activity.showClasses();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}
}
