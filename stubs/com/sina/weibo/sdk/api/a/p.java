// Stand-in for the Weibo SDK's factory (com.sina.weibo.sdk.api.a.p, obfuscated WeiboShareSDK). The client counts as
// installed (api level 10351); it takes each request and the user sends it, so it answers errCode 0 by starting the
// requesting activity again (delivered to its onNewIntent).
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.Intent;

public class p {
	private static final String ERR_CODE = "weibo_errcode";

	public static g a(final Context context, String appKey) {
		return new g() {
			@Override
			public boolean a() {
				return true;
			}

			@Override
			public boolean b() {
				return true;
			}

			@Override
			public int c() {
				return 10351;
			}

			@Override
			public void a(e listener) {
				listener.a();
			}

			@Override
			public boolean a(Intent intent, f.a_2 handler) {
				if (!intent.hasExtra(ERR_CODE)) {
					return false;
				}
				d response = new d();
				response.b = intent.getIntExtra(ERR_CODE, 0);
				handler.a(response);
				return true;
			}

			@Override
			public boolean a(c request) {
				// Answers success at once by restarting the caller's activity; the SDK passes
				// requests to the Weibo client.
				context.startActivity(new Intent(context, context.getClass()).putExtra(ERR_CODE, 0));
				return true;
			}
		};
	}
}
