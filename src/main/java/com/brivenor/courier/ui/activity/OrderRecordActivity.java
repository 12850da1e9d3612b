/*
 * Shows a courier's take-order records in three swipeable pages, each a RecordListFragment, with a
 * radio-button tab row and a sliding cursor under it. Each resume or page selection requests the
 * whole list from the server. onSuccess sorts the returned orders newest first into orders.
 * distributeOrders then gives the full list to page 0, state-1 orders to page 1 and state-5 orders
 * to page 2. Tab checks and page changes drive each other through onCheckedChanged and
 * onPageSelected, while onPageScrolled moves the cursor. initViews must run before loadOrders,
 * since it fills fragments and sets viewPager.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.adapter.TabFragmentAdapter;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.contacts.RecordListFragment;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ResourceAsColor","SimpleDateFormat" })
public class OrderRecordActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, HttpRequester.ResponseListener {
	
	private ViewPager viewPager;
	private RadioGroup tabs;
	private ImageView dragCursor;
	// Width of one tab in pixels, the screen width split evenly over the three pages; the cursor
	// is this wide and moves in steps of it.
	private int tabWidth;
	// currentOffset is where the last cursor animation ended and targetOffset is where the next
	// one should end, both in pixels from the left edge.
	private float currentOffset = 0f, targetOffset = 0f;
	
	// Orders from the latest response, kept newest first by orderTime and cleared at the start of
	// every successful response.
	private ArrayList orders = new ArrayList();
	private ArrayList fragments = new ArrayList();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.factivity_takehelp_record);
		
		initTitle();
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadOrders();
	}
	
	private void initTitle() {
		mHolder.setText(R.id.topbar_name, "");		
	}

	
	private void initViews() {
		tabs = (RadioGroup) findViewById(R.id.fragment_tabs);
		
		// The three pages map to tabs by index, so the RadioGroup must have at least three
		// RadioButton children.
		Fragment[] pages = {new RecordListFragment(), new RecordListFragment(), new RecordListFragment()};
		String[] titles = {getString(R.string.order_all), "", ""};
		for (int i=0, len=pages.length; i<len; ++i) {
			fragments.add(pages[i]);
			RadioButton rb = (RadioButton) tabs.getChildAt(i);
			rb.setText(titles[i]);
		}
		tabs.setOnCheckedChangeListener(this);
		
		// Example: a 1080-pixel screen gives each tab, and the cursor, 360 pixels.
		tabWidth = mSession.getScreenWidth() / pages.length;
		dragCursor = (ImageView) findViewById(R.id.drag_cursor);
		LinearLayout.LayoutParams cursorParams = (LinearLayout.LayoutParams) dragCursor.getLayoutParams();
		cursorParams.width = tabWidth;
		dragCursor.setLayoutParams(cursorParams);
		dragCursor.invalidate();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		// A limit of 2 keeps all three pages alive at once, so distributeOrders can update pages
		// that are not on screen.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setBackgroundColor(0xffe8e8e8);
	}
	
	
	public void loadOrders() {
		TreeMap params = new TreeMap();
		// The same state value is sent on every load; the split by state happens locally in
		// distributeOrders.
		params.put("state", "-1");
		new HttpRequester(appContext).send(this, ApiActions.queryTakeOrderList, params);
		
		// Only the visible page is told to refresh, but the response later fills all three pages.
		int index = viewPager.getCurrentItem();
		RecordListFragment f = (RecordListFragment) fragments.get(index);
		f.scheduleRefresh();		
	}
	
	private void moveCursor() {
		TranslateAnimation ta = new TranslateAnimation(currentOffset, targetOffset, 0, 0);
		// Fill-after keeps the cursor drawn at the animation's end, since a TranslateAnimation
		// does not move the view's layout position.
		ta.setFillAfter(true);
		dragCursor.startAnimation(ta);
		
		// Recording the end lets the next animation start where this one left the cursor.
		currentOffset = targetOffset;
	}
	
	
	/************************************* implements ViewPager *************************************/
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Follows the finger: position 1 halfway to page 2 (offset 0.5) with 360-pixel tabs gives
		// 540 pixels.
		targetOffset = (position + positionOffset) * tabWidth;
		moveCursor();
	}

	@Override
	public void onPageSelected(int position) {
		RadioButton rb = (RadioButton) tabs.getChildAt(position);
		rb.setChecked(true);
		
		loadOrders();
	}
	
	/************************************* implements RadioGroup.OnCheckedChangeListener *************************************/

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Finds the checked button by scanning children rather than by checkedId, so the order of
		// buttons in the layout picks the page.
		for (int i=0, len=tabs.getChildCount(); i<len; ++i) {
			RadioButton rb = (RadioButton) tabs.getChildAt(i);
			if (rb.isChecked()) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
	}
	
	
	private void distributeOrders() {
		try {
			((RecordListFragment) fragments.get(0)).showRecords(orders);
			int len = orders.size();
			
			ArrayList delivering = new ArrayList();
			ArrayList awaitingConfirm = new ArrayList();
			for (int i=0; i<len; ++i) {
				Order r = (Order) orders.get(i);
				switch (r.getState()) {
				case 1:
					delivering.add(r);
					break;
				case 5:
					awaitingConfirm.add(r);
					break;
				default:
					break;
				}
			}
			
			((RecordListFragment) fragments.get(1)).showRecords(delivering);
			((RecordListFragment) fragments.get(2)).showRecords(awaitingConfirm);
		} catch (Exception e) {
			// Any failure while filling pages, such as a fragment of another type, ends in a retry
			// toast.
			AppUtils.showLongToast(appContext, "出现异常，请重试");
		}
	}

	/************************************* implements ResponseListener *************************************/
	
	@Override
	public void onSuccess(int action, String response) {
		try {
			// Clearing first means each response replaces the list rather than adding to it.
			orders.clear();
			// times runs parallel to orders, holding each order's orderTime at the same index.
			ArrayList times = new ArrayList();
			
			JSONArray array = new JSONObject(response).getJSONArray("takeOrderList");
			for (int i=0, len=array.length(); i<len; ++i) {
				JSONObject obj = array.getJSONObject(i);
				Order order = new Order(obj);
				long time = obj.getLong("orderTime");
				// A separate flag is needed because index 0 is also a real insertion point.
				boolean inserted = false;
				
				// Insertion sort, descending: the new order goes before the first order with an
				// earlier time. Example: times [30, 10] and a new 20 gives 20 > 10 at j=1, so the
				// result is [30, 20, 10]. A time at or below all others is appended, so equal
				// times keep response order.
				int index = 0;
				for (int j=0, l=times.size(); j<l; ++j) {
					long t = (Long) times.get(j);
					if (time > t) {
						index = j;
						inserted = true;
						break;
					}
				}
				if (inserted) {
					times.add(index, time);
					orders.add(index, order);
				} else {
					times.add(time);
					orders.add(order);
				}
			}		
		} catch (JSONException e) {
			// A parse error is only reported; orders parsed before it stay in the list and are
			// still distributed below.
			AppUtils.reportEvent("", e.toString());
		}
		distributeOrders();
	}

	// Failed requests leave the pages showing whatever they last held.
	@Override
	public void onFailure(int action, int errorCode, String errorMsg) {}

}
