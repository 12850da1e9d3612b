/*
 * Runs on the requester's handler thread and turns a posted reply into one listener call. It
 * closes the loading dialog and drops other queued messages. For status 200 it parses the JSON
 * envelope: errcode 0 passes on the "data" text, caching it and showing a toast for the listed
 * endpoints. errcode 1 on updateVersion passes the whole body as a success. Every other outcome
 * goes to notifyFailure, using the endpoint, listener and cache flag that doRequest stored.
 */
package com.brivenor.courier.common;

import android.os.Handler;
import android.os.Message;

import com.brivenor.courier.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ResultHandler extends Handler {
	final HttpRequester requester;

	ResultHandler(HttpRequester requester) {
		this.requester = requester;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (requester.progressDialog != null && requester.progressDialog.isShowing()) {
				requester.progressDialog.dismiss();
			}
			// Drops anything still queued on this requester's handler, so later messages already
			// waiting are not delivered.
			requester.handler.removeCallbacksAndMessages(null);
			if (requester.listener == null)
				return;
			int status = msg.what;
			String result = (String) msg.obj;
			if (status == 200) {
				try {
					JSONObject response = new JSONObject(result);
					int errcode = response.getInt("errcode");
					if (errcode == 0) {
						if (ApiActions.toastActions.contains(requester.currentAction.id)) {
							AppUtils.showShortToast(requester.context, response.getString("info"));
						}
						// Without a "data" key the whole body is passed on, so
						// {"errcode":0,"info":"ok"} reaches the listener unchanged.
						String data = response.has("data") ? response.getString("data") : result;
						if (requester.cacheable) {
							requester.cache.putCache(requester.signature, data);
						}
						requester.listener.onSuccess(requester.currentAction.id, data);
					} else if (errcode == 1 && requester.currentAction.id == ApiActions.updateVersion.id) {
						requester.listener.onSuccess(requester.currentAction.id, result);
					} else {
						requester.notifyFailure(errcode, response.getString("info"));
					}
				} catch (JSONException e) {
					// A 200 reply that is not valid JSON, or lacks "errcode" or "info", is
					// reported with code 200 and the raw body as the message.
					requester.notifyFailure(status, result);
				}
			} else {
				requester.notifyFailure(status, result);
			}
		} catch (Exception e) {}
	}
}
