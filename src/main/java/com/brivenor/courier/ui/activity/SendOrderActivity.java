/*
 * Collects the sender, recipient and pickup time for a courier send order, checks the gold-coin
 * balance against the order's cost, and submits the order. Sender and recipient are chosen in
 * PeopleInfoActivity and come back through onActivityResult, and the time comes from
 * TimePickerPopup. Each of these re-runs updateCommitButton, which makes the submit button
 * clickable only when all three are set. The cost arrives in onSuccess, and the balance is read
 * from mSession on resume and pushed by it as an Observer. A successful submit opens
 * SendOrderDetailActivity and closes this screen.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.KeyValue;
import com.brivenor.courier.common.popup.TimePickerPopup;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.dialog.NotEnoughDialog;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SendOrderActivity extends BaseActivity implements TextWatcher, View.OnClickListener, TimePickerPopup.OnTimeSelectedListener, HttpRequester.ResponseListener, Observer {
	private TextView senderSelectView, recipientSelectView;
	private RelativeLayout senderInfoLayout, receiverInfoLayout;
	
	private TextView senderNameView, senderPhoneView, senderRegionView, senderAddressView;
	private TextView receiverNameView, receiverPhoneView, receiverRegionView, receiverAddressView;
	private EditText takeTimeInput, remarkInput;
	private TextView needCoinsView, currentCoinsView;
	private Button commitButton;
	
	/**
	 * Raw sender address with "@@@" separators. It is set only when a sender is returned, which is
	 * also the only way the sender layout becomes visible, so the commit branch can split it.
	 */
	private String address;
	/**
	 * Company taken from the sender's result, with keys comName, comPhone, comCode and comLogo. It
	 * is empty until a sender is picked.
	 */
	private HashMap expressCompany = new HashMap();
	/**
	 * Starts at Integer.MAX_VALUE so that, until the cost reply is parsed, the commit check finds
	 * too few coins for any balance below that value and shows NotEnoughDialog instead of
	 * submitting.
	 */
	private int needCredits = Integer.MAX_VALUE;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new SendOrderHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendorder);
		initTopBar();
		bindViews();
		
		mSession.addObserver(this);
	}

	private void initTopBar() {
		((TextView) findViewById(R.id.topbar_name)).setText(R.string.jikuaidi);
		
		TextView menuView = (TextView) findViewById(R.id.topbar_menu);
		menuView.setText(getString(R.string.send_description));
		menuView.setOnClickListener(this);
	}
	
	private void bindViews(){
		senderSelectView = (TextView) findViewById(R.id.select_sender);
		recipientSelectView = (TextView) findViewById(R.id.select_recipient);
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
		
		takeTimeInput = (EditText) findViewById(R.id.po_select_time);
		remarkInput = (EditText) findViewById(R.id.po_remark);
		
		needCoinsView = (TextView) findViewById(R.id.po_need_coins);
		currentCoinsView = (TextView) findViewById(R.id.po_current_coins);
		commitButton = (Button) findViewById(R.id.commit_button);
		
		commitButton.setOnClickListener(this);
		commitButton.setText(getString(R.string.place_a_order));
		// Stays unclickable until updateCommitButton finds the sender, recipient and pickup time
		// all set.
		commitButton.setClickable(false);
		
		findViewById(R.id.placeorder_company_layout).setOnClickListener(this);
		
		findViewById(R.id.po_sender_layout).setOnClickListener(this); //填写寄件人信息
		findViewById(R.id.po_receiver_layout).setOnClickListener(this); //填写收件人信息
		findViewById(R.id.po_toto_topup).setOnClickListener(this);
		takeTimeInput.setOnClickListener(this); //选择输单时间
		remarkInput.addTextChangedListener(this); //备注
		
		// Sends message 0 to the handler once the views exist. onFailure sends the same message
		// again when the cost query fails with any errorType other than 2.
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PlaceOrderActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PlaceOrderActivity");
		MobclickAgent.onResume(this);
		
		// Re-read on every resume, so the balance is current after returning from TopUpActivity or
		// any other screen.
		currentCoinsView.setText(mSession.getCredits()  + getString(R.string.gold_coins));
	}

	/**
	 * Asks the server for the order cost using a fixed receiver address and a weight of "1". The
	 * reply is handled in onSuccess under queryExpressNeedCredits, and a failure in onFailure.
	 */
	final void queryNeedCredits(){
		TreeMap params = new TreeMap();
		params.put("receiverAddress", "广州大学城");
		params.put("weight", "1");
		new HttpRequester(this).send(this, ApiActions.queryExpressNeedCredits, params);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode: sender data is read when 3 comes back and
		// recipient data when 4 does, each from a HashMap under "intentData".
		if(resultCode == 3){//寄件人
			HashMap map = (HashMap) data.getSerializableExtra("intentData");
			
			address = (String) map.get("sAddress");
			senderNameView.setText((String) map.get("perName"));
			senderPhoneView.setText((String) map.get("perPhone"));
			senderRegionView.setText((String) map.get("perRegion"));
			// Separators are shown as spaces, so "A@@@B@@@C" displays as "A B C".
			senderAddressView.setText(address.replace("@@@", " "));
			
			senderSelectView.setVisibility(View.GONE);
			senderInfoLayout.setVisibility(View.VISIBLE);
			
			updateCommitButton();
			
			String comName = (String) map.get("comName");
			// When the sender's company name maps to an empty info map, a built-in default company
			// and its logo are filled in, so the name and logo below have values.
			expressCompany = app.getCompanyInfo(comName);
			if(expressCompany.isEmpty()){
				expressCompany.put("comName", "圆通速递");
				expressCompany.put("comPhone", "021-69777888");
				expressCompany.put("comCode", "yuantong");
				expressCompany.put("comLogo", R.drawable.logo_yuantong);
			}
			
			((TextView) findViewById(R.id.placeorder_company_name)).setText((String) expressCompany.get("comName"));
			
			ImageView logoView = (ImageView) findViewById(R.id.placeorder_company_logo);
			// Sets the logo, then makes the logo's grandparent view visible.
			logoView.setBackgroundResource((Integer) expressCompany.get("comLogo"));
			((View) logoView.getParent().getParent()).setVisibility(View.VISIBLE);
		}
		else if(resultCode == 4){//收件人
			HashMap map = (HashMap) data.getSerializableExtra("intentData");
			receiverNameView.setText((String) map.get("perName"));
			receiverPhoneView.setText((String) map.get("perPhone"));
			receiverRegionView.setText((String) map.get("perRegion"));
			receiverAddressView.setText((String) map.get("perAddress"));
			
			recipientSelectView.setVisibility(View.GONE);
			receiverInfoLayout.setVisibility(View.VISIBLE);
			
			updateCommitButton();
		}
	}
	
	/**
	 * Enables the button only when both info layouts are visible and the pickup time text is
	 * non-empty. The remark is not checked, so any remark, including none, is allowed.
	 */
	private void updateCommitButton(){
		final int visible = View.VISIBLE;
		final boolean active = senderInfoLayout.getVisibility() == visible 
				&& receiverInfoLayout.getVisibility() == visible 
				&& !TextUtils.isEmpty(takeTimeInput.getText().toString());
		
		if(active){
			commitButton.setBackgroundColor(getResources().getColor(R.color.button_active));
			commitButton.setClickable(true);
		}
		else {
			commitButton.setBackgroundColor(getResources().getColor(R.color.button_inactive));
			commitButton.setClickable(false);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		updateCommitButton();
	}

	@Override
	public void onTimeSelected(String time) {
		takeTimeInput.setText(time);
		updateCommitButton();
	}
	
	@Override
	public void onClick(View view) {
		// Taps for which AppUtils.isFastClick() returns true are ignored, for every clickable view
		// on this screen.
		if (AppUtils.isFastClick()) return;
		
		switch(view.getId()){
			case R.id.topbar_menu:
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("loadurl", "http://courier.example/app/sendCourse");
				intent.putExtra("title", getString(R.string.send_description));
				intent.putExtra("webview_topbar_bg", "");
				startActivity(intent);
				break;
			
			case R.id.po_sender_layout:
				// Request code 3 here and 4 below match the result codes that onActivityResult
				// checks. The same number is also passed as an extra.
				intent = new Intent(this, PeopleInfoActivity.class);
				intent.putExtra("requestCode", 3);
				startActivityForResult(intent, 3);
				break;
			
			case R.id.po_receiver_layout:
				intent = new Intent(this, PeopleInfoActivity.class);
				intent.putExtra("requestCode", 4);
				startActivityForResult(intent, 4);
				break;
			
			case R.id.po_toto_topup:
				intent = new Intent(this, TopUpActivity.class);
				startActivity(intent);
				break;
				
			case R.id.placeorder_company_layout:
				AppUtils.showToast(context, "本学校合作快递公司仅支持 " + expressCompany.get("comName"));
				break;
				
			case R.id.po_select_time:
				// Hides the keyboard before showing the popup anchored to the bottom of the root
				// view.
				super.hideInput();
				TimePickerPopup popup = new TimePickerPopup(this, this);
				View rootView = findViewById(R.id.root);  
				popup.setAnimationStyle(R.style.PopupAnimation);
				popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				popup.update();
				break;
			
			case R.id.commit_button:
				// Checked on every tap, separately from the button state, so an order whose cost
				// exceeds the balance, or whose cost has not arrived yet, opens NotEnoughDialog
				// and is not sent.
				if(needCredits > mSession.getCredits()){//金币少于所需金币
					new NotEnoughDialog().show(getFragmentManager(), "");
					break;
				}
				
				TreeMap params = new TreeMap();
				
				params.put("name", senderNameView.getText().toString());
				params.put("cellphone", senderPhoneView.getText().toString());
				
				// the sender address holds school, apartment and room joined by "@@@"
				String[] array = address.split("@@@");
				params.put("school", array[0]);
				params.put("apartment", array[1]);
				params.put("roomnum", array[2]);
				
				params.put("receivername", receiverNameView.getText().toString());
				// The receiver region goes to "area". The detail screen later reads that same
				// field for both the sender and receiver regions.
				params.put("area", receiverRegionView.getText().toString());
				params.put("receiveraddress", receiverAddressView.getText().toString());
				params.put("receiverphone", receiverPhoneView.getText().toString());
				
				params.put("taketime", takeTimeInput.getText().toString());
				params.put("tag", remarkInput.getText().toString());
				params.put("expresscompany", expressCompany.get("comName"));
				new HttpRequester(this).send(this, ApiActions.submitsendorder, params);
				break;
		}
	}
	
	@Override
	public void onSuccess(int actionId, String response) {
		// Two replies are handled here, told apart by actionId: the submitted order and the cost
		// query.
		if(actionId == ApiActions.submitsendorder.id){
			AppUtils.log("提交订单", "=======>" + response);
			MobclickAgent.onEvent(this, "SendOrderNums");
			
			try {
				// The balance is refreshed before parsing, so it is updated even if the reply fails
				// to parse.
				mSession.requestUserCredits();
				
				JSONObject json = new JSONObject(response);
				String orderid = json.getString("sendorderid");
				String remark = json.getString("tag");
				
				// The "orderOk" extra makes the detail screen show its finish image on the back
				// button. Finishing here keeps the filled-in form off the back stack.
				Intent intent = new Intent(this, SendOrderDetailActivity.class); 
				intent.putExtra("sendorderid", orderid);
				intent.putExtra("remark", remark);
				intent.putExtra("orderOk", "orderOk");
				startActivity(intent);
				this.finish();
			} catch (JSONException e) {
				// A reply without sendorderid or tag leaves the user on this screen with no
				// message.
				e.printStackTrace();
			}
		}
		else if(actionId == ApiActions.queryExpressNeedCredits.id){
			AppUtils.log("获取单价积分===>", response);
			try {
				JSONObject json = new JSONObject(response);
				// The parsed cost replaces Integer.MAX_VALUE, so the commit check passes once the
				// balance covers it.
				needCredits = json.getInt("needCredits");
				needCoinsView.setText(needCredits + getString(R.string.gold_coins));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
	}

	@Override
	public void onFailure(int actionId, int errorType, String msgError) {
		// Failures of the cost query are handled here and return early; failures of other actions
		// go to ErrorHandler.
		if(actionId == ApiActions.queryExpressNeedCredits.id){
			if(errorType == 2){//cookie过期
				// Clears the stored cookie, then opens the login screen in a new task and closes
				// this one.
				mSession.setCookie("");
				AppUtils.showToast(context, "登录失效，请重新登录");
				Intent intent = new Intent(context, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}else{
				// Any other cost-query failure sends message 0 again, the same message sent after
				// the views are bound.
				handler.sendEmptyMessage(0);
			}
			return;
		}
		
		ErrorHandler.handleError(errorType, msgError);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void update(Observable observable, Object data) {
		try{
			KeyValue info = (KeyValue) data;
			if(info.isKey("credits")){
				currentCoinsView.setText(((Integer) info.getValue()).intValue() + getString(R.string.gold_coins));
			}
		}catch(Exception e){}
	}
	
}
