/*
 * Covers the steps to an order: the radar on the main screen, the courier list and detail, the
 * company list, the express and errand order forms, the success screen, the school and building
 * picker, and the ItemAdapter they share. setUp logs in and waits for the 2000 credits, then
 * pauses the Choreographer, so frames and animations move only when a test advances the main
 * looper clock. Because of this, the helpers wait by advancing that clock rather than by sleeping:
 * running polls a condition, tap waits before and after a click, and row idles before looking up a
 * holder. tearDown clears the location properties that the school picker tests set.
 */
package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.model.Comment;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.ui.activity.AlbumShowActivity;
import com.brivenor.courier.ui.activity.CourierBookActivity;
import com.brivenor.courier.ui.activity.CourierDetailActivity;
import com.brivenor.courier.ui.activity.CourierListActivity;
import com.brivenor.courier.ui.activity.MainActivity;
import com.brivenor.courier.ui.activity.OrderDetailActivity;
import com.brivenor.courier.ui.activity.PlaceOrderActivity;
import com.brivenor.courier.ui.activity.SchoolFloorActivity;
import com.brivenor.courier.ui.activity.SuccessActivity;
import com.brivenor.courier.ui.activity.TopUpActivity;
import com.brivenor.courier.ui.confusion.CouponsActivity;
import com.brivenor.courier.ui.contacts.AddressBookFragment;
import com.brivenor.courier.ui.dialog.NotEnoughDialog;
import com.brivenor.courier.ui.dialog.PlayTourDialog;
import com.brivenor.courier.ui.dialog.SchoolInputDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Home, couriers and ordering: find couriers, detail, company, order, after the order, school and building. */
@RunWith(RobolectricTestRunner.class)
public class OrderingJobsTest extends StandInTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.logIn(prefs);
		prefs.requestUserCredits();
		// Credits are kept in hundredths of a yuan: 2000 appears as "余额:￥20.0", and an order for
		// ￥1.29 takes away exactly 129.
		TestSupport.await(() -> prefs.getCredits() == 2000);
		// With frames paused, frame callbacks and animations run only when idle or running move
		// the looper clock.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void tearDown() {
		// Removes every property under the location prefix, so a fix set by one test cannot reach
		// the next one.
		System.getProperties().keySet().removeIf(key -> key.toString().startsWith("baidu.location."));
	}

	@Test
	public void radarFindsTheSchoolsCouriersAndTheListFiltersByGender() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TextView orders = main.get().findViewById(R.id.main_userinfo_num);
		// The main screen's animations hold the looper, so running is used here instead of await,
		// advancing the clock while it waits.
		running(() -> orders.getText().toString().equals("2个动态"));
		assertEquals("余额:￥20.0", text(main.get(), R.id.main_coins_show));
		tap(main.get().findViewById(R.id.radar_center));
		Intent[] found = new Intent[1];
		// The one-element array lets the lambda store the started intent while also serving as the
		// loop condition.
		running(() -> (found[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
		main.pause();
		CourierListActivity list = Robolectric.buildActivity(CourierListActivity.class, found[0]).setup().get();
		RecyclerView rows = list.findViewById(R.id.recyclerview);
		// Index 0 is a group-title TextView, not a courier; names reads titles and couriers alike.
		assertEquals(asList("官方", "官方小达", "金牌小呗", "阿杰", "小雨"), names(rows));
		tap(list.findViewById(R.id.topbar_menu));
		// The gender filter sits in a popup window, so the button is found in the application's
		// latest popup.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.screening_female));
		// Filtering removes one courier, while the title row stays in place.
		assertEquals(asList("官方", "官方小达", "金牌小呗", "小雨"), names(rows));
		tap(row(rows, 3));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(CourierDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Every courier in the list is passed on with rank 1.
		assertEquals(1, ((Courier) detail.getSerializableExtra("intentData")).getRank());
		// An empty courier list with index 0 shows a header hint in place of any rows.
		CourierListActivity none = Robolectric.buildActivity(CourierListActivity.class,
				new Intent().putExtra("intentData", new ArrayList()).putExtra("intentIndex", 0)).setup().get();
		TextView hint = (TextView) ((ItemAdapter) ((RecyclerView) none.findViewById(R.id.recyclerview)).getAdapter()).getHeaderView();
		assertEquals("抱歉，本校暂未开通\n您可以点此兼职为小呗员", hint.getText().toString());
		tap(hint);
		// Tapping the hint opens a link that carries the session cookie as a query parameter.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().contains("/becomeSber?cookie="));
	}

	@Test
	public void detailShowsAlbumTagsAndCommentsAndOrdersThisCourier() throws Exception {
		CourierDetailActivity detail = Robolectric.buildActivity(CourierDetailActivity.class,
				new Intent().putExtra("intentData", courier(0))).setup().get();
		ItemAdapter comments = (ItemAdapter) ((RecyclerView) detail.findViewById(R.id.recyclerview)).getAdapter();
		// Three comments must arrive; the header then shows three tag views and, once loaded, one
		// banner picture.
		running(() -> comments.getItemCount() == 3);
		assertEquals("下雨天也准时送到，点赞", ((Comment) comments.getItem(0)).getContent());
		View header = comments.getHeaderView();
		assertEquals(3, ((ViewGroup) header.findViewById(R.id.detail_tag_layout)).getChildCount());
		ViewGroup banner = header.findViewById(R.id.lqc_viewpager);
		running(() -> banner.getChildCount() == 1);
		tap(banner.getChildAt(0));
		Intent album = shadowOf(detail).getNextStartedActivity();
		AlbumShowActivity shown = Robolectric.buildActivity(AlbumShowActivity.class, album).setup().get();
		// The album opened from the single banner picture counts its pages as "1/1".
		assertEquals("1/1", text(shown, R.id.page_text));
		tap(detail.findViewById(R.id.courier_bottombar_placeorder));
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
		// The order form receives the same courier, with id 102, as intentData.
		assertEquals("102", ((Courier) order.getSerializableExtra("intentData")).getId());
	}

	@Test
	public void restingCourierPagesCommentsOnScrollButTakesNoOrder() throws Exception {
		CourierDetailActivity detail = Robolectric.buildActivity(CourierDetailActivity.class,
				new Intent().putExtra("intentData", courier(1))).setup().get();
		RecyclerView rows = detail.findViewById(R.id.recyclerview);
		// Comments come in pages: scrolling to position 10, the last of 11 rows, loads more until
		// there are 13.
		running(() -> rows.getAdapter().getItemCount() == 11);
		rows.scrollToPosition(10);
		running(() -> rows.getAdapter().getItemCount() == 13);
		tap(detail.findViewById(R.id.courier_bottombar_placeorder));
		// A resting courier refuses orders with a toast, and no screen starts.
		assertEquals("小达休息中...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void companiesListUnderPinyinLettersAndTheLastChosenComesFirst() throws Exception {
		CourierBookActivity book = Robolectric.buildActivity(CourierBookActivity.class).setup().get();
		RecyclerView rows = book.findViewById(R.id.recyclerview);
		running(() -> rows.getAdapter().getItemCount() == 19);
		// Companies are grouped under the pinyin initial of their name, each letter title coming
		// before its rows; the two trailing "其他" rows sit after the Z group.
		assertEquals(asList("B", "百世快递", "D", "德邦物流", "J", "京东快递", "S", "申通快递", "顺丰速运", "T", "天天快递",
				"Y", "圆通速递", "韵达快递", "邮政EMS", "Z", "中通快递", "其他", "其他"), names(rows));
		idle(1000);
		ViewGroup bar = book.findViewById(R.id.right_slide);
		// The y value lands 2 px inside the sixth slot (index 5) of the letter bar; with a 260 px
		// bar of 26 slots, y is 52. The list then scrolls so that the "Y" title is the last
		// visible row.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 5 / bar.getChildCount() + 2, 0));
		idle(100);
		assertEquals("Y", names(rows).get(((LinearLayoutManager) rows.getLayoutManager()).findLastVisibleItemPosition()));
		// Row 8 is the first company under "S" in the list above; choosing it returns result code
		// 2 with the Company.
		tap(row(rows, 8));
		assertEquals(2, shadowOf(book).getResultCode());
		assertEquals("顺丰速运", ((Company) shadowOf(book).getResultIntent().getSerializableExtra("intentData")).getName());
		RecyclerView again = Robolectric.buildActivity(CourierBookActivity.class).setup().get().findViewById(R.id.recyclerview);
		// Reopening adds a "#" title and the last chosen company to the top, so the 19 rows become
		// 21.
		running(() -> again.getAdapter().getItemCount() == 21);
		assertEquals(asList("#", "顺丰速运", "B"), names(again).subList(0, 3));
	}

	@Test
	public void companiesWithoutOtherOrALetterNameListUnderHash() throws Exception {
		// With the server down, only the answer fed in by hand fills the fragment, so the test
		// fixes the input exactly.
		server.stop();
		CourierBookActivity book = Robolectric.buildActivity(CourierBookActivity.class).setup().get();
		((AddressBookFragment) book.getSupportFragmentManager().getFragments().get(0)).onSuccess(0,
				"{\"companyList\":[{\"id\":1,\"name\":\"申通快递\"},{\"id\":2,\"name\":\"1号快递\"}]}");
		RecyclerView rows = book.findViewById(R.id.recyclerview);
		idle(1000);
		// A name that starts with a digit goes under "#", which sorts first, and an answer with no
		// "其他" entries produces no such rows.
		assertEquals(asList("#", "1号快递", "S", "申通快递"), names(rows));
	}

	@Test
	public void expressOrderTakesCompanyTimeVoucherAndTypedTipInExactFen() throws Exception {
		PlaceOrderActivity form = Robolectric.buildActivity(PlaceOrderActivity.class, new Intent().putExtra("intentData", courier(0))).setup().get();
		TextView price = form.findViewById(R.id.placeorder_bottombar_price);
		// Before any option is chosen, the total reads ￥0.0.
		running(() -> price.getText().toString().equals("总价:￥0.0"));
		tap(form.findViewById(R.id.placeorder_select_company));
		// The company comes back with result code 2, the same code the company list returns.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 2,
				new Intent().putExtra("intentData", new Company(new JSONObject("{\"id\":4,\"name\":\"顺丰速运\"}"))));
		tap(form.findViewById(R.id.placeorder_select_time));
		// Submitting the time wheel without turning it picks today's default slot.
		tap(popup().findViewById(R.id.wheel_submit));
		assertEquals("今天 12:00-13:00", text(form, R.id.placeorder_select_time));
		tap(form.findViewById(R.id.placeorder_coupons_layout));
		Intent sent = shadowOf(form).getNextStartedActivityForResult().intent;
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, sent).setup().get();
		RecyclerView chits = coupons.findViewById(R.id.recyclerview);
		running(() -> chits.getAdapter().getItemCount() == 3);
		// Row 2 is the one-yuan voucher, which the form then names.
		tap(row(chits, 2));
		answer(form, sent, coupons);
		assertEquals("1元代金券", text(form, R.id.placeorder_coupons_name));
		tap(form.findViewById(R.id.placeorder_bottombar_tip));
		sent = shadowOf(form).getNextStartedActivityForResult().intent;
		PlayTourDialog tip = Robolectric.buildActivity(PlayTourDialog.class, sent).setup().get();
		// The other-amount field accepts the tip as typed; with 0.29 entered, the total reads
		// ￥1.29 and paying takes exactly 129 from 2000, with no rounding loss in fen.
		tap(tip.findViewById(R.id.playtour_other));
		((EditText) tip.findViewById(R.id.playtour_input)).setText("0.29");
		tap(tip.findViewById(R.id.playtour_finish));
		answer(form, sent, tip);
		assertEquals("总价:￥1.29", price.getText().toString());
		tap(form.findViewById(R.id.placeorder_bottombar_pay));
		running(() -> prefs.getCredits() == 2000 - 129);
		assertEquals(SuccessActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void voucherRowDoesNothingBeforeTheSchoolInfoAnswers() throws Exception {
		// The courier is fetched before the server stops, because courier() asks the server for
		// it.
		Courier courier = courier(0);
		server.stop();
		PlaceOrderActivity form = Robolectric.buildActivity(PlaceOrderActivity.class, new Intent().putExtra("intentData", courier)).setup().get();
		// performClick is used here, not tap, because no answer is awaited; with no school info
		// the voucher row starts nothing.
		form.findViewById(R.id.placeorder_coupons_layout).performClick();
		assertNull(shadowOf(form).getNextStartedActivityForResult());
	}

	@Test
	public void errandPaysGoodsOnlineInExactFenAndOffersTopUpWhenShort() throws Exception {
		PlaceOrderActivity form = errand();
		tap(form.findViewById(R.id.paystyle_ol));
		EditText goods = form.findViewById(R.id.placeorder_ol_number);
		// Goods of 20.01 exceed the 20.00 balance by one fen, so paying opens the not-enough
		// dialog, which shows the balance.
		goods.setText("20.01");
		tap(form.findViewById(R.id.placeorder_bottombar_pay));
		Dialog low = ((NotEnoughDialog) form.getFragmentManager().findFragmentByTag("")).getDialog();
		assertEquals("￥20.0", ((TextView) low.findViewById(R.id.notenough_show)).getText().toString());
		tap(low.findViewById(R.id.notenough_topup));
		// Building the top-up screen from the started intent checks that the dialog's button
		// really opens it.
		Robolectric.buildActivity(TopUpActivity.class, shadowOf(form).getNextStartedActivity()).setup();
		// 19.99 fits the balance: 2000 - 1999 leaves 1 credit, and the form finishes.
		goods.setText("19.99");
		tap(form.findViewById(R.id.placeorder_bottombar_pay));
		running(() -> prefs.getCredits() == 1);
		assertTrue(form.isFinishing());
	}

	@Test
	public void afterTheOrderTheSuccessScreenShowsTheCourierAndLeadsToTheOrderOrHome() throws Exception {
		PlaceOrderActivity form = errand();
		// errand() leaves payment on delivery, so paying needs no balance check.
		tap(form.findViewById(R.id.placeorder_bottombar_pay));
		running(form::isFinishing);
		Intent placed = shadowOf(form).getNextStartedActivity();
		SuccessActivity done = Robolectric.buildActivity(SuccessActivity.class, placed).setup().get();
		assertEquals("阿杰", text(done, R.id.success_name));
		tap(done.findViewById(R.id.success_record));
		Intent order = shadowOf(done).getNextStartedActivity();
		// The order opened from the success screen has the id of the order the form placed.
		assertEquals(((HashMap) placed.getSerializableExtra("intentData")).get("id"), ((Order) order.getSerializableExtra("intentData")).getId());
		TextView total = Robolectric.buildActivity(OrderDetailActivity.class, order).setup().get().findViewById(R.id.orderdetail_value_all);
		running(() -> total.getText().length() > 0);
		// A pay-on-delivery errand shows a total of ￥0.00 on the detail screen.
		assertEquals("￥0.00", total.getText().toString());
		tap(done.findViewById(R.id.success_back_main));
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void schoolPickerPutsNearbySchoolsFirstSearchesAndSavesTheChoice() throws Exception {
		// Pairs of property name and value, which the loop sets two at a time under the location
		// prefix.
		String[] fix = {"street", "广州大学城外环西路230号", "province", "广东省", "city", "广州市", "district", "番禺区"};
		for (int i = 0; i < fix.length; i += 2) {
			System.setProperty("baidu.location." + fix[i], fix[i + 1]);
		}
		SchoolFloorActivity picker = Robolectric.buildActivity(SchoolFloorActivity.class, new Intent().putExtra("classCode", 5)).setup().get();
		RecyclerView schools = picker.findViewById(R.id.recyclerview);
		running(() -> schools.getAdapter().getItemCount() == 2);
		// The nearby school comes first, and its header is shown; typing then filters the list
		// down to one school.
		assertEquals(asList("广州大学", "华南理工大学"), names(schools));
		assertEquals(View.VISIBLE, picker.findViewById(R.id.header_nearschool).getVisibility());
		((EditText) picker.findViewById(R.id.header_edit)).setText("华南");
		assertEquals(asList("华南理工大学"), names(schools));
		tap(row(schools, 0));
		RecyclerView floors = ((ViewAnimator) picker.findViewById(R.id.va_hirachy)).getCurrentView().findViewById(R.id.recyclerview);
		// Buildings are in numeric order: C3 comes before C10, where plain string order would put
		// C10 before C2.
		assertEquals(asList("C1栋", "C2栋", "C3栋", "C10栋", "C12栋"), names(floors));
		tap(row(floors, 2));
		running(picker::isFinishing);
		TestSupport.logIn(prefs);
		// The chosen school and building are saved in AppPrefs.
		assertEquals("华南理工大学 C3栋", AppPrefs.getInstance(picker).getSchool() + " " + AppPrefs.getInstance(picker).getApartment());
	}

	@Test
	public void schoolPickerSkipsAFixWithoutProvinceOrCity() throws Exception {
		// A fix with only a street and no province or city leaves the nearby header hidden.
		System.setProperty("baidu.location.street", "外环西路230号");
		SchoolFloorActivity picker = Robolectric.buildActivity(SchoolFloorActivity.class, new Intent().putExtra("classCode", 5)).setup().get();
		RecyclerView schools = picker.findViewById(R.id.recyclerview);
		running(() -> schools.getAdapter().getItemCount() == 2);
		assertEquals(View.GONE, picker.findViewById(R.id.header_nearschool).getVisibility());
	}

	@Test
	public void registrationPickerReturnsATypedSchoolThatIsNotListed() throws Exception {
		SchoolFloorActivity picker = Robolectric.buildActivity(SchoolFloorActivity.class, new Intent().putExtra("classCode", 13)).setup().get();
		RecyclerView schools = picker.findViewById(R.id.recyclerview);
		running(() -> schools.getAdapter().getItemCount() == 2);
		// With classCode 13, a typed school that is not listed is returned as it is: result code 4
		// with an empty building.
		typeSchool(picker, "清华大学", "清华大学");
		assertEquals(4, shadowOf(picker).getResultCode());
		assertEquals("清华大学", shadowOf(picker).getResultIntent().getStringExtra("select_school"));
		assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("select_floor"));
	}

	@Test
	public void registrationPickerFindsAListedSchoolTypedWithItsBrackets() throws Exception {
		// seed() adds a school whose name uses full-width brackets, so the list grows from 2 to 3.
		seed().getJSONObject("schools").put("中山大学（南校区）", new JSONObject("{\"apartmentList\": [\"榕园1号\"]}"));
		SchoolFloorActivity picker = Robolectric.buildActivity(SchoolFloorActivity.class, new Intent().putExtra("classCode", 13)).setup().get();
		running(() -> ((RecyclerView) picker.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3);
		typeSchool(picker, "中山", "中山大学（南校区）");
		assertFalse(picker.isFinishing());
		// A typed name that matches a listed school goes on to its buildings (child 1) instead of
		// returning.
		assertEquals(1, ((ViewAnimator) picker.findViewById(R.id.va_hirachy)).getDisplayedChild());
	}

	/** Searches for a school, then types its name into the dialog that the list's footer opens and confirms. */
	private static void typeSchool(SchoolFloorActivity picker, String search, String name) {
		((EditText) picker.findViewById(R.id.header_edit)).setText(search);
		// Lets the search filter apply before the footer is tapped.
		idle(100);
		tap(picker.findViewById(R.id.schoolfloor_footer));
		Dialog input = ((SchoolInputDialog) picker.getFragmentManager().findFragmentByTag("")).getDialog();
		((EditText) input.findViewById(R.id.inputschool_content)).setText(name);
		tap(input.findViewById(R.id.dialog_makesure));
	}

	/** The list adapter with a header, a group title among the rows and a footer (as the school picker adds it). */
	@Test
	public void listKeepsHeaderTitleRowsAndFooterApartAndLoadsMoreAtTheLastRow() throws Exception {
		// A bare Activity hosts the adapter, so only ItemAdapter's own behaviour is tested.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		List data = new ArrayList(asList("甲", "乙"));
		ItemAdapter adapter = new ItemAdapter(screen, data, R.layout.item_school);
		List<Integer> loads = new ArrayList<>();
		adapter.setItemListener((action, position, view, o) -> loads.add(position), true, false, false);
		View header = new TextView(screen), title = new TextView(screen), footer = new TextView(screen);
		adapter.addHeaderView(header);
		adapter.addItemView(1, title);
		adapter.addFooterView(footer);
		RecyclerView rows = new RecyclerView(screen);
		rows.setLayoutManager(new LinearLayoutManager(screen));
		rows.setAdapter(adapter);
		screen.setContentView(rows);
		// Adapter positions run header 0, 甲 1, title 2, 乙 3, footer 4.
		assertEquals(asList(header, title, footer), asList(row(rows, 0), row(rows, 2), row(rows, 4)));
		assertEquals("乙", ((TextView) row(rows, 3).findViewById(R.id.item_title)).getText().toString());
		// Binding the last data row fires the listener once, with 2, the index of 乙 in data after
		// the title was inserted.
		assertEquals(asList(2), loads);
		adapter.removeFooterView();
		// addItemView put the title view into the caller's own list at index 1, and removing the
		// footer leaves that list unchanged.
		assertEquals(asList("甲", title, "乙"), data);
	}

	@Test
	public void profileBuildingPickerListsTheGivenSchoolsBuildingsAndReturnsOne() throws Exception {
		// Given a school name under select_floor, the picker opens straight at that school's
		// buildings, so the animator holds two levels.
		SchoolFloorActivity picker = Robolectric.buildActivity(SchoolFloorActivity.class, new Intent().putExtra("select_floor", "广州大学")).setup().get();
		ViewAnimator levels = picker.findViewById(R.id.va_hirachy);
		running(() -> levels.getChildCount() == 2);
		RecyclerView floors = levels.getCurrentView().findViewById(R.id.recyclerview);
		tap(row(floors, 1));
		assertEquals(4, shadowOf(picker).getResultCode());
		// Picking row 1 returns result code 4 with the building name.
		assertEquals("梅苑2栋", shadowOf(picker).getResultIntent().getStringExtra("select_floor"));
	}

	/** The couriers of the user's school as the radar finds them (0 阿杰, 1 小雨), ranked as the list ranks them. */
	private static Courier courier(int index) throws Exception {
		// Takes the index-th entry of the server's sberList and sets rank 1 on it, as the list
		// does.
		Courier courier = new Courier(new JSONObject(TestSupport.call(ApiActions.queryNearSber)).getJSONArray("sberList").getJSONObject(index));
		courier.setRank(1);
		return courier;
	}

	/** The errand form for 阿杰 with a demand typed (payment on delivery); ShareJobsTest orders through it too. */
	static PlaceOrderActivity errand() throws Exception {
		PlaceOrderActivity form = Robolectric.buildActivity(PlaceOrderActivity.class, new Intent().putExtra("intentData", courier(0))).setup().get();
		TextView price = form.findViewById(R.id.placeorder_bottombar_price);
		running(() -> price.getText().length() > 0);
		// The errand option is the second child of the express option's parent.
		tap(((ViewGroup) form.findViewById(R.id.courier_express).getParent()).getChildAt(1));
		TextView payTip = form.findViewById(R.id.placeorder_pt_notice);
		// Waiting for the payment notice ensures the errand mode has loaded before the demand is
		// typed.
		running(() -> payTip.getText().length() > 0);
		((EditText) form.findViewById(R.id.placeorder_pt_demand)).setText("帮我带一份烧鹅饭");
		return form;
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Hands the result of a screen opened for a result back to the screen that opened it. */
	private static void answer(Activity parent, Intent sent, Activity child) {
		shadowOf(parent).receiveResult(sent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static List<String> names(RecyclerView rows) {
		ItemAdapter adapter = (ItemAdapter) rows.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			Object item = adapter.getItem(i);
			// TextView items are titles; couriers give their nickname and companies their name;
			// anything else must be a String, or the cast throws.
			names.add(item instanceof TextView ? ((TextView) item).getText().toString()
					: item instanceof Courier ? ((Courier) item).getNickName() : item instanceof Company ? ((Company) item).getName() : (String) item);
		}
		return names;
	}

	/** Waits for answers while the clock runs on (the main screen's animations hold the looper until frames pass). */
	private static void running(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 15 s of wall time; each pass advances the looper by 20 ms and then
		// sleeps 5 ms, so answers arriving from other threads have time to land.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("no answer in time", System.currentTimeMillis() < end);
			idle(20);
		}
	}

	private static void idle(long millis) {
		// Advances in 10 ms steps, so callbacks posted along the way run in order; the total
		// rounds up to a whole number of steps, so 15 ms runs 20.
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Taps a view as a user does: after a pause (AppUtils.isFastClick drops taps within 800 ms), then lets its animation end. */
	private static void tap(View view) {
		idle(1000);
		view.performClick();
		idle(1000);
	}

	private static View row(RecyclerView rows, int position) {
		// Unlike the scrolling row in the order tests, this one only idles, so it works only for
		// rows that are already laid out.
		idle(100);
		return rows.findViewHolderForAdapterPosition(position).itemView;
	}
}
