/*
 * Checks the request path from both ends against the test server: calls on prefs report back as
 * KeyValue events to an observer, and direct HttpRequester calls report to one shared listener
 * that writes each outcome into answers as a string. Each test starts a request, polls with await
 * until events or answers fill, then compares. Stopping the server covers both the network-failure
 * path and answering from the cache.
 */
package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.model.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpPathTest extends StandInTest {
	private Application app;
	/**
	 * Every KeyValue that prefs notifies, in arrival order; tests read entries by position, so the
	 * order of notifications matters.
	 */
	private final List<KeyValue> events = new ArrayList<>();
	private final List<String> answers = new ArrayList<>();
	/**
	 * Flattens both outcomes into one string so a single assertEquals can check them: a success
	 * for id 3 becomes "3:<body>", a failure with code 4 becomes "3:4:<info>".
	 */
	private final HttpRequester.ResponseListener listener = new HttpRequester.ResponseListener() {
		@Override
		public void onSuccess(int id, String response) {
			answers.add(id + ":" + response);
		}

		@Override
		public void onFailure(int id, int errcode, String info) {
			answers.add(id + ":" + errcode + ":" + info);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The cast assumes prefs only notifies with KeyValue arguments; any other argument type
		// would throw inside the observer.
		prefs.addObserver((o, arg) -> events.add((KeyValue) arg));
	}

	@Test
	public void signedRequestReachesTheServerAndItsDataComesBack() throws Exception {
		prefs.requestServiceInfo();
		await(() -> !events.isEmpty());
		assertTrue(events.get(0).isKey("serviceInfo"));
		assertTrue(prefs.getServiceTel().matches("[0-9-]+"));
	}

	@Test
	public void expiredCookieClearsTheSessionAndAsksForLogin() throws Exception {
		prefs.setCookie("stale");
		prefs.requestUserCredits();
		// A stale cookie yields three events, and the third is the login request; the cookie is
		// then emptied.
		await(() -> events.size() >= 3);
		assertEquals("", prefs.getCookie());
		assertTrue(events.get(2).isKey("goto_login"));
		assertEquals(0, events.get(2).getValue());
	}

	@Test
	public void serverErrorInfoReachesOnFailure() throws Exception {
		// The raw TreeMap is the type send takes here, and it keeps the parameters in key order.
		TreeMap params = new TreeMap();
		params.put("phone", "13800138000");
		params.put("password", AppUtils.md5("wrong"));
		new HttpRequester(app).send(listener, ApiActions.login, params);
		await(() -> !answers.isEmpty());
		assertEquals(ApiActions.login.id + ":4:密码错误", answers.get(0));
	}

	@Test
	public void unreachableServerIsANetworkFailure() throws Exception {
		server.stop();
		new HttpRequester(app).send(listener, ApiActions.queryServiceInfo);
		await(() -> !answers.isEmpty());
		assertEquals(ApiActions.queryServiceInfo.id + ":1:网络不畅通", answers.get(0));
	}

	@Test
	public void cacheableEndpointIsAnsweredFromTheCacheTheSecondTime() throws Exception {
		new HttpRequester(app).send(listener, ApiActions.getAddressNew);
		await(() -> answers.size() == 1);
		// Cuts off the "id:" prefix at the first colon; the rest must parse as a non-empty JSON
		// object.
		assertTrue(new JSONObject(answers.get(0).substring(answers.get(0).indexOf(':') + 1)).length() > 0);
		server.stop();
		new HttpRequester(app).send(listener, ApiActions.getAddressNew);
		// There is no await here, so the cached answer must arrive before send returns, and it
		// must match the first answer even though the server is down.
		assertEquals(answers.get(0), answers.get(1));
	}

	@Test
	public void imageDownloadsHandBackEachItsOwnFile() throws Exception {
		String url = "http://img.service.example/dl_test.png";
		// Each listener captures its own URL, so every answer records which download produced
		// which local path.
		for (String each : new String[] {url, "http://img.service.example/dl_x.png"}) {
			ImageDownloader.getInstance(app).download(new ImageDownloader.DownloadListener() {
				@Override
				public void onDownLoadSuccess(int id, String localPath) {
					answers.add(each + " " + localPath);
				}

				@Override
				public void onDownLoadFail(int id, String msg) {
					answers.add("fail");
				}
			}, 9, each);
		}
		await(() -> answers.size() == 2);
		// Sorting makes completion order irrelevant: "dl_test" sorts before "dl_x" because 't'
		// precedes 'x', so index 0 is the first URL.
		java.util.Collections.sort(answers);
		assertTrue(answers.get(0).endsWith(AppUtils.md5(url)));
		// Drops the URL and the following space, leaving only the local path.
		answers.set(0, answers.get(0).substring(url.length() + 1));
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			in.transferTo(served);
		}
		// The stored file must match, byte for byte, a fresh fetch of the same URL.
		assertArrayEquals(served.toByteArray(), Files.readAllBytes(Paths.get(answers.get(0))));
	}
}
