/*
 * Shows a push notification's title and text, taken from the launching Intent. It closes on the
 * confirm button or the back key. Before closing, it starts StartActivity in a new, cleared task
 * unless the Intent's isRunning flag is true.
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

/**
 * 极光推送通知详情界面
 */
public class JPushDetail extends BaseActivity implements View.OnClickListener {

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_detail);
		intent = getIntent();
		showTitle();
		showContent();
	}

	private void showTitle() {
		// Without the jTitle extra the layout's own title text stays; an empty jTitle gets a
		// default title instead.
		if (intent.hasExtra("jTitle")) {
			String jTitle = intent.getStringExtra("jTitle");
			if (TextUtils.isEmpty(jTitle)) {
				((TextView) findViewById(R.id.topbar_name)).setText("通知详情");
			} else {
				((TextView) findViewById(R.id.topbar_name)).setText(jTitle);
			}
		}
		// The top-bar back button is hidden whether or not a title came in, which leaves the
		// confirm button and the back key as the ways out.
		findViewById(R.id.topbar_back).setVisibility(View.INVISIBLE);

	}

	private void showContent() {
		if (intent.hasExtra("jContent")) {
			String content = intent.getStringExtra("jContent");
			if (TextUtils.isEmpty(content)) {
				((TextView) findViewById(R.id.jpush_content)).setText("");
			} else {
				((TextView) findViewById(R.id.jpush_content)).setText(content);
			}
		}
		// The confirm listener is attached even when no jContent extra is present.
		findViewById(R.id.jpush_btn_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!intent.getBooleanExtra("isRunning", false)) {
			Intent startIntent = new Intent(this, StartActivity.class);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startIntent);
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true. Other keys, and an exception thrown on the back
		// path, fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (!intent.getBooleanExtra("isRunning", false)) {
					Intent startIntent = new Intent(this, StartActivity.class);
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(startIntent);
				}
				this.finish();
				return true;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
