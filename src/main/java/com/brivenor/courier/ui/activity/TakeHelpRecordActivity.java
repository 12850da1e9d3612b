/*
 * Shows the courier's help-pickup orders in three swipeable tabs: all orders, those with state 1
 * and those with state 5. Each resume and each page change requests the full list. onSuccess
 * parses it into newest-first maps, and dispatchRecords splits those maps across the three
 * OrderListFragments. The RadioGroup and the ViewPager drive each other: a checked button selects
 * its page, and a selected page checks its button. A cursor one third of the screen wide slides
 * under the tabs as the pager scrolls.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.adapter.TabFragmentAdapter;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.fragment.OrderListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代拿记录
 */
@SuppressLint({"HandlerLeak", "ResourceAsColor", "SimpleDateFormat"})
public class TakeHelpRecordActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, HttpRequester.ResponseListener{

	private ViewPager viewPager;
	private RadioGroup tabGroup;
	private ImageView dragCursor;

	// Page order here matches the RadioButton order in tabGroup; dispatchRecords relies on index 0
	// being "all", 1 "deliver" and 2 "confirm".
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int cursorWidth;
	// X where the last cursor animation ended; animateCursor copies cursorTargetX into it so the
	// next animation starts from there.
	private float cursorStartX = 0;
	private float cursorTargetX = 0;

	private ProgressDialog progressDialog;

