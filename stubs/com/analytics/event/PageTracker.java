// Stand-in for the analytics SDK's event tracker: accepts the events.
package com.analytics.event;

import android.content.Context;

import java.util.HashMap;

public class PageTracker {
	public static void trackEvent(Context context, String eventId) {
	}

	public static void trackEvent(Context context, String eventId, HashMap params, int value) {
	}
}
