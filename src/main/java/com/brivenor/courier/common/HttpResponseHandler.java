/*
 * Adapter passed with each request by HttpRequester.doRequest. Both overrides wrap the outcome in
 * a Message and post it to the requester's handler, so ResultHandler does all the parsing. The
 * overload without a Throwable forwards the status code and the body, decoded with the platform
 * default charset. The one with a Throwable always sends status 1 with a fixed network-error text.
 */
package com.brivenor.courier.common;

import android.os.Message;

import com.b.a.a.f;

import org.apache.http.Header;

class HttpResponseHandler extends f {
	final HttpRequester requester;

	HttpResponseHandler(HttpRequester requester) {
		super();
		this.requester = requester;
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody) {
		Message message = new Message();
		message.what = statusCode;
		message.obj = new String(responseBody);
		requester.handler.sendMessage(message);
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Message message = new Message();
		// Status 1 is not 200, so ResultHandler passes it straight to notifyFailure as the error
		// code.
		message.what = 1;
		message.obj = "网络不畅通";
		requester.handler.sendMessage(message);
	}
}
