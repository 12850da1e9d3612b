/*
 * Holds the QQ API object, activity and request bundle built by WxShareHelper.shareToQq. When run
 * on that method's new thread, it passes the activity and bundle to qqApi together with a fresh
 * QqShareListener.
 */
package com.brivenor.courier.wxapi;

import android.app.Activity;
import android.os.Bundle;

class QqShareTask implements Runnable {

	final com.tencent.connect.c.d qqApi;
	final Activity activity;
	final Bundle params;
	final WxShareHelper owner;

	QqShareTask(WxShareHelper owner, com.tencent.connect.c.d qqApi, Activity activity, Bundle bundle) {
		super();
		this.owner = owner;
		this.qqApi = qqApi;
		this.activity = activity;
		this.params = bundle;
	}

	@Override
	public void run() {
		qqApi.a(
				activity,
				params,
				new QqShareListener(this));
	}
}
