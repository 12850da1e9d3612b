/*
 * Exercises the user centre, profile and avatar editing, image cropping, photo album, wallet,
 * top-up, sign-in, notices, settings, web pages, about page, sharing and update download screens
 * under Robolectric. Tests build each screen from intents that earlier screens started, answer
 * picker and crop screens through receiveResult, and check toasts, dialogs, popups, prefs and
 * files. The inherited server is reached through the https.proxyPort system property. Some tests
 * point that property at a dead or silent port to force failures, then restore it. The static paid
 * flag of PaymentStandIn is shared between tests, so tearDown clears it.
 */
package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static com.brivenor.courier.TestSupport.click;
import static com.brivenor.courier.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivenor.courier.common.model.Remark;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.ui.activity.AboutActivity;
import com.brivenor.courier.ui.activity.AlbumShowActivity;
import com.brivenor.courier.ui.activity.MyCoinsActivity;
import com.brivenor.courier.ui.activity.NoticesListActivity;
import com.brivenor.courier.ui.activity.PhotoAlbumActivity;
import com.brivenor.courier.ui.activity.ScreenshotsActivity;
import com.brivenor.courier.ui.activity.SettingActivity;
import com.brivenor.courier.ui.activity.SignInActivity;
import com.brivenor.courier.ui.activity.TopUpActivity;
import com.brivenor.courier.ui.activity.UserCenterActivity;
import com.brivenor.courier.ui.activity.UserInfoActivity;
import com.brivenor.courier.ui.activity.WebViewActivity;
import com.brivenor.courier.ui.confusion.CouponsActivity;
import com.brivenor.courier.ui.confusion.RecommendedActivity;
import com.brivenor.courier.ui.dialog.SharePopup;
import com.brivenor.courier.ui.dialog.UpdateDialog;
import com.brivenor.courier.ui.service.VersionUpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.PaymentStandIn;

