/*
 * A ListView fragment whose row layout, data source and tap behaviour depend on the hosting
 * activity. Under CheckHistoryActivity it loads records from the local CourierOrder table,
 * filtered by delivery state, and supports a batch-select mode driven by the activity's bars.
 * Under SendHistoryActivity it fetches send orders from the server. Otherwise, rows arrive through
 * setData. Every mode shares the records list behind one SimpleAdapter, and this fragment acts as
 * the ViewBinder that formats the special columns.
 */
package com.brivenor.courier.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseFragment;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.ui.activity.CheckHistoryActivity;
import com.brivenor.courier.ui.activity.ErrorHandler;
import com.brivenor.courier.ui.activity.LogisticsInfoActivity;
import com.brivenor.courier.ui.activity.OrderDetailActivity;
import com.brivenor.courier.ui.activity.SendHistoryActivity;
import com.brivenor.courier.ui.activity.SendOrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表：每行是一个订单HashMap（id、orderType、state、headImgUrl、expressCompany、orderTime、gender、isNew），点击打开订单详情。
 * 在 CheckHistoryActivity 中是本地查询记录（CourierOrder 表）列表：type 1 全部，2 未签收，3 已签收，长按进入批量删除。
 * 在 SendHistoryActivity 中是寄件单列表：type 0 待寄出，1 已寄出，点击打开寄件详情
 */
public class OrderListFragment extends BaseFragment implements SimpleAdapter.ViewBinder, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, HttpRequester.ResponseListener {
	/**
	 * Indexed by a row's integer state; for example, state 1 shows 派送中, while 6 or -1 shows blank
	 * text.
	 */
	private static final String[] STATES = {"待接单", "派送中", "已确认", "已取消", "待派送", "待确认"};
	private ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;
	private int type;
	private CheckHistoryActivity history;
	/**
	 * Row positions selected in batch mode. A non-empty set means batch mode is on, which changes
	 * what a tap does.
	 */
	private HashSet<Integer> selected = new HashSet<Integer>();

	public OrderListFragment() {
	}

