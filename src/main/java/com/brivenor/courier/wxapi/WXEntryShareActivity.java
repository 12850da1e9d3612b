/*
 * Receives WeChat reply intents and passes the share result to WxShareHelper.callback before
 * finishing.
 */
package com.brivenor.courier.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.i;
import com.brivenor.courier.common.MyApplication;

public class WXEntryShareActivity extends Activity 
	implements com.tencent.mm.sdk.openapi.e {

	private com.tencent.mm.sdk.openapi.d wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When MyApplication counts no activities, the app's launch intent is started with
		// CLEAR_TOP instead of handling the reply, and wxApi stays null.
		if (((MyApplication) getApplication()).getActivityCount() == 0) {
			Intent intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else {
			// Reads the static WxShareHelper.appId, so a WxShareHelper must already have been
			// constructed in this process.
			wxApi = i.a(this, WxShareHelper.appId, false);
			wxApi.a(getIntent(), this);
		}
	}

	@Override
	public void a(com.tencent.mm.sdk.openapi.a_2 req) {

	}

	@Override
	public void a(com.tencent.mm.sdk.openapi.b_2 resp) {
		// 0 is success, -2 cancel and -4 an error carrying text b; other codes report nothing, but
		// the activity still finishes.
		switch (resp.a) {
		case 0:
			WxShareHelper.callback.onSuccess();
			break;
		case -2:
			WxShareHelper.callback.onCancel();
			break;
		case -4:
			WxShareHelper.callback.onError(resp.b);
			break;
		}
		finish();
	}
}
