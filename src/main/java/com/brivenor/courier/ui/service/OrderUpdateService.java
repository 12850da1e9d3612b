/*
 * Background service that syncs the current user's orders. onStartCommand requests the user's
 * order list. On success it deletes this user's CourierOrder rows, inserts one row for each order
 * whose company code resolves locally, reloads those rows into the orders list, and starts one
 * ExpressQueryClient query per row, each with an OrderQueryCallback holding this service and the
 * row id. updateOrderData and onOrderQueried are package-visible for that callback. The
 * finishedCount and orderTotal fields decide when stopSelf runs, and the service also stops at
 * once on a request failure or an empty list.
 */
package com.brivenor.courier.ui.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.MyApplication;
import com.brivenor.courier.common.base.BaseService;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.widget.ExpressQueryClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台更新全部订单
 * 
 */
public class OrderUpdateService extends BaseService implements HttpRequester.ResponseListener {
	/**
	 * 要更新的订单总数
	 * */
	private int orderTotal = 0;
	/**
	 * 已经更新完成的订单数
	 * */
	private int finishedCount = 0;
	/**
	 * Holds one HashMap per loaded row with "id", "orderNumber" and "comCode"; refreshOrders reads
	 * entries by index to start the queries.
	 */
	private ArrayList orders = new ArrayList();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This user's rows are cleared only once the fetched list has been parsed (onSuccess). After
		// that, saveOrders' update matches a row only when the same order number repeats within one
		// response.
		queryExpressList();
		return super.onStartCommand(intent, flags, startId);
	}

	private void clearLocalOrders() {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every stored row for the current user id, so the table holds only what
		// saveOrders writes from the latest response.
		db.delete("CourierOrder", "userID =" + userInfo.getUserId(), null);
		db.close();
		helper.close();
	}

	/**
	 * 查询当前用户下的所有单号
	 * */
	private void queryExpressList() {
		TreeMap param = new TreeMap();
		param.put("cookie", userInfo.getCookie());
		new HttpRequester(context).send(this, ApiActions.getUserExpressList, param);
	}

	/**
	 * 保存单号列表到DB中
	 */
	private void saveOrders(JSONArray data) {
		// Each array item is handled on its own; a JSON or other error skips just that item and
		// the loop continues.
		int size = data.length();
		AppUtils.log("所有查询订单====>" + size, data.toString());
		for (int i = 0; i < size; i++) {
			try {
				JSONObject order = data.getJSONObject(i);
				String comCode = order.getString("com");
				// 从本地数据取出公司编号对应的一些信息，查询接口必须的参数，也便于后面解析
				HashMap<String, Object> company = ((MyApplication) getApplication())
						.getCompanyInfo(comCode);
				// An order whose company code is not found is never stored, so refreshOrders never
				// queries it.
				if (company.isEmpty()) {// 如果根据简称获取不到公司信息，放弃更新此单号
					continue;
				}
				String userId = userInfo.getUserId();
				String orderNumber = order.getString("orderNumber");
				ContentValues values = new ContentValues();
				// 将数据更新为空，保持时间为之前的数据,如果数据库中不存在此数据，才能进入后面的更新过程
				values.put("orderData", "");
				DatabaseHelper helper = new DatabaseHelper(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				int updatedRows = db.update("CourierOrder", values,
						"userID =" + userId + " and orderNumber =?",
						new String[] { orderNumber });
				// Zero updated rows means this order number has not yet appeared in this response,
				// so a full row is inserted with empty orderData and the current time; a later
				// duplicate only resets orderData on the first row.
				if (updatedRows == 0) {// Before update,data no exists in db.
					values.put("userID", userId);
					values.put("orderNumber", orderNumber);
					values.put("comName",
							(String) company.get("comName"));
					values.put("comPhone",
							(String) company.get("comPhone"));
					values.put("comCode",
							(String) company.get("comCode"));
					values.put("comLogo",
							(Integer) company.get("comLogo"));
					values.put("remark", order.getString("remark"));
					values.put("state",
							order.getInt("state"));
					values.put("time",
							System.currentTimeMillis());
					values.put("orderInfo",
							order.toString());
					db.insert("CourierOrder", null, values);
				}
				db.close();
				helper.close();
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 从DB中取出当前用户的所有订单
	 */
	private void loadOrdersFromDb() {
		String sql = "SELECT * FROM CourierOrder where userID = "
				+ userInfo.getUserId();
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		// Columns are read by position (0 id, 2 order number, 5 company code), so this depends on
		// the CourierOrder column order.
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, Object> order = new HashMap<String, Object>();
				order.put("id", cursor.getInt(0));
				order.put("orderNumber", cursor.getString(2));
				order.put("comCode", cursor.getString(5));
				orders.add(order);
			} while (cursor.moveToNext());
		}

		cursor.close();
		helper.close();
	}

	/**
	 * Targets a single row by _id and stores the fetched data together with the current time.
	 */
	final void updateOrderData(int orderId, String orderData) {
		ContentValues values = new ContentValues();
		values.put("orderData", orderData);// 更新为网络最新的数据
		values.put("time", System.currentTimeMillis());// 更新时间
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("CourierOrder", values,
				"_id =" + orderId, null);
		db.close();
		helper.close();
	}

	/**
	 * 刷新单号列表
	 */
	private void refreshOrders() {
		loadOrdersFromDb();
		if (orders.isEmpty()) {
			stopSelf();
		} else {
			// orderTotal is fixed before any query is sent, so completions can be counted against
			// it; each query is tagged with its row id.
			orderTotal = orders.size();
			for (int i = 0; i < orderTotal; i++) {
				ExpressQueryClient client = new ExpressQueryClient(context);
				HashMap<String, Object> param = (HashMap<String, Object>) orders
						.get(i);
				client.query(param, new OrderQueryCallback(this, (Integer) param.get("id")));
			}
		}
	}

	/**
	 * Each call counts one finished query; with 3 rows, the third call stops the service.
	 */
	final void onOrderQueried() {
		finishedCount++;
		if (finishedCount == orderTotal) {
			stopSelf();
		}
	}

	@Override
	public void onSuccess(int serial, String response) {
		// Only the order-list response is handled. If it fails to parse, the exception is thrown
		// before clearLocalOrders, so stored rows are left unchanged and the service is not
		// stopped here.
		if (serial == ApiActions.getUserExpressList.id) {
			try {
				JSONArray data = new JSONObject(response).getJSONArray("recvExpressList");
				clearLocalOrders();
				saveOrders(data);// API请求到本地订单的保存
				refreshOrders();// 本地DB最新订单与网络同步
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(int serial, int errorCode, String errorMsg) {
		// Any request failure stops the service without touching the database.
		stopSelf();
	}

}
