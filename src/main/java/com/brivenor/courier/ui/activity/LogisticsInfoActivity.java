/*
 * Shows the tracking history of one parcel order, passed in as a HashMap, with a header for
 * company, order number and remark above a list of track steps. With the takehelpdetail extra it
 * hides the bottom bar and fetches the track through ExpressQueryClient. Otherwise it renders the
 * stored orderData JSON at once and wires up the complaint, remark and push buttons.
 * parseTrackList turns the JSON into maps, showTrack adds display keys to them, and the inner
 * adapter draws trackList directly. Remark edits and push settings are written to the local
 * CourierOrder table through updateOrderColumn; the push setting is written only after
 * HttpRequester reports success.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.DateFormatUtils;
import com.brivenor.courier.common.widget.ExpressQueryClient;
import com.brivenor.courier.common.widget2.LoadingDialog;
import com.brivenor.courier.ui.dialog.ComplaintsDialog;
import com.brivenor.courier.ui.dialog.RemarkDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息页面
 */
@SuppressLint({ "InflateParams" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class LogisticsInfoActivity extends BaseActivity implements View.OnClickListener, HttpRequester.ResponseListener, RemarkDialog.RemarkListener {

	private Intent intent;

	private ImageButton pushButton;
	TextView pushInfoView;
	private LinearLayout headerView;

	ListView listView;
	private LogisticsAdapter adapter;

	private String remark;
	// Zero means push tracking is off and any other value means on; it drives the push icon and is
	// sent as the request's state parameter.
	private int pushState;
	// Holds the order's data by key (comName, comLogo, orderNumber, remark, state, orderData and
	// others read below); initViews replaces it with the Intent's map.
	private HashMap orderInfo = new HashMap();
	// Holds track steps as HashMaps. showTrack appends to it and gives index 0 the delivered end
	// icon and the last index the start icon, while the adapter reads it directly.
	private ArrayList trackList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_information);
		initTopBar();
		initViews();
	}

	private void initTopBar() {
		((TextView) findViewById(R.id.topbar_name)).setText(R.string.wuliuxinxi);
	}

	@SuppressWarnings("unchecked")
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	private void initViews() {

		intent = getIntent();
		orderInfo = (HashMap) intent.getSerializableExtra("intentData");

		headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_header_logistics, null, false);

		listView = (ListView) findViewById(R.id.listview);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		adapter = new LogisticsAdapter(this);
		listView.setAdapter(adapter);

		pushInfoView = (TextView) findViewById(R.id.push_info_show);

		// 1.公司名称
		TextView comNameView = (TextView) headerView.findViewById(R.id.item_company_name);
		comNameView.setTextColor(Color.WHITE);
		comNameView.setText((String) orderInfo.get("comName"));
		// 2.公司图标
		ImageView comLogoView = (ImageView) headerView.findViewById(R.id.item_company_logo);
		// The company logo resource fills the background while the circle drawable sits on top as
		// the image.
		comLogoView.setBackgroundResource((Integer) orderInfo.get("comLogo"));
		comLogoView.setImageResource(R.drawable.courier_logo_circle);//快递logo

		// The takehelpdetail extra selects the receive-help mode: no bottom bar, a tappable send
		// header, and a track fetched fresh instead of read from orderData.
		if (intent.hasExtra("takehelpdetail")) {//收件帮助
			findViewById(R.id.bottom_bar).setVisibility(View.GONE);
			refreshTrack();
			remark = (String) orderInfo.get("remark");

			//头部信息
			LinearLayout sendHeader = (LinearLayout) headerView.findViewById(R.id.send_header);
			sendHeader.setOnClickListener(this);
			sendHeader.setVisibility(View.VISIBLE);

			TextView sendNameView = (TextView) headerView.findViewById(R.id.send_reName);
			TextView sendRemarkView = (TextView) headerView.findViewById(R.id.send_remark);
			TextView receiverAddressView = (TextView) headerView.findViewById(R.id.send_receiverAddress);
			TextView orderNumberView = (TextView) headerView.findViewById(R.id.send_order_namber);
			TextView sendTimeView = (TextView) headerView.findViewById(R.id.send_time);

			sendNameView.setText((String) orderInfo.get("receivername"));
			receiverAddressView.setText((String) orderInfo.get("receiveraddress"));
			orderNumberView.setText("快递单号  " + (String) orderInfo.get("orderNumber"));
			sendTimeView.setText((String) orderInfo.get("sendtime"));
			if (TextUtils.isEmpty(remark)) {
				sendRemarkView.setVisibility(View.GONE);
			} else {
				sendRemarkView.setText(remark);
			}
		} else {
			// delivered must be set before showTrack runs below, since showTrack reads it to pick
			// the first row's icon.
			delivered = ErrorHandler.isDelivered((String) orderInfo.get("orderData"));
			remark = (String) orderInfo.get("remark");
			// 3.快递单号
			LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.check_header);
			layout.setVisibility(View.VISIBLE);
			TextView remarkView = (TextView) headerView.findViewById(R.id.check_remark);
			TextView orderNumberView = (TextView) headerView.findViewById(R.id.check_order_namber);
			if (TextUtils.isEmpty(remark)) {
				remarkView.setVisibility(View.GONE);//隐藏备注
				orderNumberView.setTextSize(AppUtils.getDimen(this, R.dimen.text_size));
			} else {
				remarkView.setText(remark);
				orderNumberView.setTextSize(AppUtils.getDimen(this, R.dimen.textsize_two));
			}
			orderNumberView.setText("快递单号  " + (String) orderInfo.get("orderNumber"));
			pushButton = (ImageButton) findViewById(R.id.bottom_pushstate);
			// A map without a state key counts as push off.
			pushState = orderInfo.containsKey("state") ? (Integer) orderInfo.get("state") : 0;
			if (pushState == 0) {
				pushButton.setImageResource(R.drawable.push_off);
			} else {
				pushButton.setImageResource(R.drawable.push_on);
			}
			findViewById(R.id.bottom_complaints).setOnClickListener(this);
			findViewById(R.id.bottom_remard).setOnClickListener(this);
			pushButton.setOnClickListener(this);

			showTrack((String) orderInfo.get("orderData"));
		}

	}

	private void showTip(String info) {
		pushInfoView.setVisibility(View.VISIBLE);
		pushInfoView.setText(info);
		// HideTipTask is posted to run after 3000 ms, so each tip shows for about three seconds.
		pushInfoView.postDelayed(new HideTipTask(this), 3000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is acted on. The returned remark refills the send header's remark
		// line, and the returned state resets the push icon.
		if (resultCode == 1) {
			remark = data.getStringExtra("remark");
			// 备注信息
			TextView remarkView = (TextView) headerView.findViewById(R.id.send_remark);
			remarkView.setText(remark);
			if (TextUtils.isEmpty(remark)) {
				remarkView.setVisibility(View.GONE);
			} else {
				remarkView.setVisibility(View.VISIBLE);
			}
			// 推送设置
			pushState = data.getIntExtra("state", 0);
			if (pushState == 0) {
				pushButton.setImageResource(R.drawable.push_off);
			} else {
				pushButton.setImageResource(R.drawable.push_on);
			}
		}
	}

	/**
	 * 更新数据库字段数据
	 * @param column
	 * @param newValue
	 */
	private void updateOrderColumn(String column, String newValue) {
		// Besides the given column, time is set to the current epoch milliseconds on every update.
		ContentValues values = new ContentValues();
		values.put(column, newValue);
		values.put("time", System.currentTimeMillis());
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
		// Rows are matched by the order's number; a null number becomes the text "null" through
		// String.valueOf.
		int updateCount = writableDb.update("CourierOrder", values, "orderNumber = ?",
				new String[] { String.valueOf((String) orderInfo.get("orderNumber")) });
		if (updateCount == 0) {
			AppUtils.log("", "update database success");
		}
		writableDb.close();
		dbHelper.close();
	}

	private void refreshTrack() {
		ProgressDialog dialog = LoadingDialog.show(this);//显示加载中
		Handler handler = new Handler();
		// The dismiss task fires after 10 × 1000 = 10000 ms, whether or not the query has
		// answered; the same dialog is also handed to the track callback.
		handler.postDelayed(new DismissDialogTask(this, dialog), 10 * 1000);

		new ExpressQueryClient(this).query(orderInfo, new TrackCallback(this, dialog));
	}

	private void showTrack(String orderData) {

		// Parsed steps are appended, not swapped in, and each step's time entry is rewritten in
		// place below.
		trackList.addAll(parseTrackList(orderData));

		int size = trackList.size();
		if (!trackList.isEmpty()) {
			for (int i = 0; i < size; i++) {
				HashMap track = (HashMap) trackList.get(i);
				String time = (String) track.get("time");
				// time must hold a date and a clock time separated by a space, with the date split
				// on hyphens and the clock time on colons; a clock part of 14:05:33 is stored as
				// 14:05.
				String[] items = time.split(" ");
				String[] dates = items[0].split("-");
				String[] times = items[1].split(":");
				// 日期格式化结果为空时显示“月.日”
				String date = DateFormatUtils.formatDate(dates[0], dates[1], dates[2]);
				if (date.equals("")) {
					track.put("date", dates[1] + "." + dates[2]);
				} else {
					track.put("date", date);
				}
				track.put("time", times[0] + ":" + times[1]);
				// Icons by position: with three steps and delivered true the rows get end, pass
				// and start. With delivered false they get pass, pass and start, and a single
				// undelivered step gets start.
				if (i == 0 && delivered) {
					track.put("stateImg", R.drawable.wuliu_end);
				} else {
					if (i + 1 == size) {
						track.put("stateImg", R.drawable.wuliu_start);
					} else {
						track.put("stateImg", R.drawable.wuliu_pass);
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			// With no steps at all only a toast appears and the adapter is not notified.
			AppUtils.showToast(context, "暂无物流信息");
		}
	}

	// Set from the stored orderData in initViews and from each new result in onTrackLoaded;
	// showTrack reads it.
	boolean delivered;

	// Takes a fetched track JSON string and refreshes delivered from it. Outside receive-help mode
	// it writes the result to the orderData column only when its last update time is later than
	// the stored one: stored 100 and new 150 writes, while equal times do not. Any exception,
	// including one from showTrack, is printed and dropped.
	final void onTrackLoaded(String trackResult) {
		try {
			delivered = ErrorHandler.isDelivered(trackResult);
			long lastTime = 0;
			long nowTime = 0;
			if (intent.hasExtra("takehelpdetail")) {//帮取件 收件 不需要做更改

			} else {
				lastTime = ErrorHandler.getLastUpdateTime((String) orderInfo.get("orderData"));
				nowTime = ErrorHandler.getLastUpdateTime(trackResult);
				if (nowTime > lastTime) {
					updateOrderColumn("orderData", trackResult);
				}
			}
			showTrack(trackResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateRemark(String remark) {
		// Called as the RemarkListener; the remark goes to the field and the database before the
		// check header is redrawn.
		this.remark = remark;
		// 更新数据库
		updateOrderColumn("remark", remark);
		// 更新头部数据
		TextView orderNumberView = (TextView) findViewById(R.id.check_order_namber);
		TextView remarkView = (TextView) findViewById(R.id.check_remark);
		remarkView.setText(remark);
		if (TextUtils.isEmpty(remark)) {
			remarkView.setVisibility(View.GONE);
			orderNumberView.setTextSize(AppUtils.getDimen(this, R.dimen.text_size));
		} else {
			remarkView.setVisibility(View.VISIBLE);
			orderNumberView.setTextSize(AppUtils.getDimen(this, R.dimen.textsize_two));
		}
		listView.postDelayed(new ScrollListTask(this), 80);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// Taps that AppUtils.isFastClick judges as rapid repeats are dropped before any button is
		// handled.
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.bottom_complaints: { // 投诉
			// Complaints open as an activity that receives the company's name, phone and logo,
			// sliding in from the bottom.
			Intent intent = new Intent(this, ComplaintsDialog.class);
			intent.putExtra("comName", (String) orderInfo.get("comName"));
			intent.putExtra("comPhone", (String) orderInfo.get("comPhone"));
			intent.putExtra("comLogo", (Integer) orderInfo.get("comLogo"));
			startActivity(intent);
			this.overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
			break;
		}
		case R.id.bottom_remard: { // 备注
			String orderNumber = (String) orderInfo.get("orderNumber");
			// The dialog gets the order number and this activity, which implements RemarkListener.
			RemarkDialog dialog = new RemarkDialog(orderNumber, this);
			dialog.show(getFragmentManager(), "");
			break;
		}
		case R.id.bottom_pushstate: {
			// The flip is local at first. The database and the icon follow only in
			// onSuccess, once the request succeeds; onFailure flips it back.
			pushState = (pushState == 0 ? 1 : 0);
			// TreeMap keeps the request parameters sorted by key; type is sent as 0 and state as
			// the new pushState in text form.
			TreeMap params = new TreeMap();
			params.put("cookie", mSession.getCookie());
			params.put("orderNumber", (String) orderInfo.get("orderNumber"));
			params.put("type", "0");
			params.put("state", pushState + "");
			new HttpRequester(this).send(this, ApiActions.setExpressPushNotification, params);
			break;
		}
		case R.id.send_header://快递详情
			Intent toDetailIntent = new Intent(this, SendOrderDetailActivity.class);
			// The value is read with toString, so the map must hold sendorderid whenever the send
			// header is shown.
			toDetailIntent.putExtra("sendorderid", orderInfo.get("sendorderid").toString());
			startActivity(toDetailIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(int type, String json) {
		// Only the push-setting reply is handled: the new state is saved, the icon updated and a
		// tip shown.
		if (type == ApiActions.setExpressPushNotification.id) {
			AppUtils.log("", json);
			updateOrderColumn("state", pushState + "");
			if (pushState == 0) {
				pushButton.setImageResource(R.drawable.push_off);
				showTip("已关闭物流跟踪推送");
			} else {
				pushButton.setImageResource(R.drawable.push_on);
				showTip("已开启物流跟踪推送");
			}
		}
	}

	@Override
	public void onFailure(int type, int resultCode, String resultShowMsg) {
		// Flips pushState back to its value before the tap. No type check is made; the push toggle
		// is the only request this class sends through HttpRequester.
		pushState = (pushState == 0 ? 1 : 0);
		ErrorHandler.handleError(resultCode, resultShowMsg);
	}

	private class LogisticsAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public LogisticsAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The list header is not counted here; ListView adds it on top of this count.
			return trackList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.item_order_detail, null);
			// Any exception while filling, such as unboxing a missing stateImg, leaves the row as
			// far as it got.
			try {
				HashMap map = (HashMap) trackList.get(position);
				TextView date = (TextView) view.findViewById(R.id.item_date);
				date.setText((String) map.get("date"));
				TextView time = (TextView) view.findViewById(R.id.item_time);
				time.setText((String) map.get("time"));
				ImageView state = (ImageView) view.findViewById(R.id.item_state_img);
				state.setImageResource((Integer) map.get("stateImg"));
				TextView contextView = (TextView) view.findViewById(R.id.item_context);
				contextView.setText((String) map.get("context"));
				// 末尾item隐藏下方虚线
				if (position == trackList.size() - 1) {
					view.findViewById(R.id.item_gapline_down).setVisibility(View.INVISIBLE);
				} else {
					view.findViewById(R.id.item_gapline_down).setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			return view;
		}

	}

	/**
	 * 解析物流信息
	 * @param orderData
	 * @return
	 */
	public ArrayList parseTrackList(String orderData) {
		ArrayList data = new ArrayList();
		try {
			// Expects an object whose lastResult object holds a data array. Each element becomes a
			// map that holds only those of the six known keys that are present.
			JSONObject json = new JSONObject(orderData);
			JSONObject lastResult = json.getJSONObject("lastResult");
			JSONArray jsonArray = lastResult.getJSONArray("data");
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				HashMap map = new HashMap();
				JSONObject trackJsonObject = jsonArray.getJSONObject(i);
				if (trackJsonObject.has("time")) {
					map.put("time", trackJsonObject.get("time"));
				}
				if (trackJsonObject.has("areaName")) {
					map.put("areaName", trackJsonObject.get("areaName"));
				}
				if (trackJsonObject.has("areaCode")) {
					map.put("areaCode", trackJsonObject.get("areaCode"));
				}
				if (trackJsonObject.has("status")) {
					map.put("status", trackJsonObject.get("status"));
				}
				if (trackJsonObject.has("context")) {
					map.put("context", trackJsonObject.get("context"));
				}
				if (trackJsonObject.has("ftime")) {
					map.put("ftime", trackJsonObject.get("ftime"));
				}
				data.add(map);
			}
			// On a JSONException the steps parsed before the failure are still returned, so the
			// result may be partial or empty.
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtils.log("解析异常了", e.toString());
		}
		return data;
	}
}
