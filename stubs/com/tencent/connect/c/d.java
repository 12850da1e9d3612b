// Stand-in for the Tencent open SDK's QQ share (com.tencent.connect.c.d, obfuscated QQShare): QQ takes the page and the
// user sends it, so the listener gets onComplete on the main thread.
package com.tencent.connect.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.b_2;

import org.json.JSONObject;

public class d {
	public d(Context context, String token) {
	}

	public void a(Activity activity, Bundle params, final b_2 listener) {
		// Completes at once; the SDK opens QQ first.
		activity.runOnUiThread(() -> listener.onComplete(new JSONObject()));
	}
}
