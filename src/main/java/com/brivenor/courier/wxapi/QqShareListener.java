/*
 * Relays each outcome reported to it (cancel, completion or error) to the static
 * WxShareHelper.callback, ignoring the completion response object.
 */
package com.brivenor.courier.wxapi;

class QqShareListener implements com.tencent.tauth.b_2 {
	final QqShareTask task;

	QqShareListener(QqShareTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onCancel() {
		WxShareHelper.callback.onCancel();
	}

	@Override
	public void onComplete(Object response) {
		WxShareHelper.callback.onSuccess();
	}

	@Override
	public void onError(com.tencent.tauth.d error) {
		// The error is reported as its toString text.
		WxShareHelper.callback.onError(error.toString());
	}
}
