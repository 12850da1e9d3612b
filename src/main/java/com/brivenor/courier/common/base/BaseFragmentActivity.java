/*
 * FragmentActivity base with the same setup as BaseActivity. onCreate fills the application, the
 * single AppPrefs under both mSession and appPrefs, and the two contexts. setContentView wraps the
 * layout root in mHolder.
 */
package com.brivenor.courier.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.common.MyApplication;
import com.brivenor.courier.common.adapter.ItemViewHolder;

public class BaseFragmentActivity extends FragmentActivity {
	public MyApplication app;
	public AppPrefs mSession, appPrefs;
	/** Holder over the root of the layout given to setContentView. */
	public ItemViewHolder mHolder;
	public Context appContext, context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		mSession = appPrefs = AppPrefs.getInstance(this);
		appContext = getApplicationContext();
		context = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// android.R.id.content is the frame that holds the inflated layout, so its child 0 is the
		// root from layoutResID. Calling setContentView with a View leaves mHolder unset.
		mHolder = new ItemViewHolder(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	}
}
