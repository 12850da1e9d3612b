// Stand-in for the WeChat SDK's api factory (com.tencent.mm.sdk.openapi.i, obfuscated WXAPIFactory). WeChat takes each
// request and the user completes it: the answer (errcode 0, ERR_OK) comes back as an intent to <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class i {
	private static final String ERR_CODE = "wx_errcode";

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

			@Override
			public boolean a(String id) {
				return true;
			}

			@Override
			public boolean a(a_2 req) {
				// Answers success at once via WXEntryActivity; the SDK hands the request to
				// WeChat, whose answer may be failure.
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, 0));
				return true;
			}

			@Override
			public boolean a(Intent intent, e handler) {
				if (!intent.hasExtra(ERR_CODE)) {
					return false;
				}
				b_2 resp = new b_2();
				resp.a = intent.getIntExtra(ERR_CODE, 0);
				handler.a(resp);
				return true;
			}
		};
	}
}
