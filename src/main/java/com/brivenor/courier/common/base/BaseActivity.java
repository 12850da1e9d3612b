/*
 * Gives each activity shared handles, set in onCreate: the application, the one AppPrefs instance
 * under both mSession and userInfo, and the application and activity contexts. After
 * setContentView it also holds mHolder over the layout root, and onDestroy detaches observing
 * screens from the session.
 */
package com.brivenor.courier.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.Observer;

import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.common.MyApplication;
import com.brivenor.courier.common.adapter.ItemViewHolder;
import com.brivenor.courier.common.util.KeyboardUtils;

public class BaseActivity extends Activity {
	public MyApplication app;
	public AppPrefs mSession, userInfo;
	/** Holder over the root of the layout given to setContentView. */
	public ItemViewHolder mHolder;
	public Context appContext, context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		// Both names point to the same instance, so reads and observers through either see the
		// same session.
		mSession = userInfo = AppPrefs.getInstance(this);
		appContext = getApplicationContext();
		context = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The content frame's first child is the root inflated from layoutResID. Only this int
		// overload sets mHolder; the View overloads leave it as it was.
		mHolder = new ItemViewHolder(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	}

	/** A screen that observes the session stops at destroy, also when a recreation (a rotation) destroys it without finish. */
	@Override
	protected void onDestroy() {
		if (this instanceof Observer) {
			mSession.deleteObserver((Observer) this);
		}
		super.onDestroy();
	}

	protected void hideInput() {
		KeyboardUtils.hideKeyboard(getWindow().getDecorView());
	}
}
