/*
 * Shows a swipeable guide of full-screen images with a row of dots beneath it, then hands over to
 * MainActivity. setupViews builds one ImageView and one RadioButton dot for each entry in
 * guidImages, gives the views to the pager adapter and checks the first dot. The pager callbacks
 * keep the checked dot in step with the page and count the scroll callbacks made on the last page.
 * A tap on the last image, an overscroll past it, or a failed image load all reach finish, which
 * is overridden to start MainActivity before closing.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valreza.adapter.GuidPagerAdapter;
import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager pager;

	private RadioGroup pointGroup;

	private List pageViews;

	/**
	 * Counts consecutive onPageScrolled callbacks that report the last page; a callback for any
	 * other page resets it to zero.
	 */
	private int lastPageSwipes = 0;

	/**
	 * Sets the page order, and its length sets both the number of pages and the number of dots.
	 */
	private static final int[] guidImages = new int[] { R.drawable.guid_1, R.drawable.guid_2, R.drawable.guid_3 };

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		setupViews();
	}

	@SuppressWarnings("deprecation")
	private void setupViews() {

		pageViews = new ArrayList();
		pager = (ViewPager) findViewById(R.id.guid_viewpager);
		pager.setOffscreenPageLimit(0);
		GuidPagerAdapter adapter = new GuidPagerAdapter(pageViews);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		pointGroup = (RadioGroup) findViewById(R.id.guid_point_group);

		int len = guidImages.length;
		// This one params object is shared by every page.
		ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		for (int i = 0; i < len; i++) {
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(itemParams);
			// Scale 1 asks for a bitmap as wide as the screen; on a 1080-pixel-wide screen the
			// retries ask for 540, 360, 270 and then 216.
			loadScaledImage(view, guidImages[i], 1);

			// Only the last page listens for taps, so tapping it ends the guide.
			if (i == guidImages.length - 1) {
				view.setOnClickListener(this);
			}
			pageViews.add(view);

			RadioButton radioButton = new RadioButton(this);
			radioButton.setBackgroundResource(R.drawable.guid_point_selector);
			radioButton.setButtonDrawable(android.R.color.transparent);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(14, 14);
			params.setMargins(5, 3, 5, 3);
			pointGroup.addView(radioButton, params);

			if (i == 0) {
				radioButton.setChecked(true);
			}
		}
		// The adapter was created before the loop added any views, so the pager is told to refresh
		// once every page exists.
		adapter.notifyDataSetChanged();
	}

	// On OutOfMemoryError retries with a smaller target width, giving up after five attempts
	private void loadScaledImage(ImageView imageView, int resId, int scale) {
		try {
			int reqWidth = mSession.getScreenWidth() / scale;
			Bitmap bitmap = BitmapUtils.decodeBitmap(getResources(), resId, reqWidth);
			imageView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			if (scale < 5) {
				loadScaledImage(imageView, resId, ++scale);
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling the superclass skips the default key handling, the back
		// key included.
		return false;
	}

	@Override
	public void onClick(View v) {
		pointGroup.setVisibility(View.GONE);
		finish();
	}

	@Override
	public void finish() {
		startActivity(new Intent(this, MainActivity.class));
		super.finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The guide closes when a drag on the last page ends after more than three scroll callbacks.
		if (state == ViewPager.SCROLL_STATE_IDLE && lastPageSwipes > 3) {
			pointGroup.setVisibility(View.GONE);
			finish();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (position == guidImages.length - 1) {
			lastPageSwipes++;
		} else {
			lastPageSwipes = 0;
		}
	}

	@Override
	public void onPageSelected(int position) {
		try {
			// Dots were added in page order, so the current page index is also the dot's child
			// index. Checking it lets the RadioGroup uncheck the previous dot, and a missing child
			// is caught below.
			int currentPage = pager.getCurrentItem();
			RadioButton radioButton = (RadioButton) pointGroup.getChildAt(currentPage);
			radioButton.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
