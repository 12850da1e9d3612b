/*
 * Application object that sets up process-wide services at start and offers helpers used across
 * screens. onCreate calls AppUtils.checkSignature, warms the bitmap cache, installs CrashHandler
 * and starts JPush. Activities register through addActivity so that finishAll and restartApp can
 * close them. Other helpers open the main or web screens, check for a stored cookie before gated
 * actions, set the push alias on login and look up courier company details in a fixed table.
 */
package com.brivenor.courier.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.R;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.BitmapCache;
import com.brivenor.courier.ui.activity.MainActivity;
import com.brivenor.courier.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "InflateParams", "NewApi" })
public class MyApplication extends Application {
	// Registered activities, oldest first; only touched inside this object's synchronized methods.
	private List activities = new LinkedList();
	private String[] location;
	private ArrayList noticeCheck;
	// 快递公司：编码、名称、客服电话
	private static final String[][] COMPANIES = {{"yuantong", "圆通速递", "021-69777888"}, {"shentong", "申通快递", "95543"},
			{"zhongtong", "中通快递", "95311"}, {"shunfeng", "顺丰速运", "95338"}, {"yunda", "韵达快递", "95546"}, {"ems", "邮政EMS", "11183"},
			{"tiantian", "天天快递", "4001888888"}, {"huitongkuaidi", "百世快递", "95320"}, {"debangwuliu", "德邦物流", "95353"}, {"jd", "京东快递", "950616"}};

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtils.checkSignature(this);
		BitmapCache.getInstance(this);
		// 1.APP错误重启处理
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// JPush
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		com.e.a.b_2.b(true);
		com.e.a.b_2.a(false);
		com.e.a.a_2.a(true);
	}

	public synchronized int getActivityCount() {
		return activities.size();
	}

	public synchronized void addActivity(Activity activity) {
		// Once five or more are listed, entries that are null or already finishing are removed
		// before the new one is added. Stepping i and size back after each removal keeps the scan
		// from skipping the element that shifts into slot i. For example, with five entries where
		// the second is finishing, it is removed and four remain before the add.
		int size = activities.size();
		if (size >= 5) {// 达到5个时清理已结束的Activity
			for (int i = 0; i < size; i++) {
				Activity listed = (Activity) activities.get(i);
				if (listed == null || listed.isFinishing()) {
					activities.remove(i);
					i--;
					size--;
				}
			}
		}
		activities.add(activity);
	}

	public synchronized void finishAll() {
		// Finishes every listed activity that is still running, then empties the list; an
		// exception is logged and swallowed, which can leave the list uncleared.
		try {
			int size = activities.size();
			for (int i = 0; i < size; i++) {
				Activity activity = (Activity) activities.get(i);
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
			activities.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** App重启 */
	final void restartApp() {
		// Activities are closed first, then the launch intent for this package is started and
		// System.exit ends the current process.
		finishAll();
		final Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(
				getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory("restart");
		startActivity(intent);
		System.exit(0);
	}

	public void setLocation(String[] location) {
		this.location = location;
	}

	/** 按快递公司编码或名称取公司信息（comCode、comName、comPhone、comLogo），不支持的公司返回空表 */
	public HashMap getCompanyInfo(String comCode) {
		// Matches a row by code or by display name; the rows are distinct, so at most one fills
		// the map, and an unknown company gives an empty map. Only the first row's company gets
		// its own logo resource; the others share the generic circle logo.
		HashMap info = new HashMap();
		for (String[] company : COMPANIES) {
			if (company[0].equals(comCode) || company[1].equals(comCode)) {
				info.put("comCode", company[0]);
				info.put("comName", company[1]);
				info.put("comPhone", company[2]);
				info.put("comLogo", company[0].equals("yuantong") ? R.drawable.logo_yuantong : R.drawable.courier_logo_circle);
			}
		}
		return info;
	}

	public void setNoticeCheck(ArrayList noticeCheck) {
		this.noticeCheck = noticeCheck;
	}

	public void onBootDialogConfirmed() {
		finishAll();
	}

	public void backToMain(Context activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	// 设置极光推送别名
	public void onLogin(String alias) {
		JPushInterface.setAlias(this, alias, new AliasCallback(this));
	}

	public boolean checkAccess(int requestCode) {
		// True when a cookie is stored; otherwise observers get a "goto_login" event carrying
		// requestCode, and false is returned.
		AppPrefs prefs = AppPrefs.getInstance(this);
		boolean hasOAuth = !TextUtils.isEmpty(prefs.getCookie());
		if (!hasOAuth) {
			prefs.notifyLoginExpired(requestCode);
		}
		return hasOAuth;
	}

	public void openWebPage(Context activity, String url, String title) {
		String loadurl;
		// A URL not starting with "http" is treated as relative to the server's /app5/ path, so
		// "help.html" becomes the base URL plus /app5/help.html.
		if (!url.startsWith("http")) {
			loadurl = "https://app.service.example/app5/" + url;
		} else {
			loadurl = url;
		}
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("loadurl", loadurl);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	public void openPartTimeJob() {
		Intent intent = new Intent();
		try {
			String cookie = AppPrefs.getInstance(this).getCookie();
			// NEW_TASK is needed because this starts from the application context, not an
			// Activity. The stored cookie travels as a query parameter, and any failure, such as
			// no app to handle the intent, is logged.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse("https://app.service.example/app5/becomeSber?cookie=" + cookie));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
