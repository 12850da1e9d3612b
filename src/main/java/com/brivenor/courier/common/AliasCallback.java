/*
 * Receives JPush's result after MyApplication.onLogin sets the push alias, and only reports it
 * through AppUtils.reportEvent: code 0 as success, 6002 as a timeout and any other code as a
 * failure. Nothing is retried here.
 */
package com.brivenor.courier.common;

import cn.jpush.android.api.TagAliasCallback;

import com.brivenor.courier.common.util.AppUtils;

import java.util.Set;

class AliasCallback implements TagAliasCallback {
	final MyApplication app;

	AliasCallback(MyApplication app) {
		this.app = app;
	}

	@Override
	public void gotResult(int code, String alias, Set tags) {
		switch (code) {
		case 0:
			AppUtils.reportEvent("", "Set alias success");
			break;
		case 6002:
			AppUtils.reportEvent("", "Failed to set alias due to timeout. Try again after 60s.");
			break;
		default:
			AppUtils.reportEvent("", "Failed with errorCode = " + code);
			break;
		}
	}
}
