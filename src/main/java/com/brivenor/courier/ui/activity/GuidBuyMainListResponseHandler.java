/*
 * Goods-list response handler for GuidBuyMainActivity, following GuidBuyListResponseHandler's flow
 * but refreshing gridAdapter.
 */
package com.brivenor.courier.ui.activity;

import com.a.a.a.f;
import com.brivenor.courier.common.util.AppUtils;

import org.apache.http.Header;

class GuidBuyMainListResponseHandler extends f {
	final GuidBuyMainActivity activity;

	GuidBuyMainListResponseHandler(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody) {
		// Page 1 replaces the goods, later pages append, and an empty or unreadable page ends
		// load-more.
		activity.hasMore = GuidBuyListResponseHandler.addGoods(activity, activity.goodsList, activity.page, responseBody);
		activity.gridAdapter.notifyDataSetChanged();
		activity.progressDialog.dismiss();
		activity.refreshLoadView.resetHeader();
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Failure keeps hasMore as the load-more step left it.
		AppUtils.showToast(activity, "网络不畅通");
		activity.progressDialog.dismiss();
		activity.refreshLoadView.resetHeader();
	}
}
