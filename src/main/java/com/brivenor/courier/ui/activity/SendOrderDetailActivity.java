/*
 * Shows one submitted send order. onCreate requests the order by the sendorderid extra, and
 * onSuccess fills the staff, time, company, sender and receiver views from the JSON reply. The
 * remark and the "orderOk" flag come from the launching Intent rather than the reply. A failed
 * request or an unparsable reply closes the screen, and tapping the staff phone dials the number
 * shown.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.DateFormatUtils;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class SendOrderDetailActivity extends BaseActivity implements View.OnClickListener, HttpRequester.ResponseListener {
	private TextView staffNameView, staffPhoneView, takeTimeView, orderTimeView;
	private RelativeLayout senderInfoLayout, receiverInfoLayout;
	
	private TextView senderNameView, senderPhoneView, senderRegionView, senderAddressView;
	private TextView receiverNameView, receiverPhoneView, receiverRegionView, receiverAddressView;
	private EditText remarkView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendorder_detail);
		initTopBar();
		bindViews();
		
		loadOrderInfo();
	}
	
	private void initTopBar(){
		((TextView) findViewById(R.id.topbar_name)).setText("订单详情");
		
		// Set by SendOrderActivity after a successful submit; the back button then shows a finish
		// image.
		if(getIntent().hasExtra("orderOk")){
	    	((ImageView) findViewById(R.id.topbar_back)).setImageResource(R.drawable.btn_finish);
	    }
	}
	
	private void bindViews(){
		staffNameView = (TextView) findViewById(R.id.sod_staffname);
		staffPhoneView = (TextView) findViewById(R.id.sod_staffphone);
		staffPhoneView.setOnClickListener(this);
		
		takeTimeView = (TextView) findViewById(R.id.sod_taketime);
		orderTimeView = (TextView) findViewById(R.id.sod_ordertime);
		
		senderInfoLayout = (RelativeLayout) findViewById(R.id.sender_info);
		receiverInfoLayout = (RelativeLayout) findViewById(R.id.receiver_info);
		
		senderNameView = (TextView) senderInfoLayout.findViewById(R.id.info_name);
		senderPhoneView = (TextView) senderInfoLayout.findViewById(R.id.info_phone);
		senderRegionView = (TextView) senderInfoLayout.findViewById(R.id.info_region);
		senderAddressView = (TextView) senderInfoLayout.findViewById(R.id.info_address);
		
		receiverNameView = (TextView) receiverInfoLayout.findViewById(R.id.info_name);
		receiverPhoneView = (TextView) receiverInfoLayout.findViewById(R.id.info_phone);
		receiverRegionView = (TextView) receiverInfoLayout.findViewById(R.id.info_region);
		receiverAddressView = (TextView) receiverInfoLayout.findViewById(R.id.info_address);
		
		remarkView = (EditText) findViewById(R.id.sod_remark);
		
		Intent intent = getIntent();
		if(intent.hasExtra("remark")){
			String remark = intent.getStringExtra("remark");
			// The remark row is made visible only for a non-empty remark; otherwise it keeps its
			// layout visibility.
			if(!TextUtils.isEmpty(remark)){
				remarkView.setText(remark);
				findViewById(R.id.remark_layout).setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void loadOrderInfo(){
		Intent intent = getIntent();
		String orderid = intent.getStringExtra("sendorderid");
		
		TreeMap params = new TreeMap();
		params.put("sendorderid", orderid);
		// The reply arrives in onSuccess or onFailure under ApiActions.sendorderinfo.
		new HttpRequester(this).send(this, ApiActions.sendorderinfo, params);
	}

	@Override
	public void onSuccess(int actionId, String response) {
		if(actionId == ApiActions.sendorderinfo.id){
			try {
				JSONObject json = new JSONObject(response);
				String comName = json.getString("expresscompany");
				HashMap info = app.getCompanyInfo(comName);
				// For a company name with no known info, the company name and logo views are left
				// as laid out; known companies get black text and their logo.
				if(!info.isEmpty()){
					TextView nameView = (TextView) findViewById(R.id.item_company_name);
					nameView.setTextColor(Color.BLACK);
					nameView.setText(comName);
					
					ImageView logoView = (ImageView) findViewById(R.id.item_company_logo);
					logoView.setBackgroundResource((Integer) info.get("comLogo"));
				}
				
				String text = "区域收件员  " + json.getString("staffname");
				staffNameView.setText(text);
				
				// The number is followed by a space and a tap hint, and onClick relies on that
				// space to cut the number out.
				text = json.getString("staffphone") + " （点击拨打）";
				staffPhoneView.setText(text);
				
				text = "预约取件时间  " + json.getString("taketime");
				takeTimeView.setText(text);
				
				text = "下单时间  " + DateFormatUtils.formatTime(json.getLong("ordertime"));
				orderTimeView.setText(text);
				
				senderNameView.setText(json.getString("name"));
				senderPhoneView.setText(json.getString("cellphone"));
				senderRegionView.setText(json.getString("area"));
				
				String school = json.getString("school");
				String apartment = json.getString("apartment");
				String roomnum = json.getString("roomnum");
				// The three address parts, submitted separately, are rejoined with spaces, so the
				// address reads as it did on the order screen.
				text = school + " " + apartment + " " + roomnum;
				senderAddressView.setText(text);
				
				receiverNameView.setText(json.getString("receivername"));
				receiverPhoneView.setText(json.getString("receiverphone"));
				// Both regions come from the single "area" field.
				receiverRegionView.setText(json.getString("area"));
				receiverAddressView.setText(json.getString("receiveraddress"));
				
			} catch (JSONException e) {
				// Views filled before the failing field keep their values, but the screen closes
				// anyway.
				AppUtils.showToast(context, "数据解析异常,请稍后重试");
				finish();
			}
		}
	}

	@Override
	public void onFailure(int actionId, int errorType, String msgError) {
		// The screen closes on every failure, so nothing half-loaded is shown.
		ErrorHandler.handleError(errorType, msgError);
		finish();
	}

	@Override
	public void onClick(View view) {
		// Only staffPhoneView has this listener. Splitting on spaces keeps the first token, so
		// "123 （点击拨打）" dials "123". Before the reply arrives, the first token of the layout's own
		// text is dialed.
		if (AppUtils.isFastClick()) return;
		String phone = staffPhoneView.getText().toString();
		phone = phone.split(" ")[0];
		AppUtils.dial(context, phone);
	}

}
