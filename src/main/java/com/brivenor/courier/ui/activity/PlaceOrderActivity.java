/*
 * Builds and submits an order to one courier, either as a parcel pickup ("express") or as an
 * errand. onCreate reads the courier's two support flags to decide which of the two layouts can be
 * shown, then sends the school-info and/or errand-info requests. Their responses in onSuccess fill
 * in the default vouchers, delivery times, hints and the bottom price. Choices made on other
 * screens come back through onActivityResult keyed by result code, and after each one
 * refreshButtons or updateTotal runs. Amounts are integer hundredths of a yuan: the base value
 * minus the voucher gold (never below zero), plus the tip, plus the online-paid principal for
 * online-pay errands.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.Chit;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.ShareInfo;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.common.util.KeyboardUtils;
import com.brivenor.courier.common.widget.WheelSelectorPopup;
import com.brivenor.courier.ui.confusion.CouponsActivity;
import com.brivenor.courier.ui.dialog.NotEnoughDialog;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class PlaceOrderActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, HttpRequester.ResponseListener, WheelSelectorPopup.OnItemSelectedListener {

	/**
	 * Delivery time slots from the school-info response. The array stays empty until that response
	 * arrives, and a tap on the time row while it is empty sends the request again instead of
	 * opening the picker.
	 */
	private String[] takeTimes = new String[0];
	/**
	 * One voucher per order kind. Each is null until its info response arrives or the user picks
	 * one. The voucher tap handler, the submit methods and updateTotal all check for null before
	 * reading it.
	 */
	private Chit expressChit, errandChit;

	private TextView //
			receiverInfoView, // 收货信息
			couponNameView, // 代金券名称
			couponValueView, // 代金券值
			priceView; // 底部价格
	private EditText //
			remarkEdit, // 代拿快递备注
			wishesEdit, // 跑腿服务 留言
			demandEdit, // 跑腿服务 需求
			onlineAmountEdit; // 在线支付额度
	Button tipButton;
	RadioButton expressRadio;
	private RadioButton onlinePayRadio;
	private View expressLayout, errandLayout;

	/**
	 * The courier passed in as the "intentData" extra. Nearly every step reads it, and the
	 * errand-info response overwrites its errand value.
	 */
	private Courier sberInfo;
	private Company company;

	/**
	 * Receiver fields. They stay null until restoreAddress finds all five in the session or an
	 * address result comes back; refreshButtons treats any empty one as missing.
	 */
	String receiverName, school, apartment, roomNum, cellphone;
	private String cornetCellphone;// 短号码
	/**
	 * Set only by onItemSelected. submitExpressOrder refuses to send while it is empty.
	 */
	private String takeTime;

	/**
	 * Marks that the user tapped the time row before any times existed. Only then does the
	 * school-info response follow up, with a toast or a handler message 0.
	 */
	private boolean waitingForTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_placeorder);

		sberInfo = (Courier) getIntent().getSerializableExtra("intentData");

		// These colours must be assigned before restoreAddress, which paints the receiver text
		// with hintColor.
		textColor = Color.parseColor("#263238");
		hintColor = Color.parseColor("#78909c");

		initTopBar();
		initViews();
		restoreAddress();

		// A flag equal to 1 means the courier supports that kind. For example, take=1 and errand=0
		// selects the express-only branch, while 0 and 0 closes the screen.
		int isTakeOrder = sberInfo.getIsSupportTakeOrder(), isErrand = sberInfo.getIsSupportErrand();
		// 代拿快递和帮忙跑腿都不开放
		if (!(isTakeOrder == 1 || isErrand == 1)) {
			AppUtils.showLongToast(appContext, "小呗不支持任务业务");
			finish();
		} else if (isTakeOrder == 1 && isErrand == 1) {
			((View) expressRadio.getParent()).setVisibility(View.VISIBLE);
			expressRadio.setOnCheckedChangeListener(this);
			requestDeliveryTimes();
			requestPaotuiInfo();
		} else if (isTakeOrder == 1) {
			expressRadio.setChecked(true);
			requestDeliveryTimes();
		} else {
			expressRadio.setChecked(false);
			expressLayout.setVisibility(View.GONE);
			errandLayout.setVisibility(View.VISIBLE);
			requestPaotuiInfo();
		}

		// Runs after every branch, including the one that has just called finish.
		showFeeGuide();
	}

	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "订单");
	}

	private void initViews() {
		// Fills the courier card from sberInfo. Gender 0 gets one icon and any other value gets
		// the other.
		ImageUtils.loadBackgroundImage((ImageView) mHolder.findView(R.id.placeorder_courier_icon), sberInfo.getHeadImgUrl(), 100);
		mHolder.setText(R.id.courier_name, sberInfo.getNickName());
		ImageView gender = (ImageView) mHolder.findView(R.id.courier_gender);
		int genderImg = sberInfo.getGender() == 0 ? R.mipmap.gender_0 : R.mipmap.gender_1;
		gender.setImageResource(genderImg);
		mHolder.setText(R.id.courier_id, "ID：" + sberInfo.getId());
		mHolder.setText(R.id.courier_school, mSession.getSchool());
		mHolder.setText(R.id.courier_grade, sberInfo.getGrade());
		mHolder.setText(R.id.courier_sign, sberInfo.getSignature());
		((RatingBar) mHolder.findView(R.id.courier_rating)).setRating(sberInfo.getLevel());
		mHolder.setText(R.id.courier_ordernums, "累计" + sberInfo.getTotalOrderNum() + "单");

		// Row clicks all go to onClick. remarkEdit reports to this activity as a TextWatcher,
		// while the online amount field has its own watcher.
		mHolder.findView(R.id.placeorder_receiver_layout).setOnClickListener(this);
		receiverInfoView = (TextView) mHolder.findView(R.id.placeorder_receiver_infoshow);
		expressRadio = (RadioButton) mHolder.findView(R.id.courier_express);
		expressLayout = mHolder.findView(R.id.courier_express_layout);
		errandLayout = mHolder.findView(R.id.courier_errand_layout);
		onlinePayRadio = (RadioButton) mHolder.findView(R.id.paystyle_ol);
		onlinePayRadio.setOnCheckedChangeListener(this);
		mHolder.findView(R.id.placeorder_select_company).setOnClickListener(this);
		mHolder.findView(R.id.placeorder_select_time).setOnClickListener(this);

		remarkEdit = (EditText) mHolder.findView(R.id.placeorder_remark);
		remarkEdit.addTextChangedListener(this);

		wishesEdit = (EditText) mHolder.findView(R.id.placeorder_pt_words);
		demandEdit = (EditText) mHolder.findView(R.id.placeorder_pt_demand);
		mHolder.findView(R.id.placeorder_pt_callphone).setOnClickListener(this);

		onlineAmountEdit = (EditText) mHolder.findView(R.id.placeorder_ol_number);
		onlineAmountEdit.addTextChangedListener(new OnlineAmountWatcher(this));

		mHolder.findView(R.id.placeorder_coupons_layout).setOnClickListener(this);
		couponNameView = (TextView) mHolder.findView(R.id.placeorder_coupons_name);
		couponValueView = (TextView) mHolder.findView(R.id.placeorder_coupons_value);

		priceView = (TextView) mHolder.findView(R.id.placeorder_bottombar_price);
		mHolder.findView(R.id.placeorder_bottombar_pay).setOnClickListener(this);
		tipButton = (Button) mHolder.findView(R.id.placeorder_bottombar_tip);
		tipButton.setOnClickListener(this);
	}

	private void showFeeGuide() {
		// The guide bubble is shown until its preference key exists; onPopupClick writes that key
		// when the bubble is dismissed.
		if (!mSession.getPrefs().contains("placeorder_pop_fee")) {
			((ViewStub) findViewById(R.id.placeorder_viewstub)).inflate();
			ImageView guide = (ImageView) findViewById(R.id.pop_view);
			guide.setImageResource(R.mipmap.guide_fee);
			// The Integer tag tells onPopupClick which guide bubble this is: 0 for fee, 1 and 2
			// for the errand bubbles.
			guide.setTag(0);
			guide.setOnClickListener(this);
			guide.setVisibility(View.VISIBLE);
		}
	}

	private void restoreAddress() {
		String//
				n = mSession.getNickName(), // 收件人姓名
				s = mSession.getSchool(), // 收件人所在院校
				a = mSession.getApartment(), // 收件人所在公寓
				r = mSession.getRoomNum(), // 收件人寝室号
				p = mSession.getCellphone(); // 收件人手机号
		// All five session values must be non-empty. Otherwise the fields stay null and the row
		// keeps its placeholder.
		if (TextUtils.isEmpty(n) || TextUtils.isEmpty(s) || TextUtils.isEmpty(a) || TextUtils.isEmpty(r) || TextUtils.isEmpty(p))
			return;
		receiverName = n;
		school = s;
		apartment = a;
		roomNum = r;
		cellphone = p;
		cornetCellphone = mSession.getCornetCellphone();

		// Gives "name phone", adds " 短号:" plus the short number if there is one, then a second
		// line "school apartment room".
		n = receiverName + " " + cellphone;
		if (!TextUtils.isEmpty(cornetCellphone))
			n += " 短号:" + cornetCellphone;
		n += "\n";
		n += school + " " + apartment + " " + roomNum;

		receiverInfoView.setTextColor(hintColor);
		receiverInfoView.setText(n);
		findViewById(R.id.placeorder_info_img).setVisibility(View.VISIBLE);

		refreshButtons();
	}

	private void requestDeliveryTimes() {
		// The reply comes back to onSuccess or onFailure under ApiActions.getSchoolInfo.id. A
		// failure closes the screen.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("school", mSession.getSchool());
		params.put("gold", sberInfo.getTakeValue());

		new HttpRequester(this).send(this, ApiActions.getSchoolInfo, params);
	}

	private void requestPaotuiInfo() {
		// Handled under ApiActions.getErrandInfo.id. This reply replaces the courier's errand
		// value and the errand voucher.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("sberId", sberInfo.getId());
		params.put("gold", sberInfo.getErrandValue());

		new HttpRequester(this).send(this, ApiActions.getErrandInfo, params);
	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps, so a double tap cannot open two screens or send two orders.
		if (AppUtils.isFastClick())
			return;
		switch (v.getId()) {
		case R.id.placeorder_receiver_layout: // 地址信息 - 编辑
			// The request codes 1, 2 and 5 are not read back. onActivityResult switches on
			// resultCode instead.
			Intent i = new Intent(appContext, OrderInfoActivity.class);
			startActivityForResult(i, 1);
			break;

		case R.id.placeorder_select_company: // 选择快递公司
			i = new Intent(appContext, CourierBookActivity.class);
			startActivityForResult(i, 2);
			break;

		case R.id.placeorder_select_time: // 选择送货时间
			super.hideInput();
			// With no slots loaded yet, this re-requests them and lets the response follow up
			// through waitingForTimes.
			if (takeTimes.length == 0) {
				waitingForTimes = true;
				requestDeliveryTimes();
			} else
				showTimePicker();
			break;

		case R.id.placeorder_bottombar_tip: // 选择小费
			// The tip choice and the submit run inside listener objects that are started after the
			// click animation.
			AnimUtil.animateClick(v, new PlaceOrderTipListener(this));
			break;
		case R.id.placeorder_bottombar_pay: // 提交订单
			AnimUtil.animateClick(v, new PlaceOrderSubmitListener(this));
			break;

		case R.id.placeorder_pt_callphone: // 打电话
			// The tag holds the phone number set by the errand-info response. Before that
			// response, the tap does nothing.
			Object numberObj = v.getTag();
			if (numberObj instanceof String)
				AppUtils.dial(appContext, (String) numberObj);
			break;
		case R.id.placeorder_coupons_layout: // 选择代金券
			// Until the school-info or errand-info response brings the tab's voucher, the tap does
			// nothing.
			if ((expressLayout.getVisibility() == View.VISIBLE ? expressChit : errandChit) == null)
				break;
			i = new Intent(appContext, CouponsActivity.class);
			// Extras passed to the voucher screen: gold as a string, order type "0" or "1" from
			// the courier's rank for express and "2" for errands, and the id of the current
			// voucher.
			i.putExtra("intentData", 0);
			if (expressLayout.getVisibility() == View.VISIBLE) { // 显示的是代拿
				i.putExtra("gold", sberInfo.getTakeValue() + "");
				if (sberInfo.getRank() == 0)
					i.putExtra("orderType", "0"); // 官方小呗
				else
					i.putExtra("orderType", "1"); // 众包小呗
				i.putExtra("chitId", expressChit.getId() + "");
			} else {
				i.putExtra("gold", sberInfo.getErrandValue() + "");
				i.putExtra("orderType", "2");
				i.putExtra("chitId", errandChit.getId() + "");
			}
			startActivityForResult(i, 5);
			break;
		case R.id.pop_view: // 气泡
			onPopupClick(v);
			break;
		}
	}

	private void onPopupClick(View v) {
		// The tag is always an Integer set when the bubble was shown. Each type hides the view and
		// stores its key so it is never shown again.
		int type = (Integer) v.getTag();
		if (type == 0) { // 费用组成气泡
			v.setVisibility(View.GONE);
			SharedPreferences.Editor editor = mSession.getPrefs().edit();
			editor.putInt("placeorder_pop_fee", 0);
			editor.commit();
		} else if (type == 1) { // 帮忙跑腿第一个气泡
			v.setVisibility(View.GONE);
			SharedPreferences.Editor editor = mSession.getPrefs().edit();
			editor.putInt("placeorder_pop_paotui_1", 0);
			editor.commit();

			// After the first errand bubble, a second one is scheduled 500 ms later.
			v.postDelayed(new PopupGuideRunnable(this), 500);
		} else if (type == 2) { // 帮忙跑腿第二个气泡
			v.setVisibility(View.GONE);
			SharedPreferences.Editor editor = mSession.getPrefs().edit();
			editor.putInt("placeorder_pop_paotui_2", 0);
			editor.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception here, such as a null data Intent for codes 2, 3 or 5, is printed and the
		// result is ignored.
		try {
			if (resultCode == 1) {
				receiverName = mSession.getNickName();
				school = mSession.getSchool();
				apartment = mSession.getApartment();
				roomNum = mSession.getRoomNum();
				cellphone = mSession.getCellphone();
				cornetCellphone = mSession.getCornetCellphone();

				String receiverInfo = receiverName + " " + cellphone;
				if (!TextUtils.isEmpty(cornetCellphone))
					receiverInfo += " 短号:" + cornetCellphone;
				receiverInfo += "\n";
				receiverInfo += school + " " + apartment + " " + roomNum;
				receiverInfoView.setTextColor(hintColor);
				receiverInfoView.setText(receiverInfo);
				findViewById(R.id.placeorder_info_img).setVisibility(View.VISIBLE);
				refreshButtons();
			} else if (resultCode == 2) {
				company = (Company) data.getSerializableExtra("intentData");
				mHolder.setText(R.id.placeorder_select_company, company.getName());
				((TextView) findViewById(R.id.company_left)).setTextColor(hintColor);
				refreshButtons();
			} else if (resultCode == 3) {
				// The tip is read in yuan; updateTotal converts it to hundredths.
				tip = data.getDoubleExtra("intentData", 0);
				tipButton.setText("小费:￥" + tip);
				updateTotal(expressRadio.isChecked());
			} else if (resultCode == 5) { // event chit
				// Which voucher gets replaced depends on the tab showing now, not on the tab that
				// opened the voucher screen.
				if (expressRadio.isChecked()) {
					// With "useChit", the voucher is built from an int id and an int value.
					// Without it, only a name and a string value are passed.
					if (data.hasExtra("useChit")) {
						int id = data.getIntExtra("intentData", 0), value = data.getIntExtra("intentIndex", 0);
						String name = data.getStringExtra("name");
						expressChit = new Chit(id, name, value);
					} else {
						String name = data.getStringExtra("name"), //
						value = data.getStringExtra("intentIndex");
						expressChit = new Chit(name, value);
					}
					couponNameView.setText(expressChit.getTitle());
					couponValueView.setText(expressChit.getValueText());
					updateTotal(true);
				} else {
					if (data.hasExtra("useChit")) {
						int id = data.getIntExtra("intentData", 0), value = data.getIntExtra("intentIndex", 0);
						String name = data.getStringExtra("name");
						errandChit = new Chit(id, name, value);
					} else {
						String name = data.getStringExtra("name"), //
						value = data.getStringExtra("intentIndex");
						errandChit = new Chit(name, value);
					}
					couponNameView.setText(errandChit.getTitle());
					couponValueView.setText(errandChit.getValueText());
					updateTotal(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tip in yuan. Every sum rounds it to hundredths, for example 1.5 becomes 150.
	 */
	double tip = 0;

	final void submitExpressOrder() {
		// The checks run in order: company, then time, then credits. The first failure shows a
		// message and stops the submit.
		if (company == null) {
			AppUtils.showShortToast(appContext, getString(R.string.please_choose_company));
			return;
		}
		if (TextUtils.isEmpty(takeTime)) {
			AppUtils.showShortToast(appContext, getString(R.string.please_choose_time));
			return;
		}
		// Example: a take value of 500 with a 300 voucher leaves 200. A tip of 1.5 adds 150, so
		// 350 is compared with the user's credits.
		int gold = sberInfo.getTakeValue();
		if (expressChit != null) {
			gold -= expressChit.getGold();
			if (gold < 0)
				gold = 0;
		}
		// Yuan become the nearest fen: 19.99 gives 1999, not the truncated 1998.
		int tipFen = (int) Math.round(tip * 100);
		if (gold + tipFen > mSession.getCredits()) {
			new NotEnoughDialog().show(getFragmentManager(), "");
			return;
		}
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("id", sberInfo.getId());
		params.put("type", sberInfo.getRank()); // 众包/官方
		params.put("name", receiverName);
		params.put("cellphone", cellphone);
		params.put("school", school);
		params.put("apartment", apartment);
		params.put("roomnum", roomNum);
		params.put("expresscompany", company.getName());
		params.put("takeTime", takeTime);
		params.put("remark", remarkEdit.getText().toString().trim());
		params.put("cornetCellphone", cornetCellphone);
		// The server receives the full take value, the tip in hundredths, and the voucher id, or
		// -1 when there is no voucher.
		params.put("gold", sberInfo.getTakeValue());
		params.put("fee", tipFen);
		params.put("chitId", expressChit != null ? expressChit.getId() : -1);

		new HttpRequester(this).send(this, ApiActions.submitTakeOrder, params);
	}

	final void submitErrandOrder() {
		String demand = demandEdit.getText().toString().trim();
		if (TextUtils.isEmpty(demand)) {
			AppUtils.showShortToast(appContext, "亲，您的需求不能为空哟");
			demandEdit.requestFocus();
			KeyboardUtils.scheduleKeyboard(demandEdit, true);
			return;
		}

		// This mirrors the express pricing. The first credit check leaves out the online
		// principal, which is added in the second check below.
		int gold = sberInfo.getErrandValue();
		if (errandChit != null) {
			gold -= errandChit.getGold();
			if (gold < 0)
				gold = 0;
		}
		int tipFen = (int) Math.round(tip * 100), sum = gold + tipFen;
		if (sum > mSession.getCredits()) {
			new NotEnoughDialog().show(getFragmentManager(), "");
			return;
		}
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("sberId", sberInfo.getId());
		params.put("name", receiverName);
		params.put("cellphone", cellphone);
		params.put("school", school);
		params.put("apartment", apartment);
		params.put("roomnum", roomNum);
		params.put("cornetCellphone", cornetCellphone);
		params.put("demand", demand);
		params.put("gold", sberInfo.getErrandValue());
		params.put("fee", tipFen);
		params.put("chitId", errandChit != null ? errandChit.getId() : -1);

		if (onlinePayRadio.isChecked()) {
			// Method 0 means the principal is paid online. It must parse to more than zero
			// hundredths, and sum plus principal must fit the credits. Method 1 sends no
			// principal.
			params.put("principalPayMethod", 0);
			int amount;
			try {
				double money = Double.parseDouble(onlineAmountEdit.getText().toString().trim());
				amount = (int) Math.round(money * 100);
			} catch (Exception e) {
				amount = 0;
			}
			if (amount <= 0) {
				AppUtils.showLongToast(appContext, "请输入在线支付金额");
				onlineAmountEdit.requestFocus();
				KeyboardUtils.scheduleKeyboard(onlineAmountEdit, true);
				return;
			}

			if (sum + amount > mSession.getCredits()) {
				new NotEnoughDialog().show(getFragmentManager(), "");
				return;
			}
			params.put("principal", amount);
		} else {
			params.put("principalPayMethod", 1);
		}

		new HttpRequester(this).send(this, ApiActions.submitErrandOrder, params);
	}

	@Override
	public void onItemSelected(String content) {
		// The time popup calls this with the chosen slot string. A non-empty takeTime unlocks the
		// express submit.
		takeTime = content;
		mHolder.setText(R.id.placeorder_select_time, takeTime);
		((TextView) findViewById(R.id.time_left)).setTextColor(hintColor);
		refreshButtons();

	}

	@Override
	public void onSuccess(int whichRequest, String content) {
		try {
			// Both submit replies refresh the credits, record a "placeorder" analytics event, and
			// open SuccessActivity with a seven-entry summary whose state is -1. The screen then
			// closes.
			if (whichRequest == ApiActions.submitTakeOrder.id) {
				mSession.requestUserCredits();

				JSONObject object = new JSONObject(content);
				final int orderType = object.getInt("orderType");

				// event
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("orderType", "代拿快递业务");
				map.put("school", school);
				// orderType 0 is recorded as the official courier kind and 1 as the crowdsourced
				// kind; any other value gets no sberType entry.
				if (orderType == 0)
					map.put("sberType", "官方小呗");
				else if (orderType == 1)
					map.put("sberType", "众包小呗");
				AppUtils.recordEventWithParams(this, "placeorder", map, 1);

				HashMap<String, Object> summary = new HashMap<String, Object>(7);
				summary.put("id", object.getInt("orderId"));
				summary.put("orderType", orderType);
				summary.put("state", -1);
				summary.put("company", company);
				summary.put("sber", sberInfo);
				summary.put("buttonTip", object.getString("buttonTip"));
				summary.put("buttonUrl", object.getString("buttonUrl"));
				Intent i = new Intent(appContext, SuccessActivity.class);
				i.putExtra("intentData", summary);
				i.putExtra("intentIndex", //
						new ShareInfo(object.getJSONObject("redPacketMeta")));
				i.putExtra("giveChit", object.getString("giveChit"));
				startActivity(i);
				finish();
			} else if (whichRequest == ApiActions.submitErrandOrder.id) {
				mSession.requestUserCredits();

				JSONObject object = new JSONObject(content);
				final int orderType = object.getInt("orderType");

				// event
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("orderType", "跑腿业务");
				map.put("school", school);
				if (orderType == 2)
					map.put("sberType", "众包小呗");
				AppUtils.recordEventWithParams(this, "placeorder", map, 1);

				HashMap<String, Object> summary = new HashMap<String, Object>(7);
				summary.put("id", object.getInt("orderId"));
				summary.put("orderType", orderType);
				summary.put("state", -1);
				summary.put("company", company);
				summary.put("sber", sberInfo);
				summary.put("buttonTip", object.getString("buttonTip"));
				summary.put("buttonUrl", object.getString("buttonUrl"));
				Intent i = new Intent(appContext, SuccessActivity.class);
				i.putExtra("intentData", summary);
				i.putExtra("intentIndex", //
						new ShareInfo(object.getJSONObject("redPacketMeta")));
				i.putExtra("giveChit", object.getString("giveChit"));
				startActivity(i);
				finish();
			} else if (whichRequest == ApiActions.getSchoolInfo.id) { // 获取学校信息
				// A missing key throws JSONException, which is reported at the bottom and leaves
				// the rest of this reply unapplied.
				JSONObject object = new JSONObject(content);
				// 默认代金券; a voucher already chosen is kept when the request is sent again.
				if (expressChit == null)
					expressChit = new Chit(object.getInt("chitId"), object.getString("chitTitle"), object.getInt("chitGold"));
				couponNameView.setText(expressChit.getTitle());
				couponValueView.setText(expressChit.getValueText());

				// 根据快递费重新计算总价
				updateTotal(true);

				remarkEdit.setHint(object.getString("schoolTips"));

				// "takeTimeList" is optional. When it is present it replaces the slot array, even
				// with an empty one.
				if (object.has("takeTimeList")) {
					JSONArray array = object.getJSONArray("takeTimeList");
					int length = array.length();
					takeTimes = new String[length];
					for (int i = 0; i < length; i++) {
						takeTimes[i] = array.getString(i);
					}
					if (waitingForTimes) {
						if (takeTimes.length == 0)
							AppUtils.showLongToast(appContext, "暂无送货时间");
						else
							handler.sendEmptyMessage(0);
					}
				}
			} else if (whichRequest == ApiActions.getErrandInfo.id) {// 获取帮忙跑腿信息
				// Unlike the school reply, this one always replaces errandChit, including a
				// voucher the user picked earlier.
				JSONObject object = new JSONObject(content);

				wishesEdit.setText(object.getString("wishes"));

				sberInfo.setErrandValue(object.getInt("gold"));

				errandChit = new Chit(object.getInt("chitId"), object.getString("chitTitle"), object.getInt("chitGold"));

				mHolder.setText(R.id.placeorder_pt_notice, object.getString("payTip"));

				mHolder.findView(R.id.placeorder_pt_callphone).setTag(object.getString("cellphone"));

				// 根据跑腿费重新计算总价
				if (errandLayout.getVisibility() == View.VISIBLE) {
					// The price here is errand value minus voucher, floored at zero, with no tip.
					// For example, 800 minus 300 shows "总价:￥5.0".
					int gold = sberInfo.getErrandValue();
					gold -= errandChit.getGold();
					if (gold < 0)
						gold = 0;
					priceView.setText("总价:￥" + gold / 100.0);

					couponNameView.setText(errandChit.getTitle());
					couponValueView.setText(errandChit.getValueText());
				}
			}
		} catch (JSONException e) {
			AppUtils.reportEvent("===>异常了", e.toString());
		}
	}

	@Override
	public void onFailure(int whichRequest, int errorType, String msg) {
		// Either info request failing closes the screen. A failed submit only leaves the screen as
		// it is.
		if (whichRequest == ApiActions.getSchoolInfo.id) { // 获取学校信息
			finish();
		} else if (whichRequest == ApiActions.getErrandInfo.id) {// 获取帮忙跑腿信息
			finish();
		}
	}

	/**
	 * Shows the slots in a wheel popup anchored to the bottom of the root view. This activity
	 * receives the pick through onItemSelected.
	 */
	final void showTimePicker() {
		// 创建送货时间选择弹窗
		WheelSelectorPopup timePopup = new WheelSelectorPopup(this, takeTimes, this);
		// 设置动画
		timePopup.setAnimationStyle(R.style.PopupAnimation);
		// 更新popupwindow的状态
		timePopup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
		timePopup.update();
	}

	/**
	 * Assigned in onCreate from a fixed hex colour.
	 */
	private int hintColor;

	/**
	 * Shows a "right" marker beside every missing input. The title reads "确认订单" only when the
	 * receiver, and for express also the company and time, are all set.
	 */
	private void refreshButtons() {
		int shouldShowRight = 0;
		boolean shouldConfirm = true;

		shouldShowRight = TextUtils.isEmpty(receiverName) || //
				TextUtils.isEmpty(school) || //
				TextUtils.isEmpty(apartment) || //
				TextUtils.isEmpty(roomNum) || //
				TextUtils.isEmpty(cellphone) ? //
		View.VISIBLE : View.GONE;
		if (shouldShowRight == View.VISIBLE)
			shouldConfirm = false;
		findViewById(R.id.placeorder_receiver_right).setVisibility(shouldShowRight);

		// Company and time count only on the express tab; errand orders skip these checks here.
		if (expressRadio.isChecked()) {
			boolean shouldEnable = company != null;
			if (!shouldEnable)
				shouldConfirm = false;
			shouldShowRight = shouldEnable ? View.GONE : View.VISIBLE;
			findViewById(R.id.placeorder_company_right).setVisibility(shouldShowRight);

			shouldEnable = !TextUtils.isEmpty(takeTime);
			if (!shouldEnable)
				shouldConfirm = false;
			shouldShowRight = shouldEnable ? View.GONE : View.VISIBLE;
			findViewById(R.id.placeorder_time_right).setVisibility(shouldShowRight);
		}

		String title = shouldConfirm ? "确认订单" : "订单";
		((TextView) findViewById(R.id.topbar_name)).setText(title);
	}

	@Override
	public void finish() {
		// Hides the keyboards and clears the handler queue, so a pending message 0 is not handled
		// after the screen closes.
		KeyboardUtils.scheduleKeyboard(demandEdit, false);
		KeyboardUtils.scheduleKeyboard(onlineAmountEdit, false);
		handler.removeCallbacksAndMessages(null);
		super.finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only remarkEdit uses this watcher. The label uses the normal colour while the remark is
		// empty and the hint colour once text is typed.
		int color = TextUtils.isEmpty(remarkEdit.getText().toString()) ? textColor : hintColor;
		((TextView) findViewById(R.id.remark_left)).setTextColor(color);
		refreshButtons();
	}

	private int textColor;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Two buttons arrive here: the online-pay radio, always, and expressRadio, only when both
		// order kinds are offered.
		final int id = buttonView.getId();
		TextView tips = (TextView) mHolder.findView(R.id.placeorder_paytips);
		if (id == R.id.paystyle_ol) { // 在线支付
			if (isChecked) {
				mHolder.findView(R.id.paotui_bottom_line).setVisibility(View.VISIBLE);
				tips.setTextColor(Color.parseColor("#263238"));
				tips.setText("在线支付本金(元)");
				onlineAmountEdit.setVisibility(View.VISIBLE);
				onlineAmountEdit.requestFocus();
				KeyboardUtils.scheduleKeyboard(onlineAmountEdit, true);
			} else {
				mHolder.findView(R.id.paotui_bottom_line).setVisibility(View.GONE);
				tips.setTextColor(Color.parseColor("#78909c"));
				tips.setText("请事先沟通好商品金额，以免到时发生纠纷。");
				onlineAmountEdit.setVisibility(View.GONE);
			}
		} else if (id == R.id.courier_express) { // 代拿快递
			if (isChecked) {
				expressLayout.setVisibility(View.VISIBLE);
				errandLayout.setVisibility(View.GONE);
				// The base price is shown first, then replaced by updateTotal once a voucher is
				// loaded.
				priceView.setText("总价:￥" + sberInfo.getTakeValue() / 100.0);
				if (expressChit != null) {
					couponNameView.setText(expressChit.getTitle());
					couponValueView.setText(expressChit.getValueText());
					updateTotal(true);
				}
			} else { // 帮忙跑腿
				expressLayout.setVisibility(View.GONE);
				errandLayout.setVisibility(View.VISIBLE);
				priceView.setText("总价:￥" + sberInfo.getErrandValue() / 100.0);
				if (errandChit != null) {
					couponNameView.setText(errandChit.getTitle());
					couponValueView.setText(errandChit.getValueText());
					updateTotal(false);
				}

				if (!mSession.getPrefs().contains("placeorder_pop_paotui_1")) {// 给个气泡
					// After the first inflate, the ViewStub is no longer in the view tree, so the
					// lookup returns null and the bubble view is reused.
					if (findViewById(R.id.placeorder_viewstub) != null)
						((ViewStub) findViewById(R.id.placeorder_viewstub)).inflate();
					ImageView guide = (ImageView) findViewById(R.id.pop_view);
					guide.setImageResource(R.mipmap.guide_paotui_1);
					guide.setTag(1);
					guide.setVisibility(View.VISIBLE);
					guide.setOnClickListener(this);
				}
			}
		}
	}

	/** 更新底部总价，并返回总价(元) */
	double updateTotal(boolean isExpress) {
		// Works in hundredths. Example, errand: value 800 minus a 1000 voucher floors to 0. Tip
		// 2.0 adds 200 and online amount "12.5" adds 1250, giving 1450, shown as "总价:￥14.5". An
		// unparsable amount counts as 0, and the return value is in yuan.
		int gold;
		double sum;
		if (isExpress) {
			gold = sberInfo.getTakeValue();
			gold -= expressChit != null ? expressChit.getGold() : 0; // no voucher until it is loaded
			if (gold < 0)
				gold = 0;
			gold += (int) Math.round(tip * 100);
			sum = gold / 100.0;
			priceView.setText("总价:￥" + sum);
		} else {
			int amount;
			try {
				double money = Double.parseDouble(onlineAmountEdit.getText().toString().trim());
				amount = (int) Math.round(money * 100);
			} catch (Exception e) {
				amount = 0;
			}
			gold = sberInfo.getErrandValue();
			gold -= errandChit != null ? errandChit.getGold() : 0;
			if (gold < 0)
				gold = 0;
			gold += (int) Math.round(tip * 100) + amount;
			sum = gold / 100.0;
			priceView.setText("总价:￥" + sum);
		}
		return sum;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a guide bubble is visible, any key press dismisses it and is consumed.
		ImageView pop = (ImageView) findViewById(R.id.pop_view);
		if (pop == null || pop.getVisibility() != View.VISIBLE)
			return super.onKeyDown(keyCode, event);
		onPopupClick(pop);
		return true;
	}

	/**
	 * Built with this activity. It receives message 0 when slots arrive after a waiting time tap,
	 * and finish clears its queue.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new PlaceOrderHandler(this);
}
