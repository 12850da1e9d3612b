// Stand-in for the obfuscated analytics SDK's agent (com.e.a): accepts the page and session calls.
package com.e.a;

import android.content.Context;

public class b_2 {
	public static void a(boolean enabled) {
	}

	public static void b(boolean enabled) {
	}

	public static void a(String page) {
	}

	public static void b(String page) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
