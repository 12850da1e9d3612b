/*
 * Looks up a parcel by tracking number, typed or scanned, and opens LogisticsInfoActivity with the
 * result. The confirm button sends the number and the selected company code through
 * ExpressQueryClient. queryOrder parses the reply, resolves the company with app.getCompanyInfo,
 * and then either shows the CourierOrder row this user already has for that number or shows the
 * reply directly and posts handler message 1. Message 1 uploads the record with saveQueryRecord,
 * and onSuccess then stores it locally through saveOrder. Handler message 0 closes the activity
 * after an existing row is shown and after the upload succeeds or fails. The top-bar menu requests
 * a Taobao express page and opens it in WebViewActivity. orderNumber, companyInfo and orderData
 * carry state between these asynchronous steps.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valreza.qrcode.scan.QrCodeScanner;
import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.DateFormatUtils;
import com.brivenor.courier.common.widget.ExpressQueryClient;
import com.brivenor.courier.common.widget2.LoadingDialog;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class CheckActivity extends BaseActivity implements TextWatcher, View.OnClickListener, HttpRequester.ResponseListener {

	EditText orderNumberEdit;
	EditText companyEdit;
	Button sureButton;
	// Set when confirm is tapped, then read by queryOrder, saveOrder and handler message 1.
	String orderNumber = "";
	// Holds comName, comPhone, comCode and comLogo; it stays empty until a company is picked or a
	// reply is parsed, and confirm adds an empty comCode when it is empty.
	HashMap companyInfo = new HashMap();
	// The raw reply text, kept so the upload and saveOrder can use it after queryOrder returns.
	private String orderData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check);
		initTopBar();
		initViews();
	}

	private void initTopBar() {
		TextView tvTopbarName = (TextView) findViewById(R.id.topbar_name);
		tvTopbarName.setText(getString(R.string.chaxun));
		TextView menu = (TextView) findViewById(R.id.topbar_menu);
		menu.setText(getString(R.string.tao_order));
		menu.setOnClickListener(this);
	}

	private void initViews() {
		orderNumberEdit = (EditText) findViewById(R.id.edit_qrcode);
		orderNumberEdit.addTextChangedListener(this);
		companyEdit = (EditText) findViewById(R.id.edit_company);
		companyEdit.setOnClickListener(this);
		companyEdit.addTextChangedListener(this);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);
		findViewById(R.id.check_qr_code).setOnClickListener(this);
	}
	
	// Stores the reply for this user and number: an existing row only gets its orderData replaced,
	// while a new row is filled from companyInfo with state 0 and the current time in
	// milliseconds. Any exception is printed and skipped.
	public void saveOrder(String orderData) {
		try {
			String userID = mSession.getUserId();
			ContentValues values = new ContentValues();
			values.put("orderData", orderData);
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Insert a new record when no existing order row was updated
			int updatedRows = db.update("CourierOrder", values, "userID =" + userID + " and orderNumber = ?", new String[] { orderNumber });
			if (updatedRows == 0) {
				values.put("userID", userID);
				values.put("orderNumber", orderNumber);
				values.put("comName", (String) companyInfo.get("comName"));
				values.put("comPhone", (String) companyInfo.get("comPhone"));
				values.put("comCode", (String) companyInfo.get("comCode"));
				// The cast requires comLogo in companyInfo to be an Integer.
				values.put("comLogo", (Integer) companyInfo.get("comLogo"));
				values.put("remark", "");
				values.put("state", 0);
				values.put("time", System.currentTimeMillis());
				values.put("orderInfo", "");
				db.insert("CourierOrder", null, values);
			}
		    db.close();
		    dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// The company comes from "lastResult.com" in the response. A response without it (no such
	// parcel, or no answer) is refused as unsupported.
	final void queryOrder(String text) {
		try {
			JSONObject jsonObject = new JSONObject(text);
			JSONObject lastResult = jsonObject.getJSONObject("lastResult");
			String comCode = lastResult.getString("com");
			// companyInfo is replaced by the lookup result; an empty map means the code is not
			// known and the order is refused below.
			companyInfo = app.getCompanyInfo(comCode);
		} catch (JSONException e) {
			AppUtils.showToast(context, getString(R.string.unsupport_order));
			return;
		}
		if (companyInfo.isEmpty()) {
			AppUtils.showToast(context, getString(R.string.unsupport_order));
		} else {
			orderData = text;
			ContentValues data = new ContentValues();
			data.put("orderData", text);
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			String userID = mSession.getUserId();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Refreshes the reply stored in an existing row before it is read back.
			int updatedRows = db.update("CourierOrder", data, "userID =" + userID + " and orderNumber = ?", new String[] { orderNumber });
			if (updatedRows >= 0) {
				db.close();
				// Columns are read by position, in this order: id, userID, orderNumber, comName,
				// comPhone, comCode, comLogo, orderData, remark, state, time, orderInfo.
				String query = "SELECT * FROM CourierOrder where userID = " + userID + " and orderNumber = ?";
				Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, new String[] { orderNumber });
				if (cursor.moveToFirst()) {
					HashMap intentData = new HashMap();
					intentData.put("id", cursor.getString(0));
					intentData.put("userID", cursor.getString(1));
					intentData.put("orderNumber", cursor.getString(2));
					intentData.put("comName", cursor.getString(3));
					intentData.put("comPhone", cursor.getString(4));
					intentData.put("comCode", cursor.getString(5));
					intentData.put("comLogo", cursor.getInt(6));
					intentData.put("orderData", cursor.getString(7));
					intentData.put("remark", cursor.getString(8));
					intentData.put("state", cursor.getInt(9));
					// time is stored in milliseconds and is formatted here for display.
					intentData.put("time", DateFormatUtils.formatTime(cursor.getLong(10)));
					intentData.put("orderInfo", cursor.getString(11));
					Intent intent = new Intent(context, LogisticsInfoActivity.class);
					intent.putExtra("intentData", intentData);
					startActivity(intent);
					// For an order already stored there is no upload, and message 0 closes this
					// screen.
					handler.sendEmptyMessage(0);
					db.close();
					return;
				}
			}
			db.close();
			// With no stored row, the details come from companyInfo and the reply; there is no
			// "id" or "time" key because no row exists yet.
			HashMap intentData = new HashMap();
			intentData.put("userID", mSession.getUserId());
			intentData.put("orderNumber", orderNumber);
			intentData.put("comName", companyInfo.get("comName"));
			intentData.put("comPhone", companyInfo.get("comPhone"));
			intentData.put("comCode", companyInfo.get("comCode"));
			intentData.put("comLogo", companyInfo.get("comLogo"));
			intentData.put("orderData", orderData);
			intentData.put("remark", "");
			intentData.put("state", 0);
			Intent intent = new Intent(context, LogisticsInfoActivity.class);
			intent.putExtra("intentData", intentData);
			startActivity(intent);
			// Message 1 sends saveQueryRecord. The local row is written only in onSuccess, and
			// on error nothing is written.
			handler.sendEmptyMessage(1);
		}
	}

	// Result code 2 comes from CourierBookActivity; the chosen Company's getName() is passed to
	// app.getCompanyInfo and the result replaces companyInfo.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 2) {
			companyInfo = app.getCompanyInfo(((Company) data.getSerializableExtra("intentData")).getName());
			companyEdit.setText((String)companyInfo.get("comName"));
		}
	}

	public void openWebPage(String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("loadurl", url);
		intent.putExtra("title", title);
		intent.putExtra("webview_topbar_bg", "#e9741e");
		startActivity(intent);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		;
	}

	// Only the number field decides the button state, although the company field also triggers
	// this method.
	public void afterTextChanged(Editable s) {
		 if (orderNumberEdit.getText().toString().isEmpty()) {
			sureButton.setClickable(false);
			sureButton.setBackgroundColor(getResources().getColor(R.color.button_inactive));
		 } else {
			sureButton.setClickable(true);
			sureButton.setBackgroundColor(getResources().getColor(R.color.button_active));
		 }
	}

	public void onClick(View v) {
		if (AppUtils.isFastClick()) { return; }
		switch (v.getId()) {
			case R.id.topbar_menu:
				// The cookie from the session is the only parameter of the Taobao page request.
				TreeMap params = new TreeMap();
				params.put("cookie", mSession.getCookie());
				new HttpRequester(this).send(this, ApiActions.getTaobaoExpressInfoUrl, params);
				break;
			case R.id.sure_button:
				orderNumber = orderNumberEdit.getText().toString();
				if (TextUtils.isEmpty(orderNumber)) {
					AppUtils.showToast(context, getString(R.string.order_number_cannot_empty));
				} else {
					// An empty comCode lets the query go out without a chosen company; the company
					// is then taken from the reply.
					if (companyInfo.isEmpty()) {
						companyInfo.put("comCode", "");
					}
					HashMap data = new HashMap();
					data.put("orderNumber", orderNumber);
					data.put("comCode", companyInfo.get("comCode"));
					
					// If the dialog is still showing after 10 seconds, it is dismissed and a
					// timeout toast is shown; a reply that arrives first dismisses it, so the
					// timer then does nothing.
					final ProgressDialog dialog = LoadingDialog.show(this);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
								Toast.makeText(context, "请求网络超时", Toast.LENGTH_SHORT).show();
							}
						}
					}, 10 * 1000);
					new ExpressQueryClient(this).query(data, new ExpressQueryClient.QueryCallback() {
						
						@Override
						public void onQueryCompleted(String orderData) {
							dialog.dismiss();
							queryOrder(orderData);
						}
					});
				}
				break;
			case R.id.edit_company:
				Intent intent = new Intent(context, CourierBookActivity.class);
				intent.putExtra("not_tools", "");
				// Request code 2 is matched by the result code 2 that onActivityResult checks.
				startActivityForResult(intent, 2);
				break;
			case R.id.check_qr_code:
				new QrCodeScanner().startScan(this, new QrCodeScanner.ScanCallback() {
					
					@Override
					public void onScanCompleted(String result) {
						// Setting the scanned text triggers afterTextChanged, which enables the
						// confirm button.
						orderNumberEdit.setText(result);
					}

				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onSuccess(int api, String result) {
		try {
			if (api == ApiActions.getTaobaoExpressInfoUrl.id) {
				JSONObject json = new JSONObject(result);
				openWebPage(json.getString("url"), getString(R.string.tao_order));
			} else if (api == ApiActions.saveQueryRecord.id) {
				saveOrder(orderData);
				// After the upload succeeds and the row is stored, message 0 closes the activity.
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int api, int errorCode, String errorMsg) {
		// A failed upload also closes the activity, and every failure, from either api, goes to
		// ErrorHandler.
		if (api == ApiActions.saveQueryRecord.id) {
			handler.sendEmptyMessage(0);
		}
		ErrorHandler.handleError(errorCode, errorMsg);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					finish();
					break;
				case 1:
					// The upload payload is built from the current field values when the message
					// runs, not when it was posted.
					TreeMap data = new TreeMap();
					data.put("orderNumber", orderNumber);
					data.put("comCode", companyInfo.get("comCode"));
					data.put("comName", companyInfo.get("comName"));
					data.put("comLogo", companyInfo.get("comLogo"));
					data.put("orderData", orderData);
					new HttpRequester(CheckActivity.this).send(CheckActivity.this, ApiActions.saveQueryRecord, data);
					break;
					
			}
		}
	};

}
