/*
 * Sends a tracking query with the order number and company code, and hands the raw answer text to
 * the callback.
 */
package com.brivenor.courier.common.widget;

import android.content.Context;

import com.b.a.a.a_2;
import com.b.a.a.f;
import com.b.a.a.s;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 快递查询：按单号和快递公司编码查询物流，查询结果(JSON)原样交给回调，失败时交回空串
 */
public class ExpressQueryClient {
	private static final String QUERY_URL = "http://express.service.example/query";

	public ExpressQueryClient(Context context) {
	}

	public void query(HashMap params, final QueryCallback callback) {
		s queryParams = new s();
		// Only orderNumber and comCode are read from params, each cast to String.
		queryParams.a("orderNumber", (String) params.get("orderNumber"));
		queryParams.a("comCode", (String) params.get("comCode"));
		a_2 client = new a_2();
		client.a(12000);
		client.a(QUERY_URL, queryParams, new f() {
			@Override
			public void a(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded as UTF-8 and passed on unchanged.
				callback.onQueryCompleted(new String(responseBody, StandardCharsets.UTF_8));
			}

			@Override
			public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The overload that also receives a Throwable answers with an empty string.
				callback.onQueryCompleted("");
			}
		});
	}

	public interface QueryCallback {
		void onQueryCompleted(String orderData);
	}
}
