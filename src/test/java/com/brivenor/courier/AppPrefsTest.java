package com.brivenor.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivenor.courier.common.model.KeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
	private AppPrefs prefs;
	private final List<KeyValue> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		prefs = TestSupport.freshPrefs();
		prefs.addObserver((o, arg) -> events.add((KeyValue) arg));
	}

	@Test
	public void loginAnswerIsSavedRestoredAndAnnounced() throws Exception {
		File avatar = File.createTempFile("avatar", ".png");
		prefs.saveCredentials("13800000000", "pw");
		prefs.saveUserInfo("{cookie:'c1',headImgUrl:'" + avatar.getPath() + "',isNeedCompleteSchoolAndApartment:1,mode:0,"
				+ "userName:' Ann ',school:'北校',apartment:'3栋',roomNum:'301',phone:'13800000000',cornetCellphone:'661'}");
		assertTrue(events.get(0).isKey("cookie"));
		assertEquals("c1", events.get(0).getValue());
		assertTrue(events.get(1).isKey("head_imgurl"));
		AppPrefs restored = TestSupport.freshPrefs();
		assertEquals("c1", restored.getCookie());
		assertEquals("Ann", restored.getNickName());
		assertEquals("3栋", restored.getApartment());
		assertEquals("661", restored.getCornetCellphone());
		assertEquals(1, restored.getNeedCompleteSchoolAndApartment());
		assertEquals(avatar.getPath(), restored.getImgUrl());
		assertFalse(restored.isAutoLogin());
		restored.resetSession();
		assertEquals("", TestSupport.freshPrefs().getCookie());
		assertEquals("13800000000", restored.getUserId());
	}
}
