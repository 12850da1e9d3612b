package com.brivenor.courier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.Hasher;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.util.AppUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import javax.net.ssl.HttpsURLConnection;

import standin.StandInServer;

/** Test helpers: a fresh AppPrefs singleton, the stand-in server as the app's proxy, and waiting for answers. */
public class TestSupport {
	public static AppPrefs freshPrefs() throws Exception {
		Field field = AppPrefs.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		// AppUtils.isFastClick's last click time outlives a test: without this the first tap of a test may be dropped.
		Field lastClick = AppUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.set(null, -10000L);
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	public static StandInServer startServer() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(StandInServer.TLS.getSocketFactory());
		return server;
	}

	/** Logs the demo account in as LoginActivity does and saves the answer into the session. */
	public static void logIn(AppPrefs prefs) throws Exception {
		String md5Password = AppUtils.md5("123456");
		String data = call(ApiActions.login, "phone", "13800138000", "password", md5Password,
				"secretKey", Hasher.makeSecretKey("13800138000", md5Password));
		prefs.saveCredentials("13800138000", md5Password);
		prefs.saveUserInfo(data);
	}

	/** Sends one request (params as key, value, ...) through the app's HttpRequester; returns the answer's data or the refusal's info. */
	public static String call(ApiActions.ApiEndpoint endpoint, String... params) throws Exception {
		TreeMap map = new TreeMap();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		final String[] data = new String[1];
		new HttpRequester(RuntimeEnvironment.getApplication()).send(new HttpRequester.ResponseListener() {
			@Override
			public void onSuccess(int id, String response) {
				data[0] = response;
			}

			@Override
			public void onFailure(int id, int errcode, String info) {
				data[0] = info;
			}
		}, endpoint, map);
		await(() -> data[0] != null);
		return data[0];
	}

	/** Taps a view as a user does: after a pause (AppUtils.isFastClick drops taps within 800 ms), then lets its press animation end. */
	public static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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
