/*
 * Drives the pick-up, send-parcel, contact book, withdrawal, splash and push-notice screens under
 * Robolectric. Each test builds an activity, fills or clicks its views, and checks the intents,
 * toasts, dialogs, prefs and database rows that result. A hand-off between screens is played out
 * by reading the intent an activity started with getNextStartedActivity, then either building the
 * next activity from that intent or feeding a result back with receiveResult. Server replies
 * arrive off the main thread, so their effects are checked through await. Account state lives in
 * the inherited prefs, which setUp logs in before every test.
 */
package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static com.brivenor.courier.TestSupport.click;
import static com.brivenor.courier.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.ui.activity.AddPeopleInfoActivity;
import com.brivenor.courier.ui.activity.CommentActivity;
import com.brivenor.courier.ui.activity.CourierBookActivity;
import com.brivenor.courier.ui.activity.JPushDetail;
import com.brivenor.courier.ui.activity.JPushDetailActivity;
import com.brivenor.courier.ui.activity.MainActivity;
import com.brivenor.courier.ui.activity.PeopleInfoActivity;
import com.brivenor.courier.ui.activity.SchoolFloorActivity;
import com.brivenor.courier.ui.activity.SendHistoryActivity;
import com.brivenor.courier.ui.activity.SendOrderActivity;
import com.brivenor.courier.ui.activity.SendOrderDetailActivity;
import com.brivenor.courier.ui.activity.StartActivity;
import com.brivenor.courier.ui.activity.SuccessActivity;
import com.brivenor.courier.ui.activity.TakeHelpActivity;
import com.brivenor.courier.ui.activity.TakeHelpDetailActivity;
import com.brivenor.courier.ui.activity.TakehelpInfoActivity;
import com.brivenor.courier.ui.activity.WithdrawalActivity;
import com.brivenor.courier.ui.dialog.NotEnoughDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** The other versions' screens: pick-up, send a parcel, contacts, withdraw, splash, push detail. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensJobsTest extends StandInTest {
	/**
	 * Logging in does not load the balance. Tests that must spend credits call requestUserCredits
	 * and wait for the 2000 it yields before they submit anything.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.logIn(prefs);
	}

	/**
	 * The balance is not yet loaded, so the first submit only shows NotEnoughDialog. Once credits
	 * reach 2000, the second submit goes through, finishes the screen and opens SuccessActivity.
	 * The balance then drops by 200, the startPrice set in takeHelp(), from 2000 to 1800.
	 */
	@Test
	public void takeHelpOrderChecksBalanceThenSubmitsToSuccess() throws Exception {
		TakeHelpActivity activity = takeHelp();
		assertEquals("小明 13800138000 短号:661234\n华南理工大学 C10栋 302", text(activity, R.id.takehelp_receiver_infoshow));
		// The remark text is filled in after setup, so the form is not touched until it appears.
		await(() -> text(activity, R.id.takehelp_remark).startsWith("快递到达后"));
		click(activity, R.id.takehelp_select_company);
		Intent book = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourierBookActivity.class.getName(), book.getComponent().getClassName());
		// The company picker is answered by hand with request code 2 and a Company parsed from
		// JSON under intentData, in the shape the screen reads back.
		shadowOf(activity).receiveResult(book, 2, new Intent().putExtra("intentData", new Company(new JSONObject("{\"id\":1,\"name\":\"圆通速递\"}"))));
		click(activity, R.id.takehelp_select_time);
		// pickWheel confirms the first wheel entry, which yields the first time slot asserted on
		// the next line.
		pickWheel();
		assertEquals("今天 12:00-13:00", text(activity, R.id.takehelp_select_time));
		assertEquals("确认订单", text(activity, R.id.topbar_name));
		click(activity, R.id.bottombar_button);
		// The dialog is looked up under the empty tag, so it must be shown with exactly that tag.
		assertTrue(activity.getFragmentManager().findFragmentByTag("") instanceof NotEnoughDialog);
		prefs.requestUserCredits();
		await(() -> prefs.getCredits() == 2000);
		click(activity, R.id.bottombar_button);
		// The screen finishes only after the server accepts the order, so the started
		// SuccessActivity is read after isFinishing turns true.
		await(activity::isFinishing);
		Intent success = shadowOf(activity).getNextStartedActivity();
		assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
		// The success screen receives a HashMap holding the courier object under sber and the
		// company name under comName.
		HashMap done = (HashMap) success.getSerializableExtra("intentData");
		assertEquals("阿杰", ((Courier) done.get("sber")).getNickName());
		assertEquals("圆通速递", done.get("comName"));
		// The deduction arrives asynchronously: 2000 minus the 200 start price gives 1800.
		await(() -> prefs.getCredits() == 1800);
	}

	/**
	 * The profile is saved with an empty fourth argument, so the receiver details are incomplete.
	 * Submit is then refused with a toast and the activity stays open, even with 2000 credits
	 * loaded.
	 */
	@Test
	public void takeHelpOrderWithoutReceiverIsNotSent() throws Exception {
		prefs.saveProfile("小明", "华南理工大学", "C10栋", "", "661234");
		prefs.requestUserCredits();
		await(() -> prefs.getCredits() == 2000);
		TakeHelpActivity activity = takeHelp();
		await(() -> text(activity, R.id.takehelp_remark).startsWith("快递到达后"));
		click(activity, R.id.takehelp_select_company);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 2, new Intent().putExtra("intentData", new Company(new JSONObject("{\"id\":1,\"name\":\"圆通速递\"}"))));
		click(activity, R.id.takehelp_select_time);
		pickWheel();
		click(activity, R.id.bottombar_button);
		assertEquals("请填写收货信息", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Builds the courier map that TakeHelpActivity reads from intentData. A raw HashMap has no
	 * type checks, so each value keeps the Java type the screen casts to: Integer gender, counts
	 * and prices, and Float level.
	 */
	private static TakeHelpActivity takeHelp() {
		HashMap courier = new HashMap();
		for (Object[] kv : new Object[][] {{"id", "102"}, {"nickName", "阿杰"}, {"headImgUrl", ""}, {"grade", "大三"}, {"signature", "有求必应"},
				{"gender", 0}, {"level", 4.8f}, {"totalOrderNum", 356}, {"startPrice", 200}, {"orderType", 1}}) {
			courier.put(kv[0], kv[1]);
		}
		return Robolectric.buildActivity(TakeHelpActivity.class, new Intent().putExtra("intentData", courier)).setup().get();
	}

	/**
	 * An empty name shows warnImg and blocks saving with a toast. With a name and door number, the
	 * save goes to the server and the screen finishes with result code 1. The name is in prefs at
	 * once, but the room number is checked only after logging in again, which reloads the profile.
	 */
	@Test
	public void takehelpInfoSavesReceiverThroughServer() throws Exception {
		TakehelpInfoActivity activity = Robolectric.buildActivity(TakehelpInfoActivity.class).setup().get();
		EditText name = activity.findViewById(R.id.takehelpinfo_name);
		name.setText("");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.warnImg).getVisibility());
		click(activity, R.id.takehelpinfo_sure_button);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("小明同学");
		((EditText) activity.findViewById(R.id.takehelpinfo_door)).setText("305");
		assertEquals(View.GONE, activity.findViewById(R.id.warnImg).getVisibility());
		click(activity, R.id.takehelpinfo_sure_button);
		await(activity::isFinishing);
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("小明同学", prefs.getNickName());
		TestSupport.logIn(prefs);
		assertEquals("305", prefs.getRoomNum());
	}

	/**
	 * Order 501 covers the pending path: the phone dialog leads to a tel: intent, and confirming
	 * cancel closes the screen once the balance reads 2200. Order 504 covers the delivered path,
	 * whose bottom button opens CommentActivity.
	 */
	@Test
	public void takeHelpDetailCallsCancelsAndConfirmsToComment() throws Exception {
		TakeHelpDetailActivity pending = detail(501);
		assertEquals("圆通速递", text(pending, R.id.orderdetail_company));
		click(pending, R.id.orderdetail_cellphone);
		AlertDialog phone = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("13900000102", shadowOf(phone).getMessage().toString());
		phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog button clicks are delivered through a handler message, so the main looper is
		// drained before the dial intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:13900000102", shadowOf(pending).getNextStartedActivity().getDataString());
		click(pending, R.id.orderdetail_cancel_order);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen finishes as part of the cancel reply, so waiting on the balance also covers
		// the finish asserted next.
		await(() -> prefs.getCredits() == 2200);
		assertTrue(pending.isFinishing());
		TakeHelpDetailActivity delivered = detail(504);
		assertEquals(View.VISIBLE, delivered.findViewById(R.id.bottom_bar).getVisibility());
		click(delivered, R.id.bottombar_btn);
		await(delivered::isFinishing);
		Intent comment = shadowOf(delivered).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen gets the full Order under intentData and the courier id separately
		// under sberId.
		assertEquals(504, ((Order) comment.getSerializableExtra("intentData")).getId());
		assertEquals("102", comment.getStringExtra("sberId"));
	}

	/**
	 * The order is seeded as cancellable. Setting the first seeded order's state to 4 and resuming
	 * the activity makes the screen fetch again, after which the state label reads 1 and the
	 * cancel row is hidden.
	 */
	@Test
	public void takeHelpDetailHidesCancelOnceTheOrderIsAccepted() throws Exception {
		TakeHelpDetailActivity detail = detail(501);
		// Visibility is switched on the cancel button's parent, not the button itself, so the
		// parent is what gets checked.
		View cancel = (View) detail.findViewById(R.id.orderdetail_cancel_order).getParent();
		assertEquals(View.VISIBLE, cancel.getVisibility());
		seed().getJSONArray("orders").getJSONObject(0).put("state", 4);
		// onResume is called directly through the instrumentation so the screen refetches without
		// rebuilding the activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		await(() -> text(detail, R.id.orderdetail_state).equals("1"));
		assertEquals(View.GONE, cancel.getVisibility());
	}

	/**
	 * Sends a parcel end to end. The sender is chosen with request code 3 and the receiver with 4,
	 * the first time slot is picked, and commit finishes the screen. The detail screen built from
	 * the started intent shows the @@@-joined sender address with spaces. SendHistoryActivity then
	 * lists one waiting and one sent order.
	 */
	@Test
	public void sendParcelAsksCoinsSubmitsShowsDetailAndHistory() throws Exception {
		prefs.requestUserCredits();
		await(() -> prefs.getCredits() == 2000);
		SendOrderActivity activity = Robolectric.buildActivity(SendOrderActivity.class).setup().get();
		// The required coin amount is loaded after setup, so the test waits until it shows before
		// filling the form.
		await(() -> text(activity, R.id.po_need_coins).equals("1000金币"));
		// The sender address uses the school@@@floor@@@room form that AddPeopleInfoActivity
		// produces, as the sender test below asserts.
		HashMap sender = person("小明", "13800138000", "华南理工大学@@@C10栋@@@302");
		choose(activity, R.id.po_sender_layout, 3, sender);
		HashMap receiver = person("小红", "13700137000", "北京市海淀区中关村大街1号");
		receiver.put("perRegion", "北京市");
		choose(activity, R.id.po_receiver_layout, 4, receiver);
		assertEquals("圆通速递", text(activity, R.id.placeorder_company_name));
		click(activity, R.id.po_select_time);
		pickWheel();
		click(activity, R.id.commit_button);
		await(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		SendOrderDetailActivity detail = Robolectric.buildActivity(SendOrderDetailActivity.class, next).setup().get();
		await(() -> text(detail, R.id.sod_staffname).equals("区域收件员  官方小达"));
		assertEquals("预约取件时间  今天 09:00-12:00", text(detail, R.id.sod_taketime));
		assertEquals("华南理工大学 C10栋 302", text(detail.findViewById(R.id.sender_info), R.id.info_address));
		SendHistoryActivity history = Robolectric.buildActivity(SendHistoryActivity.class).setup().get();
		// The two tab fragments are added asynchronously. Each fragment's root view is a ListView:
		// index 0 holds waiting orders and index 1 holds sent ones.
		await(() -> history.getSupportFragmentManager().getFragments().size() == 2);
		List<Fragment> tabs = history.getSupportFragmentManager().getFragments();
		ListView waiting = (ListView) tabs.get(0).getView(), sent = (ListView) tabs.get(1).getView();
		await(() -> waiting.getAdapter().getCount() == 1 && sent.getAdapter().getCount() == 1);
		assertEquals("小红", ((HashMap) waiting.getAdapter().getItem(0)).get("receivername"));
		// Clicking the sent row starts a screen carrying the order id in the sendorderid extra.
		sent.performItemClick(null, 0, 0);
		assertEquals("S900", shadowOf(history).getNextStartedActivity().getStringExtra("sendorderid"));
	}

	/**
	 * Row 0 of the empty receiver list opens the add form. A ten-digit number that does not start
	 * with 1 leaves the sure button unclickable. The valid number is shown split 3-4-4 with dashes
	 * but stored as plain digits. The result is passed back, and a new list returns the saved
	 * person with result code 4.
	 */
	@Test
	public void contactsAddReceiverListItAndReturnIt() throws Exception {
		PeopleInfoActivity people = Robolectric.buildActivity(PeopleInfoActivity.class, new Intent().putExtra("requestCode", 4)).setup().get();
		ListView list = list(people);
		list.performItemClick(null, 0, 0);
		Intent add = shadowOf(people).getNextStartedActivity();
		AddPeopleInfoActivity form = Robolectric.buildActivity(AddPeopleInfoActivity.class, add).setup().get();
		((EditText) form.findViewById(R.id.perName)).setText("小红");
		((EditText) form.findViewById(R.id.perAddress)).setText("北京市海淀区中关村大街1号");
		click(form, R.id.perArea);
		pickWheel();
		((EditText) form.findViewById(R.id.perPhone)).setText("2370013700");
		// Phone validation runs as the text changes, so clickability reflects the number just
		// typed.
		assertFalse(form.findViewById(R.id.sure_button).isClickable());
		((EditText) form.findViewById(R.id.perPhone)).setText("13700137000");
		assertEquals("137-0013-7000", text(form, R.id.perPhone));
		click(form, R.id.sure_button);
		assertTrue(form.isFinishing());
		// The form's result is delivered to the contact screen by hand. That screen then sets its
		// own result carrying the person, including the region picked from the wheel.
		shadowOf(people).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals("北京市", ((HashMap) shadowOf(people).getResultIntent().getSerializableExtra("intentData")).get("perRegion"));
		// A fresh contact screen reads the saved receiver back from storage, so row 0 is now that
		// person instead of the add entry.
		PeopleInfoActivity again = Robolectric.buildActivity(PeopleInfoActivity.class, new Intent().putExtra("requestCode", 4)).setup().get();
		list(again).performItemClick(null, 0, 0);
		assertEquals(4, shadowOf(again).getResultCode());
		assertEquals("13700137000", ((HashMap) shadowOf(again).getResultIntent().getSerializableExtra("intentData")).get("perPhone"));
	}

	/**
	 * Without a requestCode extra, the contact screen manages senders. The location row starts
	 * SchoolFloorActivity, and its reply supplies school and floor. Saving joins school, floor and
	 * door with @@@ and returns result code 3. A long-click on the saved row opens the same form
	 * prefilled, and saving it again updates that row.
	 */
	@Test
	public void contactsAddSenderFromPickedFloorThenEditIt() throws Exception {
		PeopleInfoActivity people = Robolectric.buildActivity(PeopleInfoActivity.class).setup().get();
		list(people).performItemClick(null, 0, 0);
		AddPeopleInfoActivity form = Robolectric.buildActivity(AddPeopleInfoActivity.class, shadowOf(people).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.perName)).setText("小明");
		((EditText) form.findViewById(R.id.perPhone)).setText("13800138000");
		click(form, R.id.perLocal);
		Intent picker = shadowOf(form).getNextStartedActivity();
		assertEquals(SchoolFloorActivity.class.getName(), picker.getComponent().getClassName());
		// The floor picker is started with the current school under the select_floor extra key.
		assertEquals("华南理工大学", picker.getStringExtra("select_floor"));
		// The picker's reply uses result code 4 with select_school and select_floor extras.
		shadowOf(form).receiveResult(picker, 4, new Intent().putExtra("select_school", "华南理工大学").putExtra("select_floor", "C10栋"));
		((EditText) form.findViewById(R.id.perDoor)).setText("302");
		click(form, R.id.sure_button);
		assertEquals(3, shadowOf(form).getResultCode());
		assertEquals("华南理工大学@@@C10栋@@@302", shadowOf(form).getResultIntent().getStringExtra("perAddress"));
		PeopleInfoActivity again = Robolectric.buildActivity(PeopleInfoActivity.class).setup().get();
		ListView list = list(again);
		// The long-click listener is called directly because Robolectric does not turn
		// performItemClick into long clicks.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AddPeopleInfoActivity edit = Robolectric.buildActivity(AddPeopleInfoActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		assertEquals("302", text(edit, R.id.perDoor));
		((EditText) edit.findViewById(R.id.perName)).setText("小明明");
		click(edit, R.id.sure_button);
		// Reading SenderInfo directly shows that the edit replaced the existing row: the count
		// stays 1 and the name is the new one.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "SenderInfo"));
		assertEquals("小明明", DatabaseUtils.stringForQuery(db, "SELECT perName FROM SenderInfo", null));
		db.close();
	}

	/**
	 * The account is checked on the server. The first account string is refused with a toast.
	 * After the account is changed, 500 is withdrawn from 2000, leaving 1500, and the accepted
	 * account is kept in prefs under alipayNumber.
	 */
	@Test
	public void withdrawRefusesBadAccountCapsAmountThenWithdraws() throws Exception {
		prefs.requestUserCredits();
		await(() -> prefs.getCredits() == 2000);
		WithdrawalActivity activity = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
		assertEquals("2000", text(activity, R.id.infoshow_money));
		EditText account = activity.findViewById(R.id.alipay_id), amount = activity.findViewById(R.id.exchange_money);
		account.setText("abc12345");
		amount.setText("5000");
		// An amount above the balance is rewritten as it is typed: 5000 becomes the 2000
		// available.
		assertEquals("2000", amount.getText().toString());
		amount.setText("500");
		click(activity, R.id.sure_button);
		assertEquals("支付宝账号不存在", ShadowToast.getTextOfLatestToast());
		account.setText("xiaoming@example.com");
		click(activity, R.id.sure_button);
		await(activity::isFinishing);
		assertEquals(1500, prefs.getCredits());
		assertEquals("1500", text(activity, R.id.infoshow_money));
		assertEquals("xiaoming@example.com", prefs.getPrefs().getString("alipayNumber", ""));
	}

	@Test
	public void splashRestoresSessionAndOpensMainOrExitsAfterCrash() throws Exception {
		// The static alias field of JPushInterface is cleared by reflection. This way the later
		// check shows that StartActivity set it to the session's phone number, not some earlier
		// test.
		Field alias = JPushInterface.class.getDeclaredField("alias");
		alias.setAccessible(true);
		alias.set(null, null);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The splash moves on after a delay, so two seconds of main-looper time are run before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("13800138000", alias.get(null));
		// With the restart category, the splash shows a dialog first. Its negative button finishes
		// the screen, and nothing is started even after the splash delay passes.
		StartActivity crashed = Robolectric.buildActivity(StartActivity.class, new Intent().addCategory("restart")).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(crashed.isFinishing());
		assertNull(shadowOf(crashed).getNextStartedActivity());
	}

	/**
	 * JPushDetail shows the pushed title and content. Its sure button starts StartActivity as a
	 * new task and finishes. JPushDetailActivity falls back to a default title for an empty
	 * jTitle, and with isRunning set, back only finishes without starting anything.
	 */
	@Test
	public void pushDetailShowsNoticeAndGoesOnToApp() throws Exception {
		JPushDetail detail = Robolectric.buildActivity(JPushDetail.class,
				new Intent().putExtra("jTitle", "五一假期服务安排").putExtra("jContent", "官方小达照常代取")).setup().get();
		assertEquals("五一假期服务安排", text(detail, R.id.topbar_name));
		assertEquals("官方小达照常代取", text(detail, R.id.jpush_content));
		click(detail, R.id.jpush_btn_sure);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is tested as a bit, so other flags on the intent do not affect
		// the check.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(detail.isFinishing());
		JPushDetailActivity running = Robolectric.buildActivity(JPushDetailActivity.class,
				new Intent().putExtra("jTitle", "").putExtra("isRunning", true)).setup().get();
		assertEquals("通知详情", text(running, R.id.topbar_name));
		running.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(running.isFinishing());
		assertNull(shadowOf(running).getNextStartedActivity());
	}

	/**
	 * Builds an order map with only id and orderType 1. The screen loads the rest from the server,
	 * so the helper waits until the courier name is filled before returning.
	 */
	private TakeHelpDetailActivity detail(int id) throws Exception {
		HashMap order = new HashMap();
		order.put("id", id);
		order.put("orderType", 1);
		TakeHelpDetailActivity activity = Robolectric.buildActivity(TakeHelpDetailActivity.class, new Intent().putExtra("intentData", order)).setup().get();
		await(() -> text(activity, R.id.courier_name).equals("阿杰"));
		return activity;
	}

	/**
	 * Puts the same address under both sAddress and perAddress, and leaves perRegion empty for
	 * callers to set when a region matters.
	 */
	private static HashMap person(String name, String phone, String address) {
		HashMap person = new HashMap();
		person.put("perName", name);
		person.put("perPhone", phone);
		person.put("perRegion", "");
		person.put("sAddress", address);
		person.put("perAddress", address);
		return person;
	}

	/** Taps the sender/receiver row and answers the contact screen it opens with the picked person. */
	private static void choose(Activity activity, int row, int code, HashMap person) {
		click(activity, row);
		Intent request = shadowOf(activity).getNextStartedActivity();
		// The contact screen must be started with the same code that is then used as its result
		// code; a mismatch fails here.
		assertEquals(code, request.getIntExtra("requestCode", 0));
		shadowOf(activity).receiveResult(request, code, new Intent().putExtra("intentData", person));
	}

	/**
	 * The list screens keep their ListView as the root view of their first support fragment, so
	 * the cast fails if that layout changes.
	 */
	private static ListView list(FragmentActivity activity) {
		return (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
	}

	/** Confirms the wheel popup at its first item. */
	private static void pickWheel() {
		// Runs a second of queued main-looper work before the latest popup is looked up. The
		// trailing idle runs whatever the submit click posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wheel_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
