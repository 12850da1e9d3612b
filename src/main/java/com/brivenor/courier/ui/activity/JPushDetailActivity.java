/*
 * Shows the title and body of a notification taken from intent extras, with one confirm button.
 * Confirming and pressing back take the same exit path. When the launching intent does not mark
 * the app as running, BootActivity is started in a new, cleared task before this screen closes, so
 * the user does not end up with no screen to return to.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;

public class JPushDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept from onCreate so the exit handlers can read the isRunning extra.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_jpush_detail);
		intent = getIntent();
		showTitle();
		showContent();
	}

	private void showTitle() {
		if (intent.hasExtra("jTitle")) {
			String jTitle = intent.getStringExtra("jTitle");
			// A present but empty title falls back to a default text. Without the extra, the
			// layout's own title stays.
			if (TextUtils.isEmpty(jTitle))
				mHolder.setText(R.id.topbar_name, "通知详情");
			else
				mHolder.setText(R.id.topbar_name, jTitle);
		}
		// The top bar's back arrow is hidden, so the exits are the confirm button and the hardware
		// back key, which both run the isRunning check.
		mHolder.findView(R.id.topbar_back).setVisibility(View.INVISIBLE);
	}

	private void showContent() {
		if (intent.hasExtra("jContent")) {
			String jContent = intent.getStringExtra("jContent");
			if (TextUtils.isEmpty(jContent))
				((TextView) findViewById(R.id.jpush_content)).setText("");
			else
				((TextView) findViewById(R.id.jpush_content)).setText(jContent);
		}
		findViewById(R.id.jpush_btn_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A missing isRunning extra counts as false, so BootActivity is started.
		if (!intent.getBooleanExtra("isRunning", false)) {
			Intent bootIntent = new Intent(this, BootActivity.class);
			bootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(bootIntent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Same exit as onClick; the back event is consumed once finish has been called.
				if (!intent.getBooleanExtra("isRunning", false)) {
					Intent bootIntent = new Intent(this, BootActivity.class);
					bootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(bootIntent);
				}
				finish();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
