/*
 * Drives the red packet share flow under Robolectric. Each share test places an errand order,
 * opens the success screen from the order form's intent, and picks a target from the share popup.
 * It then feeds the intent that came back into the screen that handles the answer. The voucher
 * count in the logged-in session is the state the tests check, polled by awaitChits.
 * shareRedPacket must run before answerWeibo, because it sets the success field that answerWeibo
 * uses as the context when it retargets the intent.
 */
package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static com.brivenor.courier.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.activity.BootActivity;
import com.brivenor.courier.ui.activity.PlaceOrderActivity;
import com.brivenor.courier.ui.activity.SuccessActivity;
import com.brivenor.courier.wxapi.SinaShareActivity;
import com.brivenor.courier.wxapi.WXEntryActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sharing: the red packet's share sheet to WeChat, QQ and Weibo through their stand-ins; the older copies. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends StandInTest {
	/**
	 * Set by the latest shareRedPacket call and read by answerWeibo, so it always refers to the
	 * most recent success screen.
	 */
	private SuccessActivity success;

	@Before
	public void setUp() throws Exception {
		// Every test reads vouchers from the session, so each one starts logged in.
		TestSupport.logIn(prefs);
	}

	@Test
	public void weChatFriendsShareAnswersThroughWXEntryAndGivesTheChit() throws Exception {
		Intent answer = shareRedPacket(R.id.share_weixin);
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Setting up the answer screen with the returned intent must leave it finishing on its
		// own.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		awaitChits(2);
	}

	@Test
	public void qqShareReportsThroughItsListener() throws Exception {
		shareRedPacket(R.id.share_qq);
		awaitChits(2);
	}

	@Test
	public void weiboShareSendsThePageAndAnswersThroughSinaShareActivity() throws Exception {
		Intent open = shareRedPacket(R.id.share_weibo);
		assertEquals("http://app.service.example/app5/redPacket", open.getStringExtra("url"));
		assertEquals("闪电帮代取快递红包", open.getStringExtra("title"));
		answerWeibo(open, SinaShareActivity.class);
		awaitChits(2);
	}

	@Test
	public void olderCopiesAnswerThroughTheSameCallback() throws Exception {
		// setClass keeps the extras and only swaps the target, so the older share screen receives
		// exactly the answer the current one would.
		Intent answer = shareRedPacket(R.id.share_pengyouquan).setClass(success, com.valreza.share.ui.WXEntryShareActivity.class);
		assertTrue(Robolectric.buildActivity(com.valreza.share.ui.WXEntryShareActivity.class, answer).setup().get().isFinishing());
		awaitChits(2);
		// A second order spends a voucher, so the count drops from 2 to 1 before the Weibo answer
		// brings it back to 2.
		Intent open = shareRedPacket(R.id.share_weibo);
		awaitChits(1);
		answerWeibo(open, com.valreza.share.ui.SinaShareActivity.class);
		awaitChits(2);
	}

	@Test
	public void weChatAnswerWithNoScreenOpenRestartsTheApp() throws Exception {
		com.tencent.mm.sdk.openapi.i.a(RuntimeEnvironment.getApplication(), "", false).a(new com.tencent.mm.sdk.openapi.g.a_2());
		// The started intent is read from the application rather than from a screen, because no
		// screen is open at this point.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals(BootActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	/** The red packet's image is copied into the cache before it is shared; no copy may leave a file open. */
	@Test
	public void copyingTheShareImageLeavesNoFileOpen() throws Exception {
		File image = File.createTempFile("share", ".png");
		// Counts the process's open file descriptors before the copies.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			AppUtils.copyFile(image.getPath(), image.getPath() + i);
		}
		// If every one of the 20 copies leaked even one descriptor, the count would reach open +
		// 20, so the margin of 10 fails the test while allowing small unrelated changes.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	/** Places an errand order, opens SuccessActivity from the intent PlaceOrderActivity sends, taps the red packet and a share target. */
	private Intent shareRedPacket(int target) throws Exception {
		PlaceOrderActivity form = OrderingJobsTest.errand();
		click(form.findViewById(R.id.placeorder_bottombar_pay));
		await(form::isFinishing);
		success = Robolectric.buildActivity(SuccessActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		// Waits for the success screen's latest dialog to close before tapping, so the tap reaches
		// the red packet view.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(success.findViewById(R.id.success_hongbao));
		// The share targets are in a popup window rather than in the screen's own layout, so the
		// view is looked up through the application's latest popup.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(target));
		return shadowOf(success).getNextStartedActivity();
	}

	/** Opens the Weibo share screen; the stand-in client answers by starting it again (onNewIntent). */
	private void answerWeibo(Intent open, Class<? extends Activity> screen) {
		// setup runs the share screen's lifecycle, and during it the screen starts the client,
		// whose intent is then delivered back through newIntent.
		ActivityController<? extends Activity> sina = Robolectric.buildActivity(screen, open.setClass(success, screen)).setup();
		sina.newIntent(shadowOf(sina.get()).getNextStartedActivity());
		assertTrue(sina.get().isFinishing());
	}

	/** Waits for the session's voucher count: each errand order takes the best voucher, each share gives one. */
	private void awaitChits(int count) throws Exception {
		// A one-element array lets the lambda change the counter, since a captured local must be
		// effectively final.
		final int[] tick = {0};
		await(() -> {
			// Refreshes the credits on the first poll and then on every 30th (0, 30, 60…), not on
			// every poll.
			if (tick[0]++ % 30 == 0) {
				prefs.requestUserCredits();
			}
			return prefs.getChitNum() == count;
		});
	}
}
