// Stand-in for the WeChat SDK's api factory (com.tencent.mm.sdk.openapi.i, obfuscated WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class i {
	public static d a(final Context context, String appId, boolean checkSignature) {
		return new d() {
			@Override
			public boolean a() {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
				if (intent == null) {
					return false;
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
