// Stand-in for the analytics SDK's stats agent: accepts the page, session and event calls.
package com.analytics.stats;

import android.content.Context;

public class StatsAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
