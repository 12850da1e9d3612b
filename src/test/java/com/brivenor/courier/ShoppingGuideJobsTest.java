/*
 * Exercises the first-run guide and the shopping screens under Robolectric against the test
 * server. The guide test checks the page dots, the bitmap size for a fixed screen width, and the
 * jump to MainActivity. The shop tests wait on the grid's cell count as loads arrive, then check
 * the intents that taps produce: class lists take over the home's intentData, and goods pages get
 * the item link as loadurl. They also cover paging, pull-down refresh and a stopped server. The
 * detail test checks that the top bar follows scroll position and that Back walks the web history
 * before finishing.
 */
package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static com.brivenor.courier.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.courier.ui.activity.GuidActivity;
import com.brivenor.courier.ui.activity.GuidBuyDetailActivity;
import com.brivenor.courier.ui.activity.GuidBuyListActivity;
import com.brivenor.courier.ui.activity.GuidBuyMainActivity;
import com.brivenor.courier.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoppingGuideJobsTest extends StandInTest {
	/**
	 * Advances the main looper's clock by the given time, running whatever posted work falls due
	 * within it.
	 */
	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Robolectric hands out each started intent only once, so consecutive calls return successive
	 * launches.
	 */
	private static Intent nextStarted(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "w60dp-h100dp")
	public void guideDecodesItsPagesAtScreenWidthAndTheLastPageOpensMain() {
		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.guid_viewpager);
		RadioGroup dots = guide.findViewById(R.id.guid_point_group);
		assertEquals(3, dots.getChildCount());
		// Selecting page 2 and letting 100 ms pass gives the page listener time to check the third
		// dot.
		pager.setCurrentItem(2);
		idle(100);
		assertTrue(((RadioButton) dots.getChildAt(2)).isChecked());
		// Takes the pager's last child view as the third page.
		ImageView last = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
		// guid_3 is 90 px wide: a 60 px screen decodes it at half, 45 px.
		assertEquals(45, ((BitmapDrawable) last.getDrawable()).getBitmap().getWidth());
		// Tapping the last page must both start MainActivity and finish the guide.
		last.performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void shopHomeShowsBannersClassesAndGoodsAndOpensAClassOrAGoodsPage() throws Exception {
		// The intentData value "3" has to come back unchanged in the class list intent checked at
		// the end of this test.
		GuidBuyMainActivity home = Robolectric.buildActivity(GuidBuyMainActivity.class, new Intent().putExtra("intentData", "3")).setup().get();
		GridView grid = home.findViewById(R.id.gbmain_gridview);
		ViewGroup classes = home.findViewById(R.id.gbmain_class);
		RadioGroup bannerDots = home.findViewById(R.id.img_point);
		// The header row takes two cells, then the first page's ten goods.
		await(() -> grid.getCount() == 12 && classes.getChildCount() == 3);
		assertEquals(2, bannerDots.getChildCount());
		// Index 2 serves as both the child view and the adapter position for the first goods cell.
		View goods = grid.getChildAt(2);
		assertEquals("数据线", text(goods, R.id.item_title));
		grid.performItemClick(goods, 2, grid.getItemIdAtPosition(2));
		Intent page = nextStarted(home);
		assertEquals(GuidBuyDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://item.shop.example/11", page.getStringExtra("loadurl"));

		// Lets a second of queued main-thread work run before the class tap.
		idle(1000);
		// Child index 1 maps to intentIndex "2" with the title "日用".
		View daily = classes.getChildAt(1);
		daily.performClick();
		idle(500);
		Intent list = nextStarted(home);
		assertEquals(GuidBuyListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("intentIndex"));
		assertEquals("日用", list.getStringExtra("title"));
		assertEquals("3", list.getStringExtra("intentData"));
	}

	@Test
	public void shopHomePagesOnAtTheEndAndRefreshesOnPullDown() throws Exception {
		GuidBuyMainActivity home = Robolectric.buildActivity(GuidBuyMainActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.gbmain_gridview);
		await(() -> grid.getCount() == 12);
		// Selecting the last of the 12 cells reaches the end and asks for page 2, which adds one
		// goods cell, making 13.
		grid.setSelection(11);
		await(() -> grid.getCount() == 13);
		// The last rows ask once more (page 3, empty); its answer must land before the pull.
		idle(100);
		// Also waits for the loading dialog, so no request is still running when the pull starts.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());

		// The grid is put back at the top first, so the drag is taken as a pull-down.
		grid.setSelection(0);
		idle(100);
		View pull = home.findViewById(R.id.gbmain_lqcrefreshloadview);
		// Sends one touch that drags from y 100 to y 900, an 800 px pull, with every event sharing
		// the same timestamp.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 900, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
		// The refresh asks for page 1 again, which replaces the goods.
		await(() -> grid.getCount() == 12);
	}

	@Test
	public void shopHomeSaysSoWhenTheShopCannotBeReached() throws Exception {
		// Stopping the server makes the home screen's first request fail.
		server.stop();
		Robolectric.buildActivity(GuidBuyMainActivity.class).setup();
		await(() -> "网络不畅通".equals(ShadowToast.getTextOfLatestToast()));
		// The failure path must also close the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void classListShowsOnlyThatClassesGoods() throws Exception {
		// The list is opened directly with intentIndex "2" and intentData "1", without going
		// through the shop home.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidBuyListActivity.class)
				.putExtra("intentData", "1").putExtra("intentIndex", "2").putExtra("title", "日用");
		GuidBuyListActivity list = Robolectric.buildActivity(GuidBuyListActivity.class, intent).setup().get();
		GridView grid = list.findViewById(R.id.gblist_gridview);
		await(() -> grid.getCount() == 4);
		assertEquals("日用", text(list, R.id.topbar_name));
		// Unlike the home grid, this list has no header cells, so child 0 is already the first
		// goods.
		assertEquals("床帘", text(grid.getChildAt(0), R.id.item_title));
	}

	@Test
	public void goodsPageHidesItsTopBarOnScrollAndGoesBackThroughItsHistory() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidBuyDetailActivity.class)
				.putExtra("loadurl", "http://item.shop.example/1").putExtra("title", "商品详情");
		GuidBuyDetailActivity detail = Robolectric.buildActivity(GuidBuyDetailActivity.class, intent).setup().get();
		WebView web = detail.findViewById(R.id.webview);
		View topbar = detail.findViewById(R.id.topbar);
		// The page loads the loadurl extra as given.
		assertEquals("http://item.shop.example/1", shadowOf(web).getLastLoadedUrl());
		// Scrolling down 300 px hides the top bar.
		web.scrollTo(0, 300);
		assertEquals(View.GONE, topbar.getVisibility());
		// Lets 600 ms pass before scrolling back, and the return to the top brings the bar back.
		idle(600);
		web.scrollTo(0, 0);
		assertEquals(View.VISIBLE, topbar.getVisibility());

		// With two history entries, Back goes to the earlier page instead of closing the screen.
		shadowOf(web).pushEntryToHistory("http://item.shop.example/1");
		shadowOf(web).pushEntryToHistory("http://item.shop.example/2");
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://item.shop.example/1", web.getOriginalUrl());
		assertFalse(detail.isFinishing());
		// The top bar's back button finishes the screen once 500 ms have passed, whatever history
		// remains.
		detail.findViewById(R.id.topbar_back).performClick();
		idle(500);
		assertTrue(detail.isFinishing());
	}
}