/** Profile, coins, sign-in, notices and pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends StandInTest {
	/**
	 * Every test starts logged in with 2000 credits, shown in yuan as 20.0, so 100 credits make
	 * one yuan.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.logIn(prefs);
		prefs.requestUserCredits();
		await(() -> prefs.getCredits() == 2000);
	}

	/**
	 * The paid flag is static, so a test that sets it would otherwise leave later tests paying
	 * successfully.
	 */
	@After
	public void tearDown() {
		PaymentStandIn.setPaid(false);
	}

	/**
	 * NATIVE graphics are needed so the avatar bitmap holds real pixels. The rows are clicked in
	 * order, and each must start its matching screen. The coupons row also passes intentData 1,
	 * and the part-time row opens a page with the session cookie.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void userCentreShowsSessionAndOpensItsPages() throws Exception {
		prefs.getPrefs().edit().putString("activity", "充值满50元送5元代金券").commit();
		// The avatar is downloaded to the file path kept in prefs, so the screen is built only
		// after that file exists.
		await(() -> new File(prefs.getImgUrl()).exists());
		UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		Bitmap avatar = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.usercenter_icon)).getDrawable()).getBitmap();
		// Alpha 255 at the centre pixel shows that an image was actually drawn into the avatar
		// view.
		assertEquals(255, Color.alpha(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2)));
		assertEquals("小明", text(activity, R.id.usercenter_name));
		assertEquals("13800138000", text(activity, R.id.usercenter_cellphone));
		assertTrue(text(activity, R.id.usercenter_credits).startsWith("20.0元"));
		assertTrue(text(activity, R.id.usercenter_casenums).startsWith("2个"));
		assertTrue(text(activity, R.id.usercenter_notice).endsWith("充值满50元送5元代金券"));
		int[] rows = {R.id.usercenter_head, R.id.usercenter_credits, R.id.usercenter_casenums, R.id.usercenter_setting, R.id.usercenter_recommended};
		Class[] screens = {UserInfoActivity.class, MyCoinsActivity.class, CouponsActivity.class, SettingActivity.class, RecommendedActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(activity, rows[i]);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Index 2 is the coupons row, the only one that must carry the intentData value 1.
			if (i == 2) {
				assertEquals(1, next.getIntExtra("intentData", 0));
			}
		}
		click(activity, R.id.usercenter_parttime);
		// This page is started through the application context, so the application's queue is read
		// rather than the activity's.
		assertEquals("https://app.service.example/app5/becomeSber?cookie=" + prefs.getCookie(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	/**
	 * Walks the whole avatar flow: popup, album, crop screen, upload, and the refreshed image in
	 * the already open user centre. It then saves the profile, and finally checks that a fresh
	 * login downloads the uploaded avatar bytes again.
	 */
	@Test
	public void profileEditsAndAvatarFromAlbumIsCroppedUploadedAndShown() throws Exception {
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// albumPhoto only adds a media row, so a real 400 x 300 PNG is written at the row's DATA
		// path for the album and crop screens to decode.
		Uri uri = albumPhoto();
		Cursor row = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		File photo = new File(row.getString(0));
		photo.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(activity, R.id.userinfo_headlayout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.getimg_album).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		RecyclerView grid = album.findViewById(R.id.recyclerview);
		await(() -> grid.getAdapter().getItemCount() == 1);
		row(grid, 0).performClick();
		// The album's result is fed back to the profile screen, which starts the crop screen with
		// the photo's file path under path.
		shadowOf(activity).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(photo.getPath(), crop.getStringExtra("path"));
		ScreenshotsActivity screenshots = Robolectric.buildActivity(ScreenshotsActivity.class, crop).setup().get();
		// The crop screen shows a dialog while it loads the image, and the crop can be confirmed
		// only after that dialog closes.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(screenshots, R.id.topbar_menu);
		assertEquals(Activity.RESULT_OK, shadowOf(screenshots).getResultCode());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(screenshots).getResultIntent());
		// The upload runs off the main thread, and its success toast marks when the new avatar URL
		// is in place.
		await(() -> "修改头像成功！".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap shown = ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.usercenter_icon)).getDrawable()).getBitmap();
		// The app's cache may be emptied under memory pressure, so the new avatar is drawn again to compare.
		ImageView drawn = new ImageView(centre);
		ImageUtils.loadCircleImage(prefs.getImgUrl(), drawn);
		assertTrue(shown.sameAs(((BitmapDrawable) drawn.getDrawable()).getBitmap()));
		EditText name = activity.findViewById(R.id.userinfo_name), room = activity.findViewById(R.id.userinfo_roomnum);
		name.setText("小明同学");
		// An empty room number is refused with a toast before anything is sent.
		room.setText("");
		click(activity, R.id.topbar_menu);
		assertEquals("房号不能为空", ShadowToast.getTextOfLatestToast());
		room.setText("305");
		click(activity, R.id.topbar_menu);
		await(activity::isFinishing);
		assertEquals("小明同学", prefs.getNickName());
		// The room number comes back only with a refreshed session, so the test logs in again
		// before reading it.
		TestSupport.logIn(prefs);
		assertEquals("305", prefs.getRoomNum());
		String url = prefs.getImgUrl();
		assertTrue(url.startsWith("http://cdn.example/avatar/13800138000_"));
		// A fresh login without the local copy downloads the avatar: the bytes uploaded come back.
		File copy = new File(prefs.getCacheDir(), AppUtils.md5(url));
		byte[] uploaded = Files.readAllBytes(copy.toPath());
		// Pending main-looper work is run first, so nothing still writing the copy runs after it
		// is deleted.
		idle();
		copy.delete();
		TestSupport.logIn(prefs);
		// After the download, imgUrl points at the local copy's path, so both conditions hold only
		// once the bytes are on disk.
		await(() -> copy.getPath().equals(prefs.getImgUrl()) && copy.exists());
		assertArrayEquals(uploaded, Files.readAllBytes(copy.toPath()));
	}

	/**
	 * A 300 x 400 all-red image is zoomed, dragged and pinched back, then cropped. The pixel 10 px
	 * in from the left edge of the crop must still be red, with red above 200 and green below 60,
	 * so the crop never reaches past the image edge. The hex colour is the failure message.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropAfterZoomDragAndZoomOutStaysInsideImage() throws Exception {
		File photo = new File(prefs.getCacheDir(), "tall.png");
		Bitmap red = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(photo)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ScreenshotsActivity activity = Robolectric.buildActivity(ScreenshotsActivity.class, new Intent().putExtra("path", photo.getPath())).setup().get();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		View crop = activity.findViewById(R.id.cropImg);
		// Robolectric draws no frames; this is the frame that shows the image before the fingers land.
		crop.draw(new Canvas(Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888)));
		// All touches happen on the view's vertical middle, so only horizontal movement changes
		// the image.
		int y = crop.getHeight() / 2;
		// Two fingers spread to zoom in, one finger drags the image 140 px right, two fingers pinch back.
		touch(crop, MotionEvent.ACTION_DOWN, 100, y);
		// ACTION_POINTER_DOWN with index 1 shifted into the pointer-index bits marks the second
		// finger landing. Here the span doubles from 100 px (100 to 200) to 200 px (50 to 250).
		touch(crop, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, y, 200, y);
		touch(crop, MotionEvent.ACTION_MOVE, 50, y, 250, y);
		touch(crop, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, y, 250, y);
		// With one finger left, the drag goes from x 50 to 190, moving the image 140 px right.
		touch(crop, MotionEvent.ACTION_MOVE, 50, y);
		touch(crop, MotionEvent.ACTION_MOVE, 190, y);
		touch(crop, MotionEvent.ACTION_UP, 190, y);
		touch(crop, MotionEvent.ACTION_DOWN, 50, y);
		// The pinch back shrinks the span from 200 px to 100 px, halving the zoom after the drag
		// has shifted the image.
		touch(crop, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, y, 250, y);
		touch(crop, MotionEvent.ACTION_MOVE, 100, y, 200, y);
		touch(crop, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, y, 200, y);
		touch(crop, MotionEvent.ACTION_UP, 100, y);
		click(activity, R.id.topbar_menu);
		Bitmap cropped = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("cropImagePath"));
		int left = cropped.getPixel(10, cropped.getHeight() / 2);
		assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.green(left) < 60);
	}

	/**
	 * Turns x,y pairs into one MotionEvent with a pointer per pair and pointer ids 0, 1 and so on.
	 * For example, touch(v, ACTION_MOVE, 50, y, 250, y) gives pointer 0 at x 50 and pointer 1 at x
	 * 250. Times, meta state, buttons, device, edge flags, source and flags are 0, and both
	 * precisions are 1.
	 */
	private static void touch(View view, int action, float... xy) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * The album loads its photos asynchronously. After recreate, the new activity must fill its
	 * list again rather than stay empty.
	 */
	@Test
	public void albumListsItsPhotosAgainAfterARotation() throws Exception {
		albumPhoto();
		ActivityController<PhotoAlbumActivity> album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
		await(() -> ((RecyclerView) album.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 1);
		album.recreate();
		await(() -> ((RecyclerView) album.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 1);
	}

	@Test
	public void avatarFromCameraGoesToCrop() throws Exception {
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(activity, R.id.userinfo_headlayout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.getimg_makephoto).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data intent, so the crop path must come from the EXTRA_OUTPUT URI
		// the profile screen put on the camera request.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScreenshotsActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), crop.getStringExtra("path"));
	}

	/**
	 * The first page gives 11 rows. Laying out to row 10 with the proxy port set to 1 makes the
	 * request it triggers fail with a toast. Once the port is restored, onItemAction(1, 9, null,
	 * null) loads again and adds a twelfth row: a top-up of +10.0.
	 */
	@Test
	public void walletShowsBalanceAndBillsPageByPageAndOpensTopUp() throws Exception {
		MyCoinsActivity activity = Robolectric.buildActivity(MyCoinsActivity.class).setup().get();
		assertEquals("20.0", text(activity, R.id.mycoins_show));
		RecyclerView list = activity.findViewById(R.id.recyclerview);
		// The balance shows 20.0 for 2000 credits, at 100 credits per yuan.
		await(() -> list.getAdapter().getItemCount() == 11);
		System.setProperty("https.proxyPort", "1");
		row(list, 10);
		await(() -> ShadowToast.getLatestToast() != null);
		System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
		activity.onItemAction(1, 9, null, null);
		await(() -> list.getAdapter().getItemCount() == 12);
		View oldest = row(list, 11);
		assertEquals("充值", text(oldest, R.id.paydetail_type));
		assertEquals("+10.0", text(oldest, R.id.paydetail_goldNum));
		click(activity, R.id.mycoins_topup);
		assertEquals(TopUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A custom amount of 5 is refused with a toast. For 20 the dialog offers 2000 coins. Paying
	 * while the paid flag is false shows a toast and leaves credits at 2000. With the flag true,
	 * paying finishes the screen and credits reach 2000 + 2000 = 4000.
	 */
	@Test
	public void topUpChecksCustomAmountAndStaysUnpaidUntilPaymentGoesThrough() throws Exception {
		TopUpActivity activity = Robolectric.buildActivity(TopUpActivity.class).setup().get();
		// The promotion text comes from the server, so the test waits for it before using the
		// form.
		await(() -> text(activity, R.id.topup_activityshow).equals("充值满50元送5元代金券"));
		click(activity, R.id.topup_other);
		EditText input = activity.findViewById(R.id.topup_input);
		input.setText("5");
		click(activity, R.id.topup_now);
		assertEquals("充值金额不能少于5元", ShadowToast.getTextOfLatestToast());
		input.setText("20");
		click(activity, R.id.topup_now);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("消费20元兑换2000金币", ((TextView) dialog.findViewById(R.id.recharge_desc)).getText().toString());
		dialog.findViewById(R.id.recharge_pay).performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(2000, prefs.getCredits());
		assertFalse(activity.isFinishing());
		PaymentStandIn.setPaid(true);
		click(activity, R.id.topup_now);
		ShadowDialog.getLatestDialog().findViewById(R.id.recharge_pay).performClick();
		await(activity::isFinishing);
		assertEquals(4000, prefs.getCredits());
	}

	/**
	 * Signing in once adds 0.1 yuan, which is 10 credits, so 2000 becomes 2010. A second sign-in
	 * the same day only gets a toast. The rules open in a popup, and the four-item grid opens a
	 * web page for item 1 and a toast for item 3.
	 */
	@Test
	public void signInOnceADayShowsRulesAndOpensDiscovery() throws Exception {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		RecyclerView grid = activity.findViewById(R.id.recyclerview);
		await(() -> text(activity, R.id.signin_signbtn).equals("签到+0.1"));
		assertEquals("余额(元)：20.0", text(activity, R.id.sign_allcoins));
		click(activity, R.id.signin_signbtn);
		await(() -> text(activity, R.id.signin_signbtn).equals("已签到"));
		assertEquals("签到成功,获得0.1元", ShadowToast.getTextOfLatestToast());
		assertEquals("您已连续签到1天", text(activity, R.id.signin_has_signdays));
		assertEquals(2010, prefs.getCredits());
		click(activity, R.id.signin_signbtn);
		await(() -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
		click(activity, R.id.sign_rules);
		View rule = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("每天签到可领取金币，连续签到金币逐日增加，最多7天", text(rule, R.id.signrule_text));
		await(() -> grid.getAdapter().getItemCount() == 4);
		row(grid, 1).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("兼职小达", page.getStringExtra("title"));
		assertEquals("http://app.service.example/app5/becomeSber", page.getStringExtra("loadurl"));
		// The first grid click's queued work is run before the next click, so the toast checked
		// last is the one from item 3.
		idle();
		row(grid, 3).performClick();
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The first page holds 10 notices. Page 2 is requested while the server is silent, fails with
	 * a toast, and is requested again on the next return to the top. It then adds one notice, the
	 * oldest, at position 0, which opens a WebViewActivity for notice id 4.
	 */
	@Test
	public void noticesLoadOlderOnScrollToTopAndOpenANoticePage() throws Exception {
		NoticesListActivity activity = Robolectric.buildActivity(NoticesListActivity.class).setup().get();
		RecyclerView list = activity.findViewById(R.id.recyclerview);
		await(() -> list.getAdapter().getItemCount() == 10);
		idle();
		// Back at the top while page 2 gets no answer, which then fails: page 2 is asked again.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
			// Scrolling to the top, bottom, top and bottom again, with idle between, gives the
			// list several chances to ask for page 2 while it gets no answer.
			for (int position : new int[] {0, 9, 0, 9}) {
				list.smoothScrollToPosition(position);
				idle();
			}
		}
		System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
		await(() -> ShadowToast.getLatestToast() != null);
		list.smoothScrollToPosition(0);
		// Page 2 adds exactly one notice, so the count goes from 10 to 11.
		await(() -> list.getAdapter().getItemCount() == 11);
		View oldest = row(list, 0);
		assertEquals("寒假服务暂停通知", text(oldest, R.id.item_title));
		oldest.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.service.example/app5/notice?id=4", page.getStringExtra("loadurl"));
	}

	/**
	 * Settings rows open pages carrying the session cookie, the about screen, and a
	 * customer-service popup whose phone number arrives from the server. The feedback page's back
	 * button goes back once through the WebView history and then finishes. An HTML-code page loads
	 * its markup directly and closes when pop_view is clicked.
	 */
	@Test
	public void settingOpensPagesAndServicePopupAndWebViewWalksBackThenCloses() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.setting_common_problems);
		assertEquals("https://app.service.example/app5/question?cookie=" + prefs.getCookie(), shadowOf(setting).getNextStartedActivity().getStringExtra("loadurl"));
		click(setting, R.id.setting_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		click(setting, R.id.setting_customer_service);
		View service = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		await(() -> text(service, R.id.dialog_comphone).equals("020-88886666"));
		click(setting, R.id.setting_feedback);
		Intent feedback = shadowOf(setting).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, feedback).setup().get();
		assertEquals("反馈与建议", text(web, R.id.topbar_name));
		WebView view = web.findViewById(R.id.webview);
		assertEquals("https://app.service.example/app5/feedback?cookie=" + prefs.getCookie(), shadowOf(view).getLastLoadedUrl());
		// Two history entries let back go back exactly once: the first click calls goBack, and the
		// second finds no earlier page and finishes the screen.
		shadowOf(view).pushEntryToHistory(feedback.getStringExtra("loadurl"));
		shadowOf(view).pushEntryToHistory("http://app.service.example/app5/question");
		click(web, R.id.topbar_back);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		click(web, R.id.topbar_back);
		assertTrue(web.isFinishing());
		// With a code extra instead of loadurl, the page loads that markup as data.
		WebViewActivity html = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("code", "<p>说明</p>").putExtra("title", "说明")).setup().get();
		assertEquals("<p>说明</p>", shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadData().data);
		click(html, R.id.pop_view);
		assertTrue(html.isFinishing());
	}

	/**
	 * With the package com.tencent.mm absent, the public-account row only shows a toast. After the
	 * package and its launcher activity are registered, the same row copies text to the clipboard,
	 * shows a toast and starts that launcher activity. The website row opens a page by loadurl.
	 */
	@Test
	public void aboutShowsVersionOpensLinksAndCopiesThroughWeChat() throws Exception {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", text(activity, R.id.app_version));
		click(activity, R.id.about_to_public);
		assertEquals(activity.getString(R.string.share_anzhuangweixin), ShadowToast.getTextOfLatestToast());
		click(activity, R.id.about_to_website);
		assertEquals("http://www.homepage.example", shadowOf(activity).getNextStartedActivity().getStringExtra("loadurl"));
		ResolveInfo wechat = new ResolveInfo();
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
		shadowOf(activity.getPackageManager()).addPackage("com.tencent.mm");
		// The resolve info matches the MAIN/LAUNCHER intent for the package, which is how the
		// launcher activity is found.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), wechat);
		click(activity, R.id.about_to_public);
		assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("公众号已经复制，请黏贴并添加关注", ShadowToast.getTextOfLatestToast());
		assertTrue(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
	}

	/**
	 * Two 40 x 30 PNG files are passed as Remark texts with start index 0, so the counter reads
	 * 1/2 and then 2/2 after paging. Download saves the current page, b.png, to the media store,
	 * titled by the file name.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void albumPagesThroughImagesAndSavesOneToGallery() throws Exception {
		ArrayList<Remark> images = new ArrayList<>();
		for (String name : new String[] {"a.png", "b.png"}) {
			File file = new File(prefs.getCacheDir(), name);
			try (OutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Remark remark = new Remark();
			remark.setText(file.getPath());
			images.add(remark);
		}
		AlbumShowActivity activity = Robolectric.buildActivity(AlbumShowActivity.class,
				new Intent().putExtra("intentData", images).putExtra("intentIndex", 0)).setup().get();
		assertEquals("1/2", text(activity, R.id.page_text));
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
		assertEquals("2/2", text(activity, R.id.page_text));
		click(activity, R.id.album_download);
		assertEquals("下载到系统相册成功", ShadowToast.getTextOfLatestToast());
		Cursor saved = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.TITLE}, null, null, null);
		saved.moveToFirst();
		assertEquals("b.png", saved.getString(0));
	}

	@Test
	public void referAFriendDownloadsShareImageAndOpensSharePopup() throws Exception {
		RecommendedActivity activity = Robolectric.buildActivity(RecommendedActivity.class).setup().get();
		ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview));
		// The page must load the recommend address with the session cookie, and it exposes a
		// JavaScript interface named android.
		assertEquals("https://server.example/app5/recommend?cookie=" + prefs.getCookie(), page.getLastLoadedUrl());
		((RecommendedActivity.HtmlToNative) page.getJavascriptInterface("android")).callAndroidMethod("闪电帮", "校园快递代取，一键下单",
				"http://img.service.example/share.png", "http://app.service.example/app5/redPacket");
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopup);
	}

	/**
	 * The image URL here points at a page, not a picture, so decoding fails. The share popup must
	 * still appear.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void referAFriendSharesWhenTheImageIsNoPicture() throws Exception {
		RecommendedActivity activity = Robolectric.buildActivity(RecommendedActivity.class).setup().get();
		((RecommendedActivity.HtmlToNative) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("android")).callAndroidMethod(
				"闪电帮", "校园快递代取，一键下单", "http://app.service.example/app5/redPacket", "http://app.service.example/app5/redPacket");
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopup);
	}

	@Test
	public void newerVersionOpensUpdateDialogWhichDownloadsWithProgress() throws Exception {
		// The service finds a newer version and starts UpdateDialog through the application, so
		// the test waits until that start is queued.
		Robolectric.buildService(VersionUpdateService.class).create().startCommand(0, 1);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
		assertEquals("1. 新增寄快递功能\n2. 修复已知问题", text(dialog, R.id.update_description));
		// The server is stopped before the first download, so that attempt fails.
		server.stop();
		click(dialog, R.id.dialog_makesure);
		// Downloads run on a thread whose class name ends in DownloadThread. Waiting until none is
		// left makes sure the failed attempt is over before the retry.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("DownloadThread")));
		// A new server replaces the inherited field, so later use of server reaches the running
		// one.
		server = TestSupport.startServer();
		click(dialog, R.id.dialog_makesure);
		ProgressBar bar = dialog.findViewById(R.id.update_progressbar);
		await(() -> bar.getProgress() == 100);
		Intent install = shadowOf(dialog).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must hold exactly the body the server sent for the APK path, read
		// back through the install intent's data path.
		assertEquals("stand-in apk /download/Courier_2.apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	/** Adds one 400 x 300 PNG to the media store, as the album lists it. */
	private static Uri albumPhoto() {
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		image.put(MediaStore.Images.Media.SIZE, 30000);
		image.put(MediaStore.Images.Media.WIDTH, 400);
		image.put(MediaStore.Images.Media.HEIGHT, 300);
		// Returns the inserted row's URI. The row has no file behind it, so callers that need
		// pixels write one at its DATA path.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
	}

	/**
	 * The list is measured and laid out at 480 x 4000 so that rows get view holders. A row that
	 * still has none makes findViewHolderForAdapterPosition return null, and this line then
	 * throws.
	 */
	private static View row(RecyclerView list, int position) {
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static void idle() {
		// Runs one second of queued main-looper work, which covers delayed posts as well as
		// immediate ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