	// Parsed orders sorted newest first by order time; filled by onSuccess and read by
	// dispatchRecords.
	private ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factivity_takehelp_record);
		initTopBar();
		initTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadRecords();
	}

	private void initTopBar() {
		((TextView) findViewById(R.id.topbar_name)).setText("代拿记录");
		((TextView) findViewById(R.id.topbar_name)).setTextColor(Color.WHITE);
		findViewById(R.id.topbar_bottomline).setVisibility(View.GONE);
	}
	
	private void initTabs() {
		tabGroup = (RadioGroup) findViewById(R.id.fragment_tabs);

		// Three instances of the same fragment class; they differ only in the data later passed to
		// setData.
		Fragment[] fs = new Fragment[]{new OrderListFragment(), new OrderListFragment(), new OrderListFragment()};
		String[] titles = new String[]{getString(R.string.order_all), "派送中", "待确认"};
		
		for (int i = 0, len = fs.length; i < len; i++) {
			fragments.add(fs[i]);
			((RadioButton) tabGroup.getChildAt(i)).setText(titles[i]);
		}

		tabGroup.setOnCheckedChangeListener(this);

		// Each tab gets an equal share of the screen, e.g. 1080 px / 3 = 360 px cursor width.
		cursorWidth = mSession.getScreenWidth() / fs.length;
		dragCursor = (ImageView) findViewById(R.id.drag_cursor);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dragCursor.getLayoutParams();
		params.width = cursorWidth;
		dragCursor.setLayoutParams(params);
		dragCursor.invalidate();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		// A limit of 2 keeps all three pages alive, so setData can reach each fragment even when
		// it is off screen.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setBackgroundColor(0xffe8e8e8);
	}

	private void loadRecords() {
		TreeMap params = new TreeMap();
		// One request fetches every order; all three tabs are filled from this single response.
		params.put("state", -1 + "");
		new HttpRequester(this).send(this, ApiActions.queryTakeOrderList, params);
	}

	private void animateCursor() {
		TranslateAnimation animation = new TranslateAnimation(cursorStartX, cursorTargetX, 0, 0);
		// Without fillAfter the cursor would jump back to its layout position when the animation
		// ends.
		animation.setFillAfter(true);
		dragCursor.startAnimation(animation);
		cursorStartX = cursorTargetX;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Cursor follows the drag: at position 1 with offset 0.5 and width 360, the target is (1 +
		// 0.5) * 360 = 540.
		cursorTargetX = (position + positionOffset) * cursorWidth;
		animateCursor();
	}

	@Override
	public void onPageSelected(int pos) {
		((RadioButton)tabGroup.getChildAt(pos)).setChecked(true);
		// Every page change triggers a fresh request, on top of the one made in onResume.
		loadRecords();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button's child index is used as the page index, rather than the checkedId
		// view id.
		for (int i = 0, len = tabGroup.getChildCount(); i < len; i++) {
			if (((RadioButton)tabGroup.getChildAt(i)).isChecked()) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
	}
	
	/**
	 * 按状态分类订单 <br>
	 * 派送中 , state = 1 <br>
	 * 待确认 , state = 5
	 */
	private void dispatchRecords() {
		try {
			((OrderListFragment) fragments.get(0)).setData(records);

			int len = records.size();
			ArrayList<HashMap<String, Object>> deliverDatas = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> confirmDatas = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> item;
			for (int i = 0; i < len; i++) {
				item = records.get(i);
				// Unboxing assumes every item has an Integer "state", which onSuccess always puts.
				// States other than 1 and 5 appear only in the "all" tab.
				switch ((Integer) item.get("state")) {
				case 1:
					deliverDatas.add(item);
					break;
				case 5:
					confirmDatas.add(item);
					break;
				}
			}
			((OrderListFragment) fragments.get(1)).setData(deliverDatas);
			((OrderListFragment) fragments.get(2)).setData(confirmDatas);
		} catch (Exception e) {
			AppUtils.showLongToast(appContext, "出现异常，请重试");
		}
	}
	
	@Override
	public void onSuccess(int actionId, String result) {
		try {
			// Each response replaces the previous list rather than appending to it.
			records.clear();
			// Raw order times kept parallel to records, index for index, so the sort can compare
			// longs instead of formatted strings.
			ArrayList<Long> times = new ArrayList<Long>();
			JSONObject jobj = new JSONObject(result);
			JSONArray jarr = jobj.getJSONArray("takeOrderList");
			int len = jarr.length();
			HashMap<String, Object> item;
			for (int i = 0; i < len; i++) {
				jobj = jarr.getJSONObject(i);
				item = new HashMap<String, Object>();
				
				item.put("id", jobj.getInt("id"));
				long time = jobj.getLong("orderTime");
				item.put("orderTime", new SimpleDateFormat("MM月dd日HH:mm").format(new Date(time)));
				String expressCompany = jobj.getString("expressCompany");
				item.put("expressCompany", expressCompany);
				// Merges the company's extra fields into the item; any keys put after this line
				// overwrite same-named keys from it.
				item.putAll(app.getCompanyInfo(expressCompany));
				item.put("nickName", jobj.getString("nickName"));
				item.put("headImgUrl", jobj.getString("headImgUrl"));
				item.put("gender", jobj.getInt("gender"));
				item.put("cellphone", jobj.getString("cellphone"));
				// confirmTime is optional; when it is absent the map simply has no such key.
				if (jobj.has("confirmTime")) {
					item.put("confirmTime", jobj.getString("confirmTime"));
				}
				item.put("orderType", jobj.getInt("orderType"));
				item.put("state", jobj.getInt("state"));
				item.put("isNew", jobj.getInt("isNew"));
				
				// 按下单时间从新到旧插入
				boolean added = false;
				int size = times.size();
				// Insertion sort: the item goes before the first older time. E.g. times [300, 100]
				// and new 200 give [300, 200, 100]. Equal times do not match the strict >, so a
				// later item lands after an earlier one with the same time.
				for (int j = 0; j < size; j++) {
					if (time > times.get(j)) {
						times.add(j, time);
						records.add(j, item);
						added = true;
						break;
					}
				}
				if (!added) {
					times.add(time);
					records.add(item);
				}
			}
		} catch (JSONException e) {
			AppUtils.log("异常了", e.toString());
		}
		dispatchRecords();
		
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onFailure(int actionId, int type, String msg) {
	}

}
