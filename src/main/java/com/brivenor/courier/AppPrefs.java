/*
 * Keeps one process-wide holder of app settings and session state. It reads and writes the
 * preferences file named after the package, and caches device facts such as version, channel,
 * screen size, cache directory and a device id the first time each is read. Changes go out to
 * Observers as KeyValue pairs through notifyChange. The class is also the ResponseListener for its
 * own background requests (credits, order tips count, service info): onSuccess matches each reply
 * by endpoint id, saves the values and then notifies observers. A cached field that is 0 or empty
 * means it has not been loaded yet.
 */
package com.brivenor.courier;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.HttpRequester.ResponseListener;
import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.model.KeyValue;
import com.brivenor.courier.common.util.AppUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Observable;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AppPrefs extends Observable implements ResponseListener {
	/**
	 * volatile so the double-checked lock in getInstance hands other threads a fully constructed
	 * object.
	 */
	private static volatile AppPrefs instance;
	/**
	 * Always the application context (see getInstance), so the singleton holding it for the life
	 * of the process does not keep an Activity alive.
	 */
	private Context context;
	private SharedPreferences prefs;
	private File cacheDir;
	private String cookie;
	private int versionCode;
	private String versionName;
	private int screenWidth, screenHeight;
	/**
	 * Both are filled on first lookup and then reused; empty means not yet resolved.
	 */
	private String channel, openId;

	private AppPrefs(Context context) {
		synchronized (this) {
			this.context = context;
		}
	}

	/**
	 * The first caller's context decides the stored application context, and later calls ignore
	 * their argument.
	 */
	public static AppPrefs getInstance(Context context) {
		if (instance == null) {
			synchronized (AppPrefs.class) {
				if (instance == null) {
					instance = new AppPrefs(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * The handle is fetched on first use and kept; every getter and setter below goes through
	 * here.
	 */
	public SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * Looked up once from the package manager; on any failure it stays 0, so the next call tries
	 * again.
	 */
	public int getVersionCode() {
		if (versionCode == 0) {
			try {
				PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionCode = packInfo.versionCode;
			} catch (Exception e) {
				versionCode = 0;
			}
		}
		return versionCode;
	}

	/**
	 * On failure it returns the literal "error" without caching it, so the next call looks the
	 * name up again.
	 */
	public String getVersionName() {
		if (TextUtils.isEmpty(versionName)) {
			try {
				PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = packInfo.versionName;
			} catch (Exception e) {
				return "error";
			}
		}
		return versionName;
	}

	// 获取渠道
	public String getChannel() {
		// Reads the UMENG_CHANNEL entry of the application's manifest meta-data, falling back to a
		// fixed default when the key is absent; a missing package returns "NameNotFound" without
		// caching it.
		if (TextUtils.isEmpty(channel)) {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				channel = appInfo.metaData.getString("UMENG_CHANNEL", "OpenQQ");
			} catch (NameNotFoundException e) {
				return "NameNotFound";
			}
		}
		return channel;
	}

	public File getCacheDir() {
		// Recomputed whenever the cached directory is unset or has been deleted since. The
		// internal cache is chosen only when external storage is both not mounted and removable;
		// every other case uses the external cache directory.
		if (cacheDir == null || !cacheDir.exists()) {
			// 外部存储未挂载且可移除时使用内部缓存目录
			if ((!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					&& Environment.isExternalStorageRemovable()) {
				cacheDir = context.getCacheDir(); // 获得缓存文件夹，会随应用卸载而删除
			} else {
				cacheDir = context.getExternalCacheDir();// 获得外部缓存文件夹
			}
		}
		return cacheDir;
	}

	public int getScreenWidth() {
		// Pixel width of the default display, measured once; 0 means not yet measured.
		if (screenWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	public int getScreenHeight() {
		// Measured the same way as the width, and cached separately.
		if (screenHeight == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	public String getOpenId() {
		// Resolves a device id in steps, stopping at the first non-empty value that is not twelve
		// zeros (that string counts as missing): the cached field, the "openid" preference, the
		// first line of a hidden file at the external storage root, the Wi-Fi MAC address without
		// colons, and finally a random UUID. Only ids from the last two steps are written back by
		// saveOpenId. For example, an empty preference and no file fall through to the MAC; if
		// that read fails, a UUID is generated and stored.
		if (TextUtils.isEmpty(openId)) {
			openId = getPrefs().getString("openid", "");
			if (TextUtils.isEmpty(openId) || openId.equals("000000000000")) {
				// read(sdcard).openid.
				final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".macAddress");
				if (file.exists()) {
					FileReader fr;
					try {
						fr = new FileReader(file);
						BufferedReader br = new BufferedReader(fr);
						// Only the first line is used; an empty file gives null, which the next
						// check treats as missing.
						openId = br.readLine();
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// get mac address.
			if (TextUtils.isEmpty(openId) || openId.equals("000000000000")) {
				try {
					WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					// Any failure here, including a null manager or MAC, is caught so the UUID
					// fallback still runs.
					openId = info.getMacAddress().replace(":", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// new uuid.
				if (TextUtils.isEmpty(openId) || openId.equals("000000000000")) {
					openId = UUID.randomUUID().toString();
				}
				saveOpenId(openId);
			}
		}
		return openId;
	}

	// write openid to sharedpref and sdcard.
	@SuppressLint("SdCardPath")
	private void saveOpenId(String openId) {
		// Always overwrites the preference but creates the file only when it is absent, so an
		// existing file keeps its first id; write errors are logged and ignored.
		Editor editor = getPrefs().edit();
		editor.putString("openid", openId);
		editor.commit();
		final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".macAddress");
		try {
			if (!file.exists()) {
				if (file.createNewFile()) {
					BufferedWriter out = new BufferedWriter(new FileWriter(file));
					out.write(openId);
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void notifyChange(String key, Object value) {
		// Observable delivers nothing unless setChanged is called first; each call sends one
		// KeyValue so observers can switch on its key. Package-private so AvatarDownloadCallback
		// can use it.
		super.setChanged();
		super.notifyObservers(new KeyValue(key, value));
	}

	public void notifyLoginExpired(int requestCode) {
		// Observers receive key "goto_login" with the caller's requestCode as the value.
		notifyChange("goto_login", requestCode);
	}

	public void resetSession() {
		// The credentials are read before the wipe so they can be put back; the Editor applies
		// clear() before the puts in the same commit, so only these two keys survive.
		String userId = getUserId();
		String password = getPassword();
		Editor editor = getPrefs().edit();
		editor.clear();
		editor.putString("userID", userId);
		editor.putString("password", password);
		editor.commit();
	}

	public void setCookie(String cookie) {
		// Keeps the cookie in memory and on disk, switches autoLogin off and notifies under
		// "cookie". notifyFailure passes an empty string here to end an expired session.
		this.cookie = cookie;
		Editor editor = getPrefs().edit();
		editor.putString("cookie", cookie);
		editor.putBoolean("autoLogin", false);
		editor.commit();
		notifyChange("cookie", cookie);
	}

	public String getCookie() {
		// Falls back to the stored value only while the in-memory copy is empty.
		if (TextUtils.isEmpty(cookie)) {
			cookie = getPrefs().getString("cookie", "");
		}
		return cookie;
	}

	public void saveCredentials(String phone, String password) {
		Editor editor = getPrefs().edit();
		editor.putString("userID", phone);
		editor.putString("password", password);
		editor.commit();
	}

	public void saveUserInfo(String data) {
		// Parses the login payload: the cookie and avatar are set first, and each of them notifies
		// observers, then the other profile fields are saved in one commit. A missing key throws
		// JSONException, which is only logged, and anything set before it stays set. For example,
		// if "headImgUrl" is absent the cookie is already saved, but no profile field is. The
		// server's "userName" is stored as nickName and "phone" as cellphone.
		try {
			JSONObject result = new JSONObject(data);
			setCookie(result.getString("cookie"));
			setHeadImgUrl(result.getString("headImgUrl"));
			Editor editor = getPrefs().edit();
			editor.putInt("isNeedCompleteSchoolAndApartment", result.getInt("isNeedCompleteSchoolAndApartment"));
			editor.putInt("mode", result.getInt("mode"));
			editor.putString("nickName", result.getString("userName"));
			editor.putString("school", result.getString("school"));
			editor.putString("apartment", result.getString("apartment"));
			editor.putString("roomNum", result.getString("roomNum"));
			editor.putString("cellphone", result.getString("phone"));
			editor.putString("cornetCellphone", result.getString("cornetCellphone"));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void saveProfile(String nickName, String school, String apartment, String roomNum, String cornetCellphone) {
		Editor editor = getPrefs().edit();
		editor.putString("nickName", nickName);
		editor.putString("school", school);
		editor.putString("apartment", apartment);
		editor.putString("roomNum", roomNum);
		editor.putString("cornetCellphone", cornetCellphone);
		editor.commit();
	}

	public void saveSchoolAndApartment(String school, String apartment) {
		Editor editor = getPrefs().edit();
		editor.putString("school", school);
		editor.putString("apartment", apartment);
		editor.commit();
	}

	public int getNeedCompleteSchoolAndApartment() {
		return getPrefs().getInt("isNeedCompleteSchoolAndApartment", 0);
	}

	public void setHeadImgUrl(String headImgUrl) {
		// The given URL is saved first. If it names an existing local file, observers are told at
		// once; otherwise a download starts, and its callback stores the returned path and
		// notifies under the same key. The request id is the current time cast to int.
		saveImgUrl(headImgUrl);
		File img = new File(headImgUrl);
		if (img.exists()) {
			notifyChange("head_imgurl", "");
		} else {
			ImageDownloader.getInstance(context).download(new AvatarDownloadCallback(this),
					(int) System.currentTimeMillis(), headImgUrl);
		}
	}

	/**
	 * Package-private so AvatarDownloadCallback can store the downloaded image's path.
	 */
	final void saveImgUrl(String imgUrl) {
		Editor editor = getPrefs().edit();
		editor.putString("imgUrl", imgUrl);
		editor.commit();
	}

	public String getImgUrl() {
		return getPrefs().getString("imgUrl", "");
	}

	/**
	 * The profile getters trim the stored text; the cellphone, service and credential getters
	 * return it as stored.
	 */
	public String getNickName() {
		return getPrefs().getString("nickName", "").trim();
	}

	public String getSchool() {
		return getPrefs().getString("school", "").trim();
	}

	public String getApartment() {
		return getPrefs().getString("apartment", "").trim();
	}

	public String getRoomNum() {
		return getPrefs().getString("roomNum", "").trim();
	}

	public String getCornetCellphone() {
		return getPrefs().getString("cornetCellphone", "").trim();
	}

	public String getCellphone() {
		return getPrefs().getString("cellphone", "");
	}

	public String getServiceTel() {
		return getPrefs().getString("mServiceTel", "");
	}

	public String getServiceQQ() {
		return getPrefs().getString("mServiceQQ", "");
	}

	public String getUserId() {
		return getPrefs().getString("userID", "");
	}

	public String getPassword() {
		return getPrefs().getString("password", "");
	}

	/**
	 * Clears every preference, credentials and cookie included, leaving only autoLogin set to
	 * true.
	 */
	public void clearAndEnableAutoLogin() {
		Editor editor = getPrefs().edit();
		editor.clear();
		editor.putBoolean("autoLogin", true);
		editor.commit();
	}

	public boolean isAutoLogin() {
		return getPrefs().getBoolean("autoLogin", false);
	}

	public String getLocation() {
		return getPrefs().getString("locationInfo", "");
	}

	public String[] getLocationData() {
		// Splits the stored text on ';'; with nothing stored the result is a one-element array
		// holding an empty string.
		return getLocation().split(";");
	}

	public CookieManager getCookieStore() {
		return CookieManager.getInstance();
	}

	public void requestOrderTipsNum() {
		// Skipped when no cookie is stored; the reply is handled in onSuccess.
		if (!TextUtils.isEmpty(getCookie())) {
			new HttpRequester(context).send(this, ApiActions.getOrderTipsNum);
		}
	}

	public void requestServiceInfo() {
		// Sent even without a cookie.
		new HttpRequester(context).send(this, ApiActions.queryServiceInfo);
	}

	@Override
	public void onSuccess(int serial, String response) {
		JSONObject json;
		try {
			if (serial == ApiActions.getUserCredits.id) {
				json = new JSONObject(response);
				if (json.has("chitNum")) {
					setChitNum(json.getInt("chitNum"));
				}
				setCredits(json.getInt("credits"));
			} else if (serial == ApiActions.getOrderTipsNum.id) {
				json = new JSONObject(response);
				notifyOrderTipsNum(json.getInt("orderTipsNum"));
			} else if (serial == ApiActions.queryServiceInfo.id) {
				json = new JSONObject(response);
				Editor editor = getPrefs().edit();
				editor.putString("mServiceTel", json.getString("serviceTel"));
				editor.putString("mServiceQQ", json.getString("serviceQQ"));
				editor.commit();
				notifyChange("serviceInfo", "");
			}
		} catch (JSONException e) {
			AppUtils.reportEvent("异常了", e.toString());
		}
	}

	/**
	 * Left empty because HttpRequester.notifyFailure already shows a toast and handles an expired
	 * cookie before calling here.
	 */
	@Override
	public void onFailure(int serial, int errcode, String info) {}

	public void markOrderCanceled() {
		// Cancelling an order refreshes the credits balance.
		requestUserCredits();
	}

	public void markOrderListChanged() {
		requestOrderTipsNum();
	}

	public void notifyOrderTipsNum(int num) {
		notifyChange("tipsNum", num);
	}

	public void setCredits(int credits) {
		// Saves the value and notifies observers under "credits".
		Editor editor = getPrefs().edit();
		editor.putInt("mCredits", credits);
		editor.commit();
		notifyChange("credits", credits);
	}

	public int getCredits() {
		return getPrefs().getInt("mCredits", 0);
	}

	public void setChitNum(int chitCount) {
		// Saves the value only; no observer is notified.
		Editor editor = getPrefs().edit();
		editor.putInt("mChitNum", chitCount);
		editor.commit();
	}

	public int getChitNum() {
		return getPrefs().getInt("mChitNum", 0);
	}

	public void requestUserCredits() {
		if (!TextUtils.isEmpty(getCookie())) {
			new HttpRequester(context).send(this, ApiActions.getUserCredits);
		}
	}

	public void withdraw(String account, String money, ResponseListener listener) {
		// The reply goes to the caller's listener, not to this class. The TreeMap keeps keys
		// sorted, and HttpRequester builds its signed parameter string in that order.
		TreeMap params = new TreeMap();
		params.put("account", account);
		params.put("money", money);
		new HttpRequester(context).send(listener, ApiActions.withdraw, params);
	}
}
