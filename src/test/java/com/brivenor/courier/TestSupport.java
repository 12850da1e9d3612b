package com.brivenor.courier;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test helpers: AppPrefs is a process-wide singleton, so each test starts from a new one. */
public class TestSupport {
	public static AppPrefs freshPrefs() throws Exception {
		Field field = AppPrefs.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}
}
