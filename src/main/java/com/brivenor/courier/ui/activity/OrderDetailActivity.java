/*
 * Shows one order, passed in the launching intent as "intentData", and fetches fresh details from
 * the server on every resume. The detail reply fills in the courier card, the receiver line, the
 * fee breakdown and a section chosen by order type. The order's state decides which buttons and
 * reason text appear, and which progress step is posted to the handler. Clicks pass a fast-click
 * guard and a click animation before any action. The detail, confirm and cancel requests all
 * answer through onSuccess and onFailure, which tell them apart by action id.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener,ItemEventListener,HttpRequester.ResponseListener{
	
	String serviceTel;
	String serviceQQ;
	/**
	 * Courier id from the detail reply; it is passed to CommentActivity after a confirmed order.
	 */
	private String sberId;
	private TextView feedbackView;
	/**
	 * Raw server state from the last detail reply; updateStateView maps it to a display step.
	 */
	int orderState = 0;
	Order order;
	
	/**
	 * Gets the step messages posted by updateStateView, with what 0 and the step in arg1; finish
	 * clears any that are still queued.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new OrderStateHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_orderdetail);
		// initTopBar and initViews read this order at once, so the extra must be present before
		// they run.
		order = (Order)getIntent().getSerializableExtra("intentData");
		initTopBar();
		initViews();
	}

	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "订单信息");
		// A source type of -1 swaps the back arrow for the finish icon.
		if(-1 == order.getSourceType()){
			ImageView backIcon = (ImageView) findViewById(R.id.topbar_back);
			backIcon.setImageResource(R.mipmap.btn_finish);
		}
	}
	
	private void initViews() {
		mHolder.findView(R.id.orderdetail_cellphone).setOnClickListener(this);
		mHolder.findView(R.id.orderdetail_cancel_order).setOnClickListener(this);
		//懒加载表单
		if(order.getOrderType() == 2){
			ViewStub vs = (ViewStub) mHolder.findView(R.id.orderdetail_viewsttub_pt);
			vs.inflate();
		}else{
			ViewStub vs = (ViewStub) mHolder.findView(R.id.orderdetail_viewsttub_tk);
			vs.inflate();
		}
		
		feedbackView = (TextView) findViewById(R.id.orderdetail_feedback);
		feedbackView.setOnClickListener(this);
		
		View bottomLine = findViewById(R.id.bottom_inactive_line);
		bottomLine.getLayoutParams().width = mSession.getScreenWidth() * 4 / 5;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the screen when the user comes back from another screen.
		requestOrderDetail();
	}
	
	/**
	 * Maps server state to a display step: 0 and -1 give 0 and show cancel; 4 gives 1; 1 gives 2;
	 * 5 gives 3 and shows the confirm bar; 2 gives 4; 3 and unknown states give -1. States 1, 2, 3
	 * and 5 also show feedback. For example, state 5 posts a message with arg1 3.
	 */
	private void updateStateView(String reason){
		int state = orderState;
		switch (state) 
		{
			case 2:
				state = 4;
				feedbackView.setVisibility(View.VISIBLE);
				break;
				
			case 0:
			case -1:
				state = 0;
				mHolder.findView(R.id.orderdetail_cancel_order).setVisibility(View.VISIBLE);
				break;
				
			case 5:
				feedbackView.setVisibility(View.VISIBLE);
				Button confirmButton = (Button) findViewById(R.id.bottombar_btn);
				confirmButton.setText("确认送达");
				confirmButton.setOnClickListener(this);
				findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
				state = 3;
				break;
				
			case 4:
				state = 1;
				break;
				
			case 3:
				state = -1;
				feedbackView.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				state = 2;
				feedbackView.setVisibility(View.VISIBLE);
				break;
				
			default:
				state = -1;
				break;
		}
		// A negative step swaps the progress layout for the reason layout.
		if(state < 0){
			findViewById(R.id.orderdetail_state_layout).setVisibility(View.GONE);
			findViewById(R.id.orderdetail_reason_layout).setVisibility(View.VISIBLE);
			// The literal text "null", which is how a JSON null reads through getString, is
			// treated the same as an empty reason.
			if("null".equals(reason) || TextUtils.isEmpty(reason)){
				findViewById(R.id.orderdetail_reason_show).setVisibility(View.GONE);
			}else{
				mHolder.setText(R.id.orderdetail_reason_show, "拒单原因："+reason);
			}
		}else{
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = state;
			// A zero delay still queues the message on the handler instead of handling it inline.
			handler.sendMessageDelayed(msg, 0);
		}
	}
	
	
	
	private void requestOrderDetail(){
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", order.getId());
		map.put("orderType", order.getOrderType());
		// The reply comes back as queryTakeOrderInfo; on failure the screen closes.
		new HttpRequester(this).send(this, ApiActions.queryTakeOrderInfo, map);
	}
	
	@Override
	public void onClick(View view) {
		// Repeated taps inside the guard window are dropped.
		if(AppUtils.isFastClick()){
			return;
		}
		switch (view.getId()) 
		{	
			/**底部确认送达操作按钮*/
			case R.id.bottombar_btn:
				AnimUtil.animateClick(view, new MakeSureAnimListener(this));
				break;
				
			/**取消订单*/	
			case R.id.orderdetail_cancel_order:
				AnimUtil.animateClick(view, new StateDialogAnimListener(this));
				break;
				
			/**意见反馈**/	
			case R.id.orderdetail_feedback:
				AnimUtil.animateClick(view, new PopupAnimListener(this));
				break;
				
			case R.id.orderdetail_cellphone:
				AnimUtil.animateClick(view, new DialTagAnimListener(this));
				break;	
		}
	}
	
	/**
	 *  确认订单
	 */
	final void makeSure() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", order.getId());
		map.put("orderType", order.getOrderType());
		// On success the reply branch records the event, opens CommentActivity and finishes.
		new HttpRequester(this).send(this, ApiActions.comfirmOrder, map);
	}

	@Override
	public void onSuccess(int action, String resultData) {
		try {
			// Any missing key or bad number throws into the catches below, which stops filling the
			// view partway through.
			if (action == ApiActions.queryTakeOrderInfo.id) {
				JSONObject json = new JSONObject(resultData);
				// Only these two keys are optional; every other key must be present.
				if(json.has("serviceTel")) serviceTel = json.getString("serviceTel");
				if(json.has("serviceQQ")) serviceQQ = json.getString("serviceQQ");
				JSONObject sberInfo = json.getJSONObject("sberInfo");
				sberId = sberInfo.getString("id");
				String nickName = sberInfo.getString("nickName");
				String headImgUrl = sberInfo.getString("headImgUrl");
				int gender = sberInfo.getInt("gender");
				String grade = sberInfo.getString("grade");
				// The level arrives as text; non-numeric text throws a NumberFormatException,
				// which the generic catch handles.
				float level = Float.parseFloat(sberInfo.getString("level"));
				String personalitySignature = sberInfo.getString("signature");
				int totalOrderNum = sberInfo.getInt("totalOrderNum");
				
				// Copies the courier's fields onto the order so they travel with it to
				// CommentActivity.
				order.setHeadImgUrl(headImgUrl);
				order.setNickName(nickName);
				order.setGender(gender);
				
				ImageView headView = (ImageView) mHolder.findView(R.id.orderdetail_icon);
				ImageUtils.loadBackgroundImage(headView, headImgUrl, 100);
				
				mHolder.setText(R.id.courier_name, nickName);
				// Gender 0 selects gender_0; every other value selects gender_1.
				int genderLogo = gender==0? R.mipmap.gender_0:R.mipmap.gender_1;
				((ImageView)findViewById(R.id.courier_gender)).setImageResource(genderLogo);
				mHolder.setText(R.id.courier_id, "ID："+sberId);
				mHolder.setText(R.id.courier_school_grade, mSession.getSchool() + "  " + grade);
				mHolder.setText(R.id.courier_sign, "个性签名："+personalitySignature);
				mHolder.setText(R.id.courier_ordernums, "累计"+totalOrderNum+"单");
				((RatingBar)findViewById(R.id.courier_rating)).setRating(level);
				// The courier's phone number is stored as the tag of the phone view rather than
				// shown as text.
				mHolder.setTag(R.id.orderdetail_cellphone, sberInfo.getString("cellphone"));
				
				JSONObject orderInfo = json.getJSONObject("orderInfo");
				orderState = orderInfo.getInt("state");
				// For state 4, updateStateView only posts step 1, so the apply-cancel state below
				// decides the cancel button. 0 shows it relabelled, 1 shows the pending request
				// and its reason, 2 shows the refusal and its reason, and anything else hides it.
				updateStateView(orderInfo.getString("reason"));
				if(orderState == 4){
					int applyCancelOrderState = orderInfo.getInt("applyCancelOrderState");
					if (applyCancelOrderState == 0) {
						TextView btnView = (TextView) mHolder.findView(R.id.orderdetail_cancel_order);
						btnView.setVisibility(View.VISIBLE);
						btnView.setText("申请取消");
					}else if(applyCancelOrderState == 1){
						mHolder.findView(R.id.orderdetail_cancel_order).setVisibility(View.GONE);
						findViewById(R.id.orderdetail_reason_layout).setVisibility(View.VISIBLE);
						mHolder.setText(R.id.orderdetail_reason_title, "申请取消订单中");
						String reason = orderInfo.getString("applyCancelReason");
						if("null".equals(reason) || TextUtils.isEmpty(reason)){
							findViewById(R.id.orderdetail_reason_show).setVisibility(View.GONE);
						}else{
							mHolder.setText(R.id.orderdetail_reason_show, "申请取消原因："+reason);
						}
					}else if(applyCancelOrderState == 2){
						mHolder.findView(R.id.orderdetail_cancel_order).setVisibility(View.GONE);
						findViewById(R.id.orderdetail_reason_layout).setVisibility(View.VISIBLE);
						mHolder.setText(R.id.orderdetail_reason_title, "申请取消订单被拒绝");
						String reason = orderInfo.getString("rejectApplyCancelReason");
						if("null".equals(reason) || TextUtils.isEmpty(reason)){
							findViewById(R.id.orderdetail_reason_show).setVisibility(View.GONE);
						}else{
							mHolder.setText(R.id.orderdetail_reason_show, "拒绝原因："+reason);
						}
					}else{
						mHolder.findView(R.id.orderdetail_cancel_order).setVisibility(View.GONE);
					}
				}
				
				
				// Layout is "name phone [short number]", then a newline, then "school apartment
				// room".
				String receiverInfo = orderInfo.getString("name")+" "+orderInfo.getString("cellphone");
				String cornet = orderInfo.getString("cornetCellphone");
				if(!"null".equals(cornet) && !TextUtils.isEmpty(cornet)){
					receiverInfo = receiverInfo + " 短号:" + cornet;
				}
				receiverInfo = receiverInfo+"\n"
						+orderInfo.getString("school")+" "
						+orderInfo.getString("apartment")+" "
						+orderInfo.getString("roomNum");
				mHolder.setText(R.id.orderdetail_receiver_infoshow, receiverInfo);
				
				
				/**费用明细*/
				double goldValue = (double)orderInfo.getInt("gold") / 100;
				// The amounts arrive as integers in hundredths and are divided by 100, so 350
				// becomes 3.5.
				double feeValue = (double)orderInfo.getInt("fee") / 100;
				double coupons = (double)orderInfo.getInt("chitGold") / 100;
				// The parts use double's default text, for example ￥3.5, while the total is
				// formatted to two decimals.
				mHolder.setText(R.id.orderdetail_value_base, "￥"+goldValue);
				mHolder.setText(R.id.orderdetail_value_fee, "￥"+feeValue);
				mHolder.setText(R.id.orderdetail_value_coupons, "-￥"+coupons);
				// For example, gold 350, fee 100 and chitGold 50 give 3.5 + 1.0 - 0.5, shown as
				// ￥4.00.
				double allValue = goldValue + feeValue - coupons;
				
				DecimalFormat df = new DecimalFormat("#0.00");
				String allValueStr = df.format(allValue);
				mHolder.setText(R.id.orderdetail_value_all, "￥"+allValueStr);
				
				if(order.getOrderType() == 2){
					findViewById(R.id.detail_express_layout).setVisibility(View.GONE);
					findViewById(R.id.detail_errand_layout).setVisibility(View.VISIBLE);
					mHolder.setText(R.id.detail_demand, orderInfo.getString("demand"));
					
					/**物品金额*/
					int payMethod = orderInfo.getInt("principalPayMethod");
					// Pay method 0 is shown as online payment, and every other value as cash on
					// delivery.
					mHolder.setText(R.id.orderdetail_pay_style, payMethod == 0 ? "在线支付" : "货到付款");
					if(payMethod == 0){
						double amount = orderInfo.getDouble("principal");
						amount = amount / 100;
						mHolder.setText(R.id.orderdetail_goods_value, "￥"+amount);
						// Only a positive online principal is added to the total: a principal of
						// 1000 gives 10.0, and 10.0 + 4.00 shows as ￥14.00.
						if(amount > 0){
							String totalWithPrincipal = df.format(amount + allValue);
							mHolder.setText(R.id.orderdetail_value_all, "￥"+totalWithPrincipal);
						}
					}else{
						// For any pay method other than 0, the principal row is hidden.
						mHolder.findView(R.id.orderdetail_benjin_layout).setVisibility(View.GONE);
					}
				}else{
					findViewById(R.id.detail_express_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.detail_errand_layout).setVisibility(View.GONE);
					// Html.fromHtml collapses plain spaces, so &nbsp; keeps the gap after the grey
					// label.
					Spanned companyText = Html.fromHtml("<font color='#78909c'>快递公司&nbsp;&nbsp;&nbsp;&nbsp;</font>" + orderInfo.getString("expressCompany"));
					mHolder.setSpannedText(R.id.orderdetail_company, companyText);
					Spanned takeTimeText = Html.fromHtml("<font color='#78909c'>送货时间&nbsp;&nbsp;&nbsp;&nbsp;</font>" + orderInfo.getString("takeTime"));
					mHolder.setSpannedText(R.id.orderdetail_taketime, takeTimeText);
					TextView remarkView = (TextView) mHolder.findView(R.id.orderdetail_remark);
					String remark = orderInfo.getString("remark");
					// An empty or null remark hides its whole row.
					if("null".equals(remark) || TextUtils.isEmpty(remark)){
						((View)remarkView.getParent()).setVisibility(View.GONE);
					}else{
						remarkView.setText(remark);
						((View)remarkView.getParent()).setVisibility(View.VISIBLE);
					}
				}
			} else if (action == ApiActions.cancelOrder.id) {
				// Types outside 0 to 2 record the event with an empty map.
				int type = order.getOrderType();
				HashMap<String, String> map = new HashMap<String, String>();
				if(type == 0){
					map.put("CancelOrder", "官方快递");
				}else if(type == 1){
					map.put("CancelOrder", "众包快递");
				}else if(type == 2){
					map.put("CancelOrder", "众包跑腿");
				}
				AppUtils.recordEventWithParams(this,"orderOperation", map, 1);
				// Flags the session so other screens can see the cancel and the changed order
				// list, then closes.
				mSession.markOrderCanceled();
				mSession.markOrderListChanged();
				finish();
			}else if (action == ApiActions.comfirmOrder.id) {
				mSession.markOrderListChanged();
				int type = order.getOrderType();
				HashMap<String, String> map = new HashMap<String, String>(2);
				if(type == 0){
					map.put("SureOrder", "官方快递");
				}else if(type == 1){
					map.put("SureOrder", "众包快递");
				}else if(type == 2){
					map.put("SureOrder", "众包跑腿");
				}
				AppUtils.recordEventWithParams(this,"orderOperation", map, 1);
				// Hands the courier id and the updated order to the rating screen; this screen
				// then closes.
				Intent intent = new Intent(appContext, CommentActivity.class);
				intent.putExtra("sberId", sberId);
				intent.putExtra("intentData", order);
				startActivity(intent);
				finish();
			}
		} catch (JSONException e) {
			// Both catches only report, so the screen stays up with whatever was filled before the
			// error.
			AppUtils.reportEvent("订单详情异常了", e.toString());
		} catch (Exception e) {
			AppUtils.reportEvent("订单详情异常了", e.toString());
		}
	}

	@Override
	public void onFailure(int action, int errcode, String errmsg) {
		// Only a failed detail query closes the screen; failed cancel or confirm requests leave it
		// open.
		if(action == ApiActions.queryTakeOrderInfo.id){
			finish();
		}
	}
	
	@Override
	public void onItemEvent(int event, int flag, Object obj){
		// Event 7 reloads the order; any other event cancels it, but only when flag is 1.
		switch (event) 
		{
            /**刷新订单*/
			case 7:
				requestOrderDetail();
				break;
				
		    /**取消订单**/
			default:
		    	if(flag == 1){
			    	TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("id", order.getId());
					map.put("orderType", order.getOrderType());
					new HttpRequester(this).send(this, ApiActions.cancelOrder, map);
		    	}
				break;
		}
	}
	
	@Override
	public void finish() {
		// Clearing every queued message keeps step updates from reaching a screen that is closing.
		handler.removeCallbacksAndMessages(null);
		super.finish();
	}
}
