package com.brivenor.courier;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Test helpers: a fresh AppPrefs singleton, the stand-in server as the app's proxy, and waiting for answers. */
public class TestSupport {
	public static AppPrefs freshPrefs() throws Exception {
		Field field = AppPrefs.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	public static StandInServer startServer() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Runs the main looper until the condition holds (answers arrive from worker threads). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer in time");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
