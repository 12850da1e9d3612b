/*
 * Shows a short toast on the given activity when a() is invoked; SinaShareActivity registers it
 * when the Weibo client is absent.
 */
package com.brivenor.courier.wxapi;

import android.widget.Toast;

class SinaShareListener implements com.sina.weibo.sdk.api.a.e {

	final SinaShareActivity activity;

	SinaShareListener(SinaShareActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void a() {
		Toast.makeText(activity, "Not Found sina!!!", Toast.LENGTH_SHORT)
				.show();
	}
}
