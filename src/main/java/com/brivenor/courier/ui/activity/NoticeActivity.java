/*
 * Shows the notices passed in through the "noticeCheck" intent extra, after parseNoticeData adds
 * each one's newest tracking entry. Tapping a notice, swiping it away or confirming the clear-all
 * dialog each pass the notice to markOrderRead, which writes its orderData and the current time
 * back to the CourierOrder row whose _id equals the map's "id". A tap also stores
 * selectedPosition, so onResume removes that notice once the detail screen returns. When the
 * activity finishes, the remaining list is handed to app.setNoticeCheck.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valreza.view.LqcSwipeDismissListView;
import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, LqcSwipeDismissListView.OnDismissCallback,
		ConfirmDialog.ConfirmDialogListener {

	private ArrayList noticeList;
	private LqcSwipeDismissListView listView;
	private NoticeAdapter adapter;
	/**
	 * -1 means no removal is pending; onItemClick sets it and onResume uses it and resets it.
	 */
	private int selectedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initTopBar();
		initView();
	}

	private void initTopBar() {
		((TextView) findViewById(R.id.topbar_name)).setText(R.string.tongzhi);
		TextView menu = (TextView) findViewById(R.id.topbar_menu);
		menu.setText(getString(R.string.clean_all));
		menu.setOnClickListener(this);
	}

	private void initView() {
		// The adapter and every handler read and change this list in place, and parseNoticeData
		// calls size() on it right away, so the extra must be present.
		noticeList = (ArrayList) getIntent().getSerializableExtra(
				"noticeCheck");
		parseNoticeData();

		listView = (LqcSwipeDismissListView) findViewById(R.id.listview);
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
		// Shown whenever the adapter count is zero, for example after clear-all or after the last
		// swipe.
		listView.setEmptyView(findViewById(R.id.not_notice));
		listView.setOnDismissCallback(this);
		listView.setOnItemClickListener(this);
	}
    @Override
    public void onConfirm() {
        // Each notice is written back before the list is cleared, because saveNotices reads the
        // same list.
        saveNotices(noticeList);
        noticeList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel() {
        
    }
    
	@Override
	public void onClick(View v) {
	    // Only the top bar menu registers this listener, so any click here is the clear-all
	    // request.
	    ConfirmDialog confirmDialog=new ConfirmDialog(this, 3);
	    confirmDialog.show(getFragmentManager(), "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume selectedPosition is still -1, so nothing is removed; the size check
		// skips a position the list no longer holds.
		if(selectedPosition >= 0 && noticeList.size() > selectedPosition){
			noticeList.remove(selectedPosition);
			adapter.notifyDataSetChanged();
			selectedPosition = -1;
		}
	}

	/**
	 * The parameter shadows the field; onConfirm passes the field, so every shown notice is
	 * written.
	 */
	private void saveNotices(ArrayList noticeList) {
		int size = noticeList.size();
		HashMap noticeMap;
		for (int i = 0; i < size; i++) {
			noticeMap = (HashMap) noticeList.get(i);
			markOrderRead(noticeMap);
		}
	}

	/**
	 * Opens and closes its own helper on each call, so saving n notices opens the database n
	 * times; if no row has a matching _id, the update changes nothing.
	 */
	private void markOrderRead(HashMap noticeMap) {
		ContentValues values = new ContentValues();
		values.put("orderData",
				(String) noticeMap.get("orderData"));
		values.put("time",
				System.currentTimeMillis());
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update("CourierOrder", values,
				"_id = ?",
				new String[] { String.valueOf(noticeMap.get("id")) });
		db.close();
		dbHelper.close();
	}

	/**
	 * For orderData {"lastResult":{"data":[{"context":"A","time":"T"}]}} the map gains context "A"
	 * and ftime "T" from the first data entry. An empty data array adds neither key, and bad JSON
	 * is logged, after which the loop moves on to the next notice.
	 */
	private void parseNoticeData() {
		int size = noticeList.size();
		for (int index = 0; index < size; index++) {
			HashMap noticeMap = (HashMap) noticeList.get(index);
			String orderData = (String) noticeMap.get("orderData");
			try {
				JSONArray detail = new JSONObject(orderData)
						.getJSONObject("lastResult").getJSONArray("data");
				if (detail.length() > 0) {
					JSONObject latest = detail.getJSONObject(0);
					noticeMap.put("context", latest.getString("context"));
					noticeMap.put("ftime", latest.getString("time"));
				}
			} catch (JSONException e) {
				AppUtils.log("==>", e.toString());
			}
		}
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private class NoticeAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NoticeAdapter() {
			inflater = LayoutInflater.from(NoticeActivity.this);
		}

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// A new row is inflated on every call and convertView is ignored. An empty remark picks
		// the layout without a remark field. Any exception, such as a missing "remark" or a
		// "comLogo" that is not an Integer, replaces the row with the error layout.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			try {
				HashMap noticeMap = (HashMap) noticeList.get(position);
				String remark = noticeMap.get("remark").toString();
				if (TextUtils.isEmpty(remark)) {
					view = inflater.inflate(R.layout.item_notice_check_noremark,
							null);
				} else {
					view = inflater.inflate(
							R.layout.item_notice_check_withremark, null);
					((TextView) view.findViewById(R.id.item_remark))
							.setText(remark);
				}
				((TextView) view.findViewById(R.id.item_orderNumber))
						.setText("快递单号 " + noticeMap.get("orderNumber"));
				((TextView) view.findViewById(R.id.item_context))
						.setText((String) noticeMap.get("context"));
				// The "ftime" key exists only when parseNoticeData found at least one data entry.
				if (noticeMap.containsKey("ftime")) {
					((TextView) view.findViewById(R.id.item_ftime))
							.setText((String) noticeMap.get("ftime"));
				}
				((TextView) view.findViewById(R.id.item_company_name))
						.setText((String) noticeMap.get("comName"));
				view.findViewById(R.id.item_company_logo)
						.setBackgroundResource((Integer) noticeMap
								.get("comLogo"));
			} catch (Exception e) {
				e.printStackTrace();
				view = inflater.inflate(R.layout.layout_data_error, null);
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		HashMap noticeMap = (HashMap) noticeList.get(position);
		markOrderRead(noticeMap);
		// Kept so onResume can drop this notice from the list after the detail screen closes.
		selectedPosition = position;
		Intent intent = new Intent(context, LogisticsInfoActivity.class);
		intent.putExtra("intentData", noticeMap);
		startActivity(intent);
	}

	@Override
	public void onDismiss(int position) {
		// Written back before removal, because after remove the same position refers to the next
		// notice.
		markOrderRead((HashMap) noticeList.get(position));
		noticeList.remove(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// Must run before super.finish so the app gets the list in its current state.
		app.setNoticeCheck(noticeList);
		super.finish();
	}
}