	public OrderListFragment(int type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		// The activity type is checked once, here. Outside CheckHistoryActivity the history field
		// stays null, and onItemClick uses that to choose its branch.
		if (activity instanceof CheckHistoryActivity) {
			history = (CheckHistoryActivity) activity;
			adapter = new SimpleAdapter(inflater.getContext(), records, R.layout.item_notice_check_withremark,
					new String[]{"comLogo", "comName", "orderNumber", "context", "ftime", "remark"},
					new int[]{R.id.item_company_logo, R.id.item_company_name, R.id.item_orderNumber, R.id.item_context, R.id.item_ftime, R.id.item_remark}) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					// Selected rows are tinted grey and all others white; the tint is applied
					// again on every notifyDataSetChanged.
					view.setBackgroundColor(selected.contains(position) ? 0xffe0e0e0 : 0xffffffff);
					return view;
				}
			};
			listView.setOnItemLongClickListener(this);
			// Local records load synchronously from the database. Send orders load asynchronously
			// and fill the list later in onSuccess.
			refresh();
		} else if (activity instanceof SendHistoryActivity) {
			adapter = new SimpleAdapter(inflater.getContext(), records, R.layout.view_people_info,
					new String[]{"receivername", "receiverphone", "expresscompany", "taketime"},
					new int[]{R.id.info_name, R.id.info_phone, R.id.info_region, R.id.info_address});
			refreshData();
		} else {
			adapter = new SimpleAdapter(inflater.getContext(), records, R.layout.item_takehelp_record,
					new String[]{"headImgUrl", "nickName", "orderTime", "gender", "isNew", "state"},
					new int[]{R.id.item_icon, R.id.item_name, R.id.item_time, R.id.item_gender, R.id.item_new, R.id.item_state});
		}
		// The binder is set for all three layouts. Any column it does not handle falls back to
		// SimpleAdapter's default binding.
		adapter.setViewBinder(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	/**
	 * Refills the same list object the adapter holds instead of replacing the reference, so the
	 * adapter sees the new rows. Before onCreateView has run, the adapter is null and the rows are
	 * only stored.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		records.clear();
		records.addAll(data);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean setViewValue(View view, Object data, String text) {
		switch (view.getId()) {
		case R.id.item_icon:
			// Returning true from each case stops SimpleAdapter from also applying its default
			// binding to that view.
			ImageUtils.loadBackgroundImage((ImageView) view, text, 100);
			return true;
		case R.id.item_time:
			((TextView) view).setText(text + "下单");
			return true;
		case R.id.item_gender:
			((ImageView) view).setImageResource((Integer) data == 0 ? R.mipmap.gender_0 : R.mipmap.gender_1);
			return true;
		case R.id.item_new:
			// A non-zero isNew shows the badge. Zero hides it with GONE, so it takes up no space
			// in the row.
			view.setVisibility((Integer) data != 0 ? View.VISIBLE : View.GONE);
			return true;
		case R.id.item_state:
			int state = (Integer) data;
			((TextView) view).setText(state >= 0 && state < STATES.length ? STATES[state] : "");
			return true;
		}
		return false;
	}

	/** 从本地数据库重新读取当前用户的查询记录，按签收状态筛选 */
	public void refresh() {
		// Rebuilds the list from scratch on every call, so deletions and the current filter are
		// both reflected.
		records.clear();
		DatabaseHelper helper = new DatabaseHelper(context);
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM CourierOrder WHERE userID = ? ORDER BY time DESC",
				new String[]{appPrefs.getUserId()});
		while (cursor.moveToNext()) {
			// Column 7 holds the tracking JSON, and ErrorHandler decides from it whether the order
			// was delivered.
			String orderData = cursor.getString(7);
			boolean delivered = ErrorHandler.isDelivered(orderData);
			// type 2 drops delivered rows and type 3 drops undelivered ones; any other type, such
			// as 1, keeps every row.
			if (type == 2 && delivered || type == 3 && !delivered) {
				continue;
			}
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("id", cursor.getInt(0));
			row.put("orderNumber", cursor.getString(2));
			row.put("comName", cursor.getString(3));
			row.put("comPhone", cursor.getString(4));
			row.put("comCode", cursor.getString(5));
			row.put("comLogo", cursor.getInt(6));
			row.put("orderData", orderData);
			row.put("remark", cursor.getString(8));
			row.put("state", cursor.getInt(9));
			try {
				// The latest track entry supplies the context and ftime columns. If parsing fails,
				// the row is still added, just without those values.
				JSONObject track = ErrorHandler.getLastTrack(orderData);
				row.put("context", track.getString("context"));
				row.put("ftime", track.getString("time"));
			} catch (JSONException e) {
			}
			records.add(row);
		}
		cursor.close();
		helper.close();
		adapter.notifyDataSetChanged();
	}

	public void refreshData() {
		// Send orders are requested with state set to type, and the results arrive in onSuccess.
		TreeMap params = new TreeMap();
		params.put("state", type);
		new HttpRequester(context).send(this, ApiActions.querySendOrderList, params);
	}

	@Override
	public void onSuccess(int id, String response) {
		// Every field is read as a string. If a parse error happens partway through, the rows
		// already built are kept and setData still runs.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray list = new JSONObject(response).getJSONArray("sendOrderList");
			for (int i = 0; i < list.length(); i++) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				// sendorderid is stored even though it is not displayed, because onItemClick uses
				// its presence to recognise a send-order row.
				for (String key : new String[]{"sendorderid", "receivername", "receiverphone", "expresscompany", "taketime"}) {
					row.put(key, list.getJSONObject(i).getString(key));
				}
				data.add(row);
			}
		} catch (JSONException e) {
		}
		setData(data);
	}

	@Override
	public void onFailure(int id, int errcode, String info) {
	}

	/**
	 * Leaves batch mode: clears the selection, repaints every row white and asks the activity to
	 * restore its normal bar. It relies on history, which is set only under CheckHistoryActivity.
	 */
	public void cancelBatchMode() {
		selected.clear();
		adapter.notifyDataSetChanged();
		history.showNormalBar();
	}

	/**
	 * Deletes each selected record from CourierOrder by the _id stored in its row, then leaves
	 * batch mode and reloads. The selected positions must still match records, so the deletes run
	 * before refresh.
	 */
	public void deleteSelected() {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		for (int position : selected) {
			db.delete("CourierOrder", "_id = ?", new String[]{String.valueOf(records.get(position).get("id"))});
		}
		helper.close();
		cancelBatchMode();
		refresh();
	}

	/**
	 * Selects every current row and deletes through the same path, so only rows that pass the
	 * current filter are removed.
	 */
	public void cleanAll() {
		for (int i = 0; i < records.size(); i++) {
			selected.add(i);
		}
		deleteSelected();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press only starts batch mode with the pressed row; once rows are selected,
		// further long presses do nothing. Returning true consumes the press, so a normal click
		// does not also fire.
		if (selected.isEmpty()) {
			selected.add(position);
			adapter.notifyDataSetChanged();
			history.showBatchBar();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (history != null) {
			// With nothing selected, a tap opens tracking details for the row; in batch mode, a
			// tap toggles the row's selection instead.
			if (selected.isEmpty()) {
				Intent intent = new Intent(context, LogisticsInfoActivity.class);
				intent.putExtra("intentData", records.get(position));
				startActivity(intent);
			} else {
				// remove returns true if the row was already selected, so add is true only when
				// the row is newly selected. The activity's count is told which way it changed.
				boolean add = !selected.remove(position);
				if (add) {
					selected.add(position);
				}
				adapter.notifyDataSetChanged();
				history.updateBatchCount(add);
			}
			return;
		}
		HashMap<String, Object> record = records.get(position);
		// Rows from the send-order list carry sendorderid. Every other row becomes an Order built
		// from id, orderType and state, which must all be Integers.
		if (record.containsKey("sendorderid")) {
			Intent intent = new Intent(context, SendOrderDetailActivity.class);
			intent.putExtra("sendorderid", (String) record.get("sendorderid"));
			startActivity(intent);
			return;
		}
		Order order = new Order();
		order.setId((Integer) record.get("id"));
		order.setOrderType((Integer) record.get("orderType"));
		order.setState((Integer) record.get("state"));
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("intentData", order);
		startActivity(intent);
	}
}
