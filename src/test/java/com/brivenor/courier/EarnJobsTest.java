package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static com.brivenor.courier.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.courier.ui.activity.EarnActivity;
import com.brivenor.courier.ui.activity.EarnDetailActivity;
import com.brivenor.courier.ui.activity.EarnRecordActivity;
import com.brivenor.courier.ui.activity.EarnTaskActivity;
import com.brivenor.courier.ui.activity.RecordActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest extends StandInTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.logIn(prefs);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView taskList(EarnTaskActivity activity) {
		return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
	}

	private static void clickFirstTask(EarnTaskActivity tasks) throws Exception {
		ListView list = taskList(tasks);
		await(() -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
	}

	@Test
	public void hubShowsCoinsSignsInAndOpensATask() throws Exception {
		EarnActivity hub = start(EarnActivity.class, new Intent());
		TextView sign = hub.findViewById(R.id.earn_sign_layout);
		TextView balance = hub.findViewById(R.id.earn_balance);
		await(() -> "2000".contentEquals(balance.getText()));
		sign.performClick();
		await(() -> "已签到".contentEquals(sign.getText()));
		assertEquals("2010", balance.getText().toString());
		assertEquals("明日签到+20金币", text(hub, R.id.earn_sign_coins));
		((ListView) hub.findViewById(R.id.listview)).performItemClick(null, 2, 0);
		assertEquals(0, shadowOf(hub).getNextStartedActivity().getIntExtra("task_type", -1));
		hub.finish();
		assertEquals("", prefs.getPrefs().getString("cookie", ""));
	}

	@Test
	public void doneTaskLeavesTheRefreshedList() throws Exception {
		EarnTaskActivity tasks = start(EarnTaskActivity.class, new Intent().putExtra("task_type", 1));
		clickFirstTask(tasks);
		IntentForResult started = shadowOf(tasks).getNextStartedActivityForResult();
		assertEquals(1, started.intent.getIntExtra("detail_type", -1));
		EarnDetailActivity detail = start(EarnDetailActivity.class, started.intent);
		assertEquals(5, ((ViewGroup) detail.findViewById(R.id.detail_layout)).getChildCount());
		detail.findViewById(R.id.detail_submit).performClick();
		await(detail::isFinishing);
		assertEquals(5, shadowOf(detail).getResultCode());
		shadowOf(tasks).receiveResult(started.intent, 5, new Intent());
		await(() -> taskList(tasks).getCount() == 0);
	}

	@Test
	public void tasksAndDetailSurviveARotation() throws Exception {
		ActivityController<EarnTaskActivity> tasks = Robolectric.buildActivity(EarnTaskActivity.class, new Intent().putExtra("task_type", 1)).setup();
		clickFirstTask(tasks.get());
		Intent started = shadowOf(tasks.get()).getNextStartedActivityForResult().intent;
		tasks.recreate();
		assertEquals(1, tasks.get().getSupportFragmentManager().getFragments().size());
		EarnDetailActivity detail = Robolectric.buildActivity(EarnDetailActivity.class, started).setup().recreate().get();
		assertEquals(5, ((ViewGroup) detail.findViewById(R.id.detail_layout)).getChildCount());
	}

	@Test
	public void sharedMicroTaskIsRecordedWithItsServerState() throws Exception {
		EarnTaskActivity tasks = start(EarnTaskActivity.class, new Intent().putExtra("task_type", 3));
		clickFirstTask(tasks);
		EarnDetailActivity detail = start(EarnDetailActivity.class, shadowOf(tasks).getNextStartedActivityForResult().intent);
		detail.findViewById(R.id.detail_submit).performClick();
		IntentForResult share = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
		shadowOf(detail).receiveResult(share.intent, Activity.RESULT_OK, null);
		await(detail::isFinishing);
		RecordActivity records = start(RecordActivity.class, new Intent().putExtra("task_type", 3));
		ListView list = records.findViewById(android.R.id.list);
		await(() -> list.getCount() == 1 && ((HashMap) list.getItemAtPosition(0)).containsKey("img"));
		assertEquals("+30", ((HashMap) list.getItemAtPosition(0)).get("credits"));
		assertEquals(R.drawable.earn_finish_1, ((HashMap) list.getItemAtPosition(0)).get("img"));
		server.stop();
		assertEquals(1, ((ListView) start(RecordActivity.class, new Intent().putExtra("task_type", 3)).findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void sharedTaskIsListedInItsRecords() throws Exception {
		EarnTaskActivity tasks = start(EarnTaskActivity.class, new Intent().putExtra("task_type", 2));
		clickFirstTask(tasks);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(tasks).getNextStartedActivity().getAction());
		await(() -> "分享成功,任务已提交".equals(ShadowToast.getTextOfLatestToast()));
		clickFirstTask(tasks);
		await(() -> "该任务已完成".equals(ShadowToast.getTextOfLatestToast()));
		TextView balance = start(EarnActivity.class, new Intent()).findViewById(R.id.earn_balance);
		await(() -> "2020".contentEquals(balance.getText()));
		ListView list = start(RecordActivity.class, new Intent().putExtra("task_type", 2)).findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		assertEquals("分享闪电帮红包页", ((HashMap) list.getItemAtPosition(0)).get("taskTitle"));
	}

	@Test
	public void withdrawRecordsComeFromTheServer() throws Exception {
		EarnRecordActivity lists = start(EarnRecordActivity.class, new Intent());
		ListView withdrawList = lists.findViewById(R.id.earnrecord_tx_listview);
		withdrawList.performItemClick(withdrawList.getChildAt(0), 0, 0);
		RecordActivity records = start(RecordActivity.class, shadowOf(lists).getNextStartedActivity());
		ListView list = records.findViewById(android.R.id.list);
		await(() -> list.getCount() == 1);
		assertEquals("提现金额  500", ((HashMap) list.getItemAtPosition(0)).get("money"));
	}
}
