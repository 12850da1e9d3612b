/*
 * Drives the order screens end to end against the server data, with the user logged in before each
 * test. A test builds an activity with Robolectric, acts on it, takes the intent it started and
 * builds the next screen from that intent, and uses await wherever a network answer has to land
 * first. detail opens an order screen for a given id, order type and state, and returns only once
 * the courier name has loaded. row, list, dialog and clickDialog reach views inside lists and
 * dialog fragments, and pull plays a pull-to-refresh gesture.
 */
package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static com.brivenor.courier.TestSupport.call;
import static com.brivenor.courier.TestSupport.click;
import static com.brivenor.courier.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.ui.activity.CommentActivity;
import com.brivenor.courier.ui.activity.LoginActivity;
import com.brivenor.courier.ui.activity.MainActivity;
import com.brivenor.courier.ui.activity.OrderDetailActivity;
import com.brivenor.courier.ui.activity.OrderInfoActivity;
import com.brivenor.courier.ui.activity.OrderRecordActivity;
import com.brivenor.courier.ui.activity.PlaceOrderActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Order jobs: my orders and their tabs, detail, confirm, cancel, comment, receiver info. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends StandInTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.logIn(prefs);
	}

	@Test
	public void myOrdersNeedLoginSplitByStateAndOpenTappedOrder() throws Exception {
		// Clearing the cookie logs the user out, so the first tap on my orders has to go to login.
		prefs.setCookie("");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		click(main.get(), R.id.main_myorder);
		Intent login = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries classCode 6 for this entry point.
		assertEquals(6, login.getIntExtra("classCode", 0));
		TestSupport.logIn(prefs);
		click(main.get(), R.id.main_myorder);
		// Builds the record screen from the intent that the second tap started, after logging in
		// again.
		OrderRecordActivity records = Robolectric.buildActivity(OrderRecordActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// The fragments are in tab order: all orders first, then the two state tabs.
		List<Fragment> tabs = records.getSupportFragmentManager().getFragments();
		RecyclerView all = list(tabs.get(0));
		// Only the all tab is awaited; the other tabs are read straight after, so all three fill
		// from the same load.
		await(() -> all.getAdapter().getItemCount() == 5);
		assertEquals(1, list(tabs.get(1)).getAdapter().getItemCount());
		assertEquals(1, list(tabs.get(2)).getAdapter().getItemCount());
		assertEquals("阿杰", text(row(all, 0), R.id.item_name));
		assertEquals("待确认", text(row(all, 0), R.id.item_state));
		assertEquals("已确认", text(row(all, 4), R.id.item_state));
		RadioGroup group = records.findViewById(R.id.fragment_tabs);
		ViewPager pager = records.findViewById(R.id.viewpager);
		// The tabs and the pager stay in sync both ways: a radio tap moves the pager, and setting
		// the page moves the check.
		group.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(((RadioButton) group.getChildAt(0)).isChecked());
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(group.getChildAt(1).getId(), group.getCheckedRadioButtonId());
		// Row 0 of the all tab holds order 504, and tapping it passes that Order to the detail
		// screen as intentData.
		row(all, 0).performClick();
		Intent detail = shadowOf(records).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(504, ((Order) detail.getSerializableExtra("intentData")).getId());
	}

	@Test
	public void detailShowsCourierStepsFeesAndContact() throws Exception {
		// Order 503, order type 2, state 1; the fee text is shown with two decimals.
		OrderDetailActivity activity = detail(503, 2, 1);
		assertEquals("ID：102", text(activity, R.id.courier_id));
		assertEquals("累计356单", text(activity, R.id.courier_ordernums));
		assertEquals("￥19.00", text(activity, R.id.orderdetail_value_all));
		// One second of looper time lets the step colours and the line animation get set before
		// they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup steps = activity.findViewById(R.id.orderdetail_state_textlayout);
		// Step 2 takes the highlight colour and step 3 does not.
		assertEquals(Color.parseColor("#2fb98a"), ((TextView) steps.getChildAt(2)).getCurrentTextColor());
		assertFalse(Color.parseColor("#2fb98a") == ((TextView) steps.getChildAt(3)).getCurrentTextColor());
		View line = activity.findViewById(R.id.bottom_activt_line);
		int width = line.getLayoutParams().width;
		Animation grow = line.getAnimation();
		// The animation is initialised for a line one step wide and 1 px high, starting at time 0,
		// so its matrix can be sampled directly.
		grow.initialize(width, 1, 0, 0);
		grow.setStartTime(0);
		Transformation grown = new Transformation();
		grow.getTransformation(600, grown);
		// Mapping both ends of the unscaled line through the sampled matrix shows the span the
		// line covers; each end is checked to within half a pixel.
		float[] ends = {0, 0, width, 0};
		grown.getMatrix().mapPoints(ends);
		assertEquals(0f, ends[0], 0.5f); // state 2: from step 1 to step 3
		assertEquals(width * 2f, ends[2], 0.5f);
		click(activity, R.id.orderdetail_feedback);
		// The feedback tap opens a popup window, not an activity, so it is read from the
		// application's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("800012345", text(popup, R.id.dialog_qq));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		popup.findViewById(R.id.callphone).performClick();
		// The call button starts an intent whose data is a tel: URI holding the service number.
		assertEquals("tel:020-88886666", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void confirmOpensCommentWhichRefusesNoRatingThenSendsRounded() throws Exception {
		// Order 504 with order type 1 and state 5 shows the confirm-receipt button; confirming
		// shows a toast, finishes the screen and starts the comment screen.
		OrderDetailActivity activity = detail(504, 1, 5);
		click(activity, R.id.bottombar_btn);
		await(activity::isFinishing);
		assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
		// The comment screen is built from the intent the detail screen started, so it receives
		// the same order.
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("阿杰", text(comment, R.id.comment_name));
		((EditText) comment.findViewById(R.id.comment_content)).setText("很快 ");
		click(comment, R.id.bottombar_btn);
		assertEquals("", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.comment_rating)).setRating(3.6f);
		// A 3.6 rating is sent as grade 4, and the typed "很快 " is stored without its trailing
		// space, as the quoted match below shows.
		click(comment, R.id.bottombar_btn);
		await(comment::isFinishing);
		// call queries the server directly, bypassing the screens, to see what was stored.
		assertTrue(call(ApiActions.queryTakeOrderInfo, "id", "504").contains("\"grade\":4"));
		assertTrue(call(ApiActions.querySberComment, "", "102").contains("\"很快\""));
	}

	@Test
	public void cancelWaitingOrderRefundsAndListShowsItOnPull() throws Exception {
		// The list is opened before cancelling so that a later pull can show the new state in rows
		// that were already loaded.
		OrderRecordActivity records = Robolectric.buildActivity(OrderRecordActivity.class).setup().get();
		RecyclerView all = list(records.getSupportFragmentManager().getFragments().get(0));
		await(() -> all.getAdapter().getItemCount() == 5);
		// Order 501 with state -1 shows the finish-style back icon and a visible cancel button.
		OrderDetailActivity waiting = detail(501, 1, -1);
		assertEquals(R.mipmap.btn_finish, shadowOf(((ImageView) waiting.findViewById(R.id.topbar_back)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.orderdetail_cancel_order).getVisibility());
		click(waiting, R.id.orderdetail_cancel_order);
		clickDialog(waiting, R.id.dialog_makesure);
		await(waiting::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// The refund appears as prefs credits reaching 2200.
		await(() -> prefs.getCredits() == 2200);
		// The refresh layout is the list's parent, so the gesture goes to it rather than to the
		// RecyclerView.
		pull((View) all.getParent());
		await(() -> "已取消".equals(text(row(all, 3), R.id.item_state)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One more second lets the refresh finish, after which its progress view is gone.
		assertEquals(View.GONE, ((View) all.getParent()).findViewById(R.id.lqc_refresh_progress).getVisibility());
	}

	@Test
	public void applyCancelTakenOrderNeedsReasonThenShowsPending() throws Exception {
		// Order 502 with order type 0 and state 4 is a taken order, so cancelling becomes an
		// application that needs a reason.
		OrderDetailActivity taken = detail(502, 0, 4);
		assertEquals("申请取消", text(taken, R.id.orderdetail_cancel_order));
		click(taken, R.id.orderdetail_cancel_order);
		// Confirming with no reason is refused with a toast, and the dialog stays open for the
		// reason to be typed.
		clickDialog(taken, R.id.dialog_makesure);
		assertEquals("请填写取消原因", ShadowToast.getTextOfLatestToast());
		((EditText) dialog(taken).findViewById(R.id.refuse_reason)).setText("不需要了");
		clickDialog(taken, R.id.dialog_makesure);
		// Once the application is accepted, the reason is shown and the cancel button is hidden.
		await(() -> "申请取消原因：不需要了".equals(text(taken, R.id.orderdetail_reason_show)));
		assertEquals(View.GONE, taken.findViewById(R.id.orderdetail_cancel_order).getVisibility());
	}

	@Test
	public void receiverInfoMarksEmptySavesAndReturnsToPlaceOrder() throws Exception {
		// The courier is built from inline JSON, so this test needs no courier request to the
		// server.
		Courier courier = new Courier(new JSONObject("{\"id\":\"101\",\"nickName\":\"官方小达\",\"headImgUrl\":\"\",\"gender\":0,\"grade\":\"官方\","
				+ "\"level\":\"5.0\",\"signature\":\"\",\"totalOrderNum\":1,\"workState\":0,\"value\":100,\"isSupportTakeOrder\":1,"
				+ "\"isSupportErrand\":0,\"takeValue\":100,\"errandValue\":0}"));
		PlaceOrderActivity place = Robolectric.buildActivity(PlaceOrderActivity.class, new Intent().putExtra("intentData", courier)).setup().get();
		click(place, R.id.placeorder_receiver_layout);
		// The receiver row starts the info screen for a result; its intent is reused below to hand
		// the result back.
		Intent next = shadowOf(place).getNextStartedActivityForResult().intent;
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, next).setup().get();
		EditText name = info.findViewById(R.id.orderinfo_name);
		name.setText("");
		// Clearing the name shows the warning icon at once, before any submit.
		assertEquals(View.VISIBLE, info.findViewById(R.id.warnImg).getVisibility());
		click(info, R.id.orderinfo_sure_button);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("小红");
		((EditText) info.findViewById(R.id.orderinfo_door)).setText("508");
		click(info, R.id.orderinfo_sure_button);
		await(info::isFinishing);
		// A valid submit finishes with result code 1 and stores the room number in prefs.
		assertEquals(1, shadowOf(info).getResultCode());
		assertEquals("508", prefs.getRoomNum());
		shadowOf(place).receiveResult(next, 1, shadowOf(info).getResultIntent());
		// The summary shows the name, phone and short number on one line, then the school,
		// building and room on the next.
		assertEquals("小红 13800138000 短号:661234\n华南理工大学 C10栋 508", text(place, R.id.placeorder_receiver_infoshow));
	}

	private OrderDetailActivity detail(int id, int orderType, int state) throws Exception {
		Order order = new Order();
		order.setId(id);
		order.setOrderType(orderType);
		order.setState(state);
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("intentData", order)).setup().get();
		await(() -> text(activity, R.id.courier_name).length() > 0);
		return activity;
	}

	/** Drags the list down past the refresh header and lets go. */
	private static void pull(View refresh) {
		// Presses at y 10, moves to 100 and then to 900, and lifts at 900, all at x 50: an 890 px
		// drag that clears the header.
		int[] ys = {10, 100, 900, 900};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, ys[i], 0));
		}
	}

	private static View row(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition returns null for rows that have not been laid out, so
		// the list scrolls to the row and the looper runs before the lookup.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static RecyclerView list(Fragment tab) {
		return (RecyclerView) tab.getView().findViewById(R.id.recyclerview);
	}

	private static Dialog dialog(Activity activity) {
		// The screens add their dialog fragments under a fixed tag, and this looks the fragment up
		// by that tag.
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getDialog();
	}

	private static void clickDialog(Activity activity, int id) {
		click(dialog(activity).findViewById(id));
	}
}
