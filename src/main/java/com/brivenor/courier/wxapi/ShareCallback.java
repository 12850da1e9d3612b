/*
 * Receives the result of one share request: success, an error text or cancellation.
 */
package com.brivenor.courier.wxapi;

public interface ShareCallback {
	void onSuccess();

	void onError(String errorString);

	void onCancel();
}
