package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static com.brivenor.courier.TestSupport.click;
import static com.brivenor.courier.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.ui.activity.CheckActivity;
import com.brivenor.courier.ui.activity.CheckHistoryActivity;
import com.brivenor.courier.ui.activity.LogisticsInfoActivity;
import com.brivenor.courier.ui.activity.NoticeActivity;
import com.brivenor.courier.ui.dialog.ComplaintsDialog;
import com.brivenor.courier.ui.service.OrderUpdateService;
import com.valreza.qrcode.scan.QrCodeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Parcel tracking: query and save, detail, history, notices, background refresh. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest extends StandInTest {
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		TestSupport.logIn(prefs);
		db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void trackRefusesEmptyAndUnknownSavesScannedParcelThenReopensIt() throws Exception {
		CheckActivity activity = Robolectric.buildActivity(CheckActivity.class).setup().get();
		click(activity, R.id.sure_button);
		assertEquals("单号不能为空", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.edit_company);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 2,
				new Intent().putExtra("intentData", new Company(new JSONObject("{\"id\":3,\"name\":\"中通快递\"}"))));
		assertEquals("中通快递", ((EditText) activity.findViewById(R.id.edit_company)).getText().toString());
		((EditText) activity.findViewById(R.id.edit_qrcode)).setText("XX0000");
		click(activity, R.id.sure_button);
		await(() -> "暂不支持该单号".equals(ShadowToast.getTextOfLatestToast()));
		QrCodeScanner.setCode("ZT7300112233");
		click(activity, R.id.check_qr_code);
		click(activity, R.id.sure_button);
		await(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LogisticsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("中通快递", ((HashMap) next.getSerializableExtra("intentData")).get("comName"));
		assertEquals("zhongtong", column("ZT7300112233", "comCode"));
		assertTrue(column("ZT7300112233", "orderData").contains("广州转运中心"));
		CheckActivity again = Robolectric.buildActivity(CheckActivity.class).setup().get();
		((EditText) again.findViewById(R.id.edit_qrcode)).setText("ZT7300112233");
		click(again, R.id.sure_button);
		await(again::isFinishing);
		assertTrue(((HashMap) shadowOf(again).getNextStartedActivity().getSerializableExtra("intentData")).containsKey("id"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "CourierOrder"));
		ServiceController<OrderUpdateService> service = Robolectric.buildService(OrderUpdateService.class).create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals("0", column("ZT7300112233", "state"));
	}

	@Test
	public void detailTogglesPushEditsRemarkAndOpensComplaintSheet() throws Exception {
		LogisticsInfoActivity activity = Robolectric.buildActivity(LogisticsInfoActivity.class,
				new Intent().putExtra("intentData", parcel("YT8801234567", "1"))).setup().get();
		assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
		click(activity, R.id.bottom_pushstate);
		TextView tip = activity.findViewById(R.id.push_info_show);
		await(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("已开启物流跟踪推送", tip.getText().toString());
		assertEquals("1", column("YT8801234567", "state"));
		click(activity, R.id.bottom_remard);
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("宿舍楼下");
		confirm();
		assertEquals("宿舍楼下", text(activity, R.id.check_remark));
		assertEquals("宿舍楼下", column("YT8801234567", "remark"));
		click(activity, R.id.bottom_complaints);
		ComplaintsDialog sheet = Robolectric.buildActivity(ComplaintsDialog.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		click(sheet, R.id.callphone);
		assertEquals("tel:021-69777888", shadowOf(sheet).getNextStartedActivity().getDataString());
	}

	@Test
	public void pickUpModeLoadsTrackLive() throws Exception {
		HashMap order = parcel("SF1098765432", "0");
		order.put("comCode", "shunfeng");
		order.put("orderData", "");
		LogisticsInfoActivity activity = Robolectric.buildActivity(LogisticsInfoActivity.class,
				new Intent().putExtra("intentData", order).putExtra("takehelpdetail", true)).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar).getVisibility());
		ListView list = activity.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("顺丰速运已收取快件", text(row, R.id.item_context));
	}

	@Test
	public void historyListsByStateDeletesSelectedAndClearsAll() throws Exception {
		parcel("YT0001", "1");
		parcel("YT0002", "0");
		parcel("YT0003", "0");
		CheckHistoryActivity activity = Robolectric.buildActivity(CheckHistoryActivity.class).setup().get();
		List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
		assertEquals(3, count(tabs.get(0)));
		assertEquals(2, count(tabs.get(1)));
		assertEquals(1, count(tabs.get(2)));
		ListView all = (ListView) tabs.get(0).getView();
		all.getOnItemLongClickListener().onItemLongClick(all, null, 0, 0);
		all.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.batchdelete_bar).getVisibility());
		assertEquals("2", text(activity, R.id.checkNumbers));
		click(activity, R.id.batch_delete_sure);
		assertEquals(1, count(tabs.get(0)));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "CourierOrder"));
		click(activity, R.id.topbar_menu);
		confirm();
		assertEquals(0, count(tabs.get(0)));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "CourierOrder"));
	}

	@Test
	public void historyKeepsItsTabsAfterARotation() throws Exception {
		parcel("YT0001", "1");
		parcel("YT0002", "0");
		CheckHistoryActivity activity = Robolectric.buildActivity(CheckHistoryActivity.class).setup().recreate().get();
		List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
		assertEquals(1, count(tabs.get(1)));
		click(activity, R.id.topbar_menu);
		confirm();
		assertEquals(0, count(tabs.get(0)));
	}

	@Test
	public void noticesDismissBySwipeAndClearAllAfterConfirm() throws Exception {
		ArrayList notices = new ArrayList();
		notices.add(parcel("YT0001", "1"));
		notices.add(parcel("YT0002", "0"));
		NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("noticeCheck", notices)).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		assertEquals("已签收 YT0001", text(list.getChildAt(0), R.id.item_context));
		float y = list.getChildAt(0).getTop() + 5;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 10 : 300, y, 0));
		}
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Long.parseLong(column("YT0001", "time")) > 0);
		assertEquals("0", column("YT0002", "time"));
		click(activity, R.id.topbar_menu);
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Long.parseLong(column("YT0002", "time")) > 0);
	}

	@Test
	public void backgroundRefreshStoresUserParcelsWithTrack() throws Exception {
		parcel("OLD0001", "0");
		ServiceController<OrderUpdateService> service = Robolectric.buildService(OrderUpdateService.class).create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertNull(column("OLD0001", "comName"));
		assertEquals("圆通速递", column("YT8801234567", "comName"));
		assertEquals("耳机", column("YT8801234567", "remark"));
		assertEquals("1", column("YT8801234567", "state"));
		assertTrue(column("YT8801234567", "orderData").contains("菜鸟驿站签收"));
	}

	@Test
	public void backgroundRefreshKeepsStoredParcelsWhenTheListFails() throws Exception {
		parcel("OLD0001", "0");
		server.stop();
		ServiceController<OrderUpdateService> service = Robolectric.buildService(OrderUpdateService.class).create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals("圆通速递", column("OLD0001", "comName"));
	}

	/** Saves a parcel row of the demo user as CheckActivity does and returns it as the screens pass it on. */
	private HashMap parcel(String number, String ischeck) {
		ContentValues values = new ContentValues();
		values.put("userID", "13800138000");
		values.put("orderNumber", number);
		values.put("comName", "圆通速递");
		values.put("comPhone", "021-69777888");
		values.put("comCode", "yuantong");
		values.put("comLogo", R.drawable.logo_yuantong);
		values.put("orderData", "{\"lastResult\":{\"com\":\"yuantong\",\"ischeck\":\"" + ischeck
				+ "\",\"data\":[{\"time\":\"2024-04-28 16:20:00\",\"context\":\"" + (ischeck.equals("1") ? "已签收 " : "运输中 ") + number + "\"}]}}");
		values.put("remark", "");
		values.put("state", 0);
		values.put("time", 0);
		HashMap order = new HashMap();
		for (String key : values.keySet()) {
			order.put(key, values.get(key));
		}
		order.put("id", (int) db.insert("CourierOrder", null, values));
		return order;
	}

	private String column(String number, String name) {
		Cursor cursor = db.rawQuery("SELECT " + name + " FROM CourierOrder WHERE orderNumber = ?", new String[] {number});
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	private static int count(Fragment tab) {
		return ((ListView) tab.getView()).getAdapter().getCount();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
