package com.brivenor.courier;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/** Base of the tests that talk to the stand-in server: it runs for each test, with a fresh session. */
public abstract class StandInTest {
	protected StandInServer server;
	protected AppPrefs prefs;

	@Before
	public void startStandIn() throws Exception {
		server = TestSupport.startServer();
		prefs = TestSupport.freshPrefs();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** The stand-in's live data, for a case the seed lacks. */
	protected JSONObject seed() throws Exception {
		Field seed = StandInServer.class.getDeclaredField("seed");
		seed.setAccessible(true);
		return (JSONObject) seed.get(server);
	}
}
