/*
 * Shows the app's about screen: the version name from the session and three rows that respond to
 * taps. Two rows open web pages through the application object. The third copies text to the
 * clipboard and shows a toast, but only when a named package is installed and a further chained
 * call returns true; when the package is missing it shows a prompt string instead. A tap that
 * arrives too soon after the previous one is dropped before any branch runs.
 */
package com.brivenor.courier.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_about);
		initTopbar();
		initViews();
	}

	private void initTopbar() {
		mHolder.setText(R.id.topbar_name, "");
	}

	private void initViews() {
		mHolder.setText(R.id.app_version, "" + mSession.getVersionName());
		findViewById(R.id.about_to_comment).setOnClickListener(this);
		findViewById(R.id.about_to_public).setOnClickListener(this);
		findViewById(R.id.about_to_website).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dropping the quick second tap keeps a double tap from opening two pages or copying
		// twice.
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.about_to_comment:
			app.openWebPage(this, "http://android.myapp.com/myapp/detail.htm?apkName=com.brivenor.courier", "");
			break;
		case R.id.about_to_public:
			if (isPackageInstalled(this, "com.tencent.mm")) {
				if (com.tencent.mm.sdk.openapi.i.a(this, "", false).a()) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("simple_text", "");
					cm.setPrimaryClip(clipData);
					AppUtils.showToast(appContext,
							"公众号已经复制，请黏贴并添加关注",
							10000);
				}
			} else {
				AppUtils.showShortToast(appContext, getString(R.string.share_anzhuangweixin));
			}
			break;
		case R.id.about_to_website:
			app.openWebPage(this, "http://www.homepage.example", "");
			break;

		default:
			break;
		}
	}

	/**
	 * Reports whether the named package is present. An empty or null name gives false without
	 * asking PackageManager, and a successful getApplicationInfo gives true. NameNotFoundException
	 * or any other exception gives false after the stack trace is printed.
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		boolean installed;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				installed = true;

			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
				e.printStackTrace();
			} catch (Exception e) {
				installed = false;
				e.printStackTrace();
			}
		} else {
			installed = false;
		}
		return installed;
	}
}
