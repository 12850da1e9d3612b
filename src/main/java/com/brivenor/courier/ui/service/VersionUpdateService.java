package com.brivenor.courier.ui.service;

import android.content.Intent;
import android.os.IBinder;

import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.HttpRequester.ResponseListener;
import com.brivenor.courier.common.base.BaseService;
import com.brivenor.courier.common.model.UpdateInfo;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.dialog.UpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本
 */
public class VersionUpdateService extends BaseService implements ResponseListener {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new HttpRequester(context).send(this, ApiActions.updateVersion);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onSuccess(int serial, String response) {
		// errcode 1 (a newer version) hands over the whole answer; errcode 0 only its empty data.
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("errcode") == 1) {
				Intent intent = new Intent(context, UpdateDialog.class);
				intent.putExtra("intentData", new UpdateInfo(json.getJSONObject("data")));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (JSONException e) {
			AppUtils.reportEvent("------Update-------", e.toString());
		}
		stopSelf();
	}

	@Override
	public void onFailure(int serial, int errcode, String info) {
		stopSelf();
	}
}
