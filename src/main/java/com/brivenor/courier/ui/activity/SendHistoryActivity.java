/*
 * Shows two order lists as swipeable pages under a row of radio-button tabs, with a cursor image
 * that slides under the tabs. onCreate builds the pages and tab titles, sizes the cursor to one
 * tab's width and wires up the pager. Page scrolls move the cursor, selecting a page checks the
 * matching tab and refreshes that list, and checking a tab moves the pager. The index in
 * fragments, the pager page index and the RadioGroup child index all refer to the same tab.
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
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.adapter.TabFragmentAdapter;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.ui.fragment.OrderListFragment;

import java.util.ArrayList;

@SuppressLint("HandlerLeak") 
public class SendHistoryActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds the pages in tab order. The same list is handed to the pager adapter, and
	 * onPageSelected casts its entries back to OrderListFragment.
	 */
	ArrayList fragments = new ArrayList();
	private ImageView cursorView;
	private RadioGroup tabGroup;
	private ViewPager viewPager;
	
	private int cursorWidth;
	/**
	 * Cursor x positions in pixels: fromOffset is where the last animation ended, and toOffset is
	 * where the next one ends.
	 */
	private float fromOffset = 0, toOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factivity_sendhistory);
		loadTitle();
		
		tabGroup = (RadioGroup) findViewById(R.id.fragment_tabs);
		Fragment[] fragmentArray = new Fragment[]{new OrderListFragment(0), new OrderListFragment(1)};
		final String[] titleArray = new String[]{"待寄出", "已寄出"};
		
		final int N = fragmentArray.length;
		// Assumes the RadioGroup has at least as many RadioButton children as there are pages.
		for (int i = 0; i < N; i++) {
			fragments.add(fragmentArray[i]);
			((RadioButton) tabGroup.getChildAt(i)).setText(titleArray[i]);
		}
		tabGroup.setOnCheckedChangeListener(this);
		
		setupCursor(N);
		setupViewPager();
		// Posting queues the task on tabGroup's message queue, so it runs after onCreate returns.
		tabGroup.post(new CursorInitTask(this));
	}

	private void loadTitle(){
		((TextView) findViewById(R.id.topbar_name)).setText(getResources().getStringArray(R.array.userinfo_menu)[1]);
	}
	
	public void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(2);
	}

	void animateCursor(){
		TranslateAnimation animation = new TranslateAnimation(fromOffset, toOffset, 0, 0);  
		animation.setFillAfter(true);
		cursorView.startAnimation(animation);  
		// The next animation starts from here, so the cursor moves on from where it stopped
		// instead of jumping back.
		fromOffset = toOffset;
	}
	
	private void setupCursor(int N){
		cursorView = (ImageView) findViewById(R.id.drag_cursor);
		cursorWidth = appPrefs.getScreenWidth() / N;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
		params.width = cursorWidth;
		cursorView.setLayoutParams(params);
		cursorView.invalidate();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		// Example: on a 720 px screen with two tabs, cursorWidth is 360, so halfway from page 0 to
		// page 1 (position 0, offset 0.5) gives 180.
		toOffset = (position + positionOffset) * cursorWidth;
		animateCursor();
	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
		
		((OrderListFragment) fragments.get(position)).refreshData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		final int N = tabGroup.getChildCount();
		for (int i = 0; i < N; i++) {
			if(((RadioButton) tabGroup.getChildAt(i)).isChecked()){
				viewPager.setCurrentItem(i);
				return;
			}
		}
	}

}
