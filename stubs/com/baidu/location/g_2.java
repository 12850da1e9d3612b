// Stand-in for the Baidu location SDK's client (obfuscated LocationClient): on start it reports one fix taken from
// the JVM system properties baidu.location.street/province/city/district to the listener, on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g_2 {
	private final Handler main = new Handler(Looper.getMainLooper());
	private c_2 listener;

	public g_2(Context context) {
	}

	public void b(c_2 listener) {
		this.listener = listener;
	}

	public void a(i option) {
	}

	public void b() {
		BDLocation fix = new BDLocation(System.getProperty("baidu.location.street"), System.getProperty("baidu.location.province"),
				System.getProperty("baidu.location.city"), System.getProperty("baidu.location.district"));
		main.post(() -> {
			if (listener != null) {
				listener.a(fix);
			}
		});
	}

	public void c() {
		listener = null;
	}
}
