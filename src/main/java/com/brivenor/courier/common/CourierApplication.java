/*
 * Sets up app-wide singletons, the crash handler and the push service when the process starts. It
 * also offers helpers that screens call through the application context: restarting the app,
 * binding the push alias, gating actions behind a stored login token, and opening a web page in an
 * outside viewer with that token as a query parameter. SessionManager is created first so the
 * later steps and the token checks can read it.
 */
package com.brivenor.courier.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.brivenor.courier.SessionManager;
import com.brivenor.courier.common.init.AppInitializer;
import com.brivenor.courier.common.util.AppUtil;
import com.brivenor.courier.ui.activity.LoginActivity;

/**
 * 全局应用
 */
@SuppressLint({ "InflateParams", "NewApi" })
public class CourierApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化Session
		SessionManager.getInstance(this);
		// 初始化App
		AppInitializer.init(this);
		// 初始化工具类
		AppUtil.init(this);
		// 异常处理
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// 初始化推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		com.d.a.b_2.b(true);
		com.d.a.b_2.a(false);
		com.d.a.b_2.c(this);
	}

	// Starts the app's own launch activity and then ends the process, so the new launch runs in a
	// fresh process. System.exit must come after startActivity, or nothing would be launched.
	final void restartApp() {
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(
				getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory("restart");
		startActivity(intent);
		System.exit(0);
	}

	public void setPushAlias(String phoneNumber) {
		JPushInterface.setAlias(this, phoneNumber, new AliasCallback(this));
	}

	// Returns true when a token is stored. Otherwise it opens the login screen, passing messageId
	// as "classCode", and returns false so the caller can stop. NEW_TASK is required because the
	// activity is started from the application context rather than an activity.
	public boolean requireLogin(int messageId) {
		if (TextUtils.isEmpty(SessionManager.getInstance(this).getToken())) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("classCode", messageId);
			startActivity(intent);
			return false;
		}
		return true;
	}

	// Any failure is caught and ignored, such as no app being able to view the link, so callers
	// get no signal.
	public void openBecomeCourierPage() {
		try {
			String token = SessionManager.getInstance(this).getToken();
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://app.courier.example/app4/becomeMember").buildUpon()
					.appendQueryParameter("cookie", token).build());
			startActivity(intent);
		} catch (Exception e) {
		}
	}

}
