/*
 * Builds and submits a pickup order for one courier, whose profile, price and order type arrive as
 * the "intentData" map. The receiver is read from mSession at start, or again after
 * TakehelpInfoActivity returns result code 1. The company comes from CourierBookActivity with
 * result code 2, and the time from a WheelSelectorPopup filled by takeTimes, which the
 * getSchoolInfo response loads. Each field change calls refreshTitle. submitOrder validates the
 * fields and sends submitTakeOrder, whose success opens SuccessActivity and closes this screen.
 * The activity observes mSession and finishes when notified with a "back_main" key.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.ShareInfo;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.common.widget.WheelSelectorPopup;
import com.brivenor.courier.ui.dialog.NotEnoughDialog;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：代拿订单界面
 */
@SuppressLint("ResourceAsColor")
public class TakeHelpActivity extends BaseActivity implements TextWatcher, View.OnClickListener, WheelSelectorPopup.OnItemSelectedListener, HttpRequester.ResponseListener, Observer {
    /**
     * Courier profile from the intent: gender and startPrice are read as Integer, level as a boxed
     * Float, id as a String, and orderType is cast to int.
     */
    private HashMap orderData;
    /**
     * Stay null until filled from mSession; submitOrder and refreshTitle count any empty one as
     * missing receiver info, while shortNumber is optional.
     */
    private String receiverName, receiverSchool, receiverApartment, receiverRoom,
            receiverPhone, shortNumber, takeTime;
    /**
     * Holds only "comName" once a company is chosen; its presence is the chosen-company test, and
     * it is merged into the success screen's map.
     */
    private HashMap companyData = new HashMap();
    private EditText companyEdit, timeEdit, remarkEdit;
    private TextView receiverInfoView, priceView;
    /**
     * startPrice is Integer.MAX_VALUE until initViews reads the real price in hundredths;
     * mainColor marks an empty row label and classColor a filled one.
     */
    private int mainColor, classColor, startPrice = Integer.MAX_VALUE;
    /**
     * Set when the time row is tapped before any times are loaded, so the school-info response
     * opens the popup; it is set to true only, never cleared.
     */
    private boolean pendingTimeSelect;
    /**
     * An empty array means the time list has not been loaded yet.
     */
    private String[] takeTimes = new String[0];
    /**
     * Created on the main thread, so showTimePopup runs on the UI thread from the message queue;
     * the message content is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            showTimePopup();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews reads orderData, and fillReceiverInfo writes into
        // receiverInfoView, which initViews sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takehelp);
        mSession.addObserver(this);

        // The extra must be present; a null map makes initViews throw.
        orderData = (HashMap) this.getIntent().getSerializableExtra("intentData");
        mainColor = getResources().getColor(R.color.text_main_color);
        classColor = getResources().getColor(R.color.text_class_color);

        initTopbar();
        initViews();
        fillReceiverInfo();
        requestSchoolInfo();
    }

    /**
     * 描述：初始化头条
     */
    private void initTopbar() {
        ((TextView) this.findViewById(R.id.topbar_name)).setText("订单");
        this.findViewById(R.id.topbar_bottomline).setVisibility(View.VISIBLE);
    }

    /**
     * 描述：初始化布局
     */
    private void initViews() {
        //快递员相关信息
        ImageView icon = (ImageView) findViewById(R.id.takehelp_courier_icon);
        // Courier details come straight from orderData, so every key read below must be present
        // with the type its cast expects.
        ImageUtils.loadImage(icon, (String) orderData.get("headImgUrl"), 100);
        ((TextView) this.findViewById(R.id.courier_name)).setText((String) orderData.get("nickName"));
        ((ImageView) this.findViewById(R.id.courier_gender)).setImageResource((Integer) orderData.get("gender") == 0 ? R.drawable.gender_0 : R.drawable.gender_1);
        ((TextView) this.findViewById(R.id.courier_id)).setText("ID：" + orderData.get("id"));
        ((TextView) this.findViewById(R.id.courier_school)).setText(mSession.getSchool());
        ((TextView) this.findViewById(R.id.courier_grade)).setText((String) orderData.get("grade"));
        ((TextView) this.findViewById(R.id.courier_sign)).setText((String) orderData.get("signature"));
        ((RatingBar) this.findViewById(R.id.courier_rating)).setRating((float) orderData.get("level"));
        ((TextView) this.findViewById(R.id.courier_ordernums)).setText("累计" + orderData.get("totalOrderNum") + "单");

        // Tapping the receiver row, company field or time field opens a picker instead of the
        // keyboard; the remark field is watched so its label color and the title follow its text.
        this.findViewById(R.id.takehelp_receiver_layout).setOnClickListener(this);
        receiverInfoView = (TextView) this.findViewById(R.id.takehelp_receiver_infoshow);
        companyEdit = (EditText) this.findViewById(R.id.takehelp_select_company);
        companyEdit.setOnClickListener(this);
        timeEdit = (EditText) this.findViewById(R.id.takehelp_select_time);
        timeEdit.setOnClickListener(this);
        remarkEdit = (EditText) this.findViewById(R.id.takehelp_remark);
        remarkEdit.addTextChangedListener(this);

        //底部按钮
        Button confirmButton = (Button) this.findViewById(R.id.bottombar_button);
        confirmButton.setText("支付");
        confirmButton.setOnClickListener(this);
        priceView = (TextView) this.findViewById(R.id.bottombar_textview);
        // Price is stored in hundredths: a startPrice of 1250 shows as "价格：￥12.5".
        startPrice = (Integer) orderData.get("startPrice");
        priceView.setText("价格：￥" + startPrice / 100.0);
    }

    /**
     * 描述：填充代拿地址，联系方式
     */
    private void fillReceiverInfo() {
        // Receiver fields are taken only when all five values are non-empty; otherwise they stay
        // null and the row keeps its layout text.
        String name = mSession.getNickName();
        String school = mSession.getSchool();
        String apartment = mSession.getApartment();
        String room = mSession.getRoomNum();
        String phone = mSession.getCellphone();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(school) && !TextUtils.isEmpty(apartment) && !TextUtils.isEmpty(room) && !TextUtils.isEmpty(phone)) {
            receiverName = name;
            receiverSchool = school;
            receiverApartment = apartment;
            receiverRoom = room;
            receiverPhone = phone;
            shortNumber = mSession.getCornetCellphone();
            // With short number 661234 the text becomes "name phone 短号:661234" followed by a
            // newline and "school apartment room".
            String str = receiverName + " " + receiverPhone;
            if (!TextUtils.isEmpty(shortNumber)) {
                str += " 短号:" + shortNumber;
            }
            str += "\n" + receiverSchool + " " + receiverApartment + " " + receiverRoom;
            receiverInfoView.setTextColor(classColor);
            receiverInfoView.setText(str);
            this.findViewById(R.id.takehelp_info_img).setVisibility(View.VISIBLE);
            refreshTitle();
        }
    }

    /**
     * 描述：请求学校信息
     */
    private void requestSchoolInfo() {
        // The school name is the only parameter; the response fills the remark tips and the time
        // list.
        TreeMap params = new TreeMap();
        params.put("school", mSession.getSchool());
        new HttpRequester(this).send(this, ApiActions.getSchoolInfo, params);
    }

    /**
     * 描述： 点击事件
     */
    @Override
    public void onClick(View view) {
        // Taps arriving too quickly after the previous one are dropped.
        if (AppUtils.isFastClick())
            return;
        switch (view.getId()) {
            case R.id.takehelp_receiver_layout:
                // Request codes 1 and 2 are passed, but onActivityResult branches on resultCode,
                // so the called screens must set result code 1 or 2.
                startActivityForResult(new Intent(TakeHelpActivity.this, TakehelpInfoActivity.class), 1);
                break;
            case R.id.takehelp_select_company:
                startActivityForResult(new Intent(TakeHelpActivity.this, CourierBookActivity.class), 2);
                break;
            case R.id.takehelp_select_time:
                // The keyboard is closed before the popup appears.
                super.hideInput();
                // With no times loaded, the list is fetched again and the popup opens from
                // onSuccess instead.
                if (takeTimes.length == 0) {
                    pendingTimeSelect = true;
                    requestSchoolInfo();
                    return;
                }
                showTimePopup();
                break;
            case R.id.bottombar_button:
                //支付
                AnimUtil.animateClick(view, new AnimUtil.AnimEndListener() {
                    public void animEnd(View v) {
                        submitOrder();
                    }
                });
                break;
        }
    }

    /**
     * 描述：从其他界面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从地址界面返回
        if (resultCode == 1) {
            // Unlike fillReceiverInfo, values are copied without checking them, so submitOrder's
            // emptiness check still guards them.
            receiverName = mSession.getNickName();
            receiverSchool = mSession.getSchool();
            receiverApartment = mSession.getApartment();
            receiverRoom = mSession.getRoomNum();
            receiverPhone = mSession.getCellphone();
            shortNumber = mSession.getCornetCellphone();
            String str = receiverName + " " + receiverPhone;
            if (!TextUtils.isEmpty(shortNumber)) {
                str += " 短号:" + shortNumber;
            }
            str += "\n" + receiverSchool + " " + receiverApartment + " " + receiverRoom;
            receiverInfoView.setTextColor(classColor);
            receiverInfoView.setText(str);
            this.findViewById(R.id.takehelp_info_img).setVisibility(View.VISIBLE);
            refreshTitle();
        } else if (resultCode == 2) {
            // data must be non-null and carry an "intentData" Company. Its name, kept as "comName", is what
            // submitOrder and refreshTitle treat as a chosen company.
            companyData.put("comName", ((Company) data.getSerializableExtra("intentData")).getName());
            companyEdit.setText((String) companyData.get("comName"));
            ((TextView) findViewById(R.id.company_left)).setTextColor(classColor);
            refreshTitle();
        }
    }

    /**
     * 描述：提交订单
     */
    final void submitOrder() {
        // Checks run in this order: receiver, company, then time, then price against mSession.getCredits(). Only when
        // all pass is the order sent.
        if (TextUtils.isEmpty(receiverName) || TextUtils.isEmpty(receiverSchool) || TextUtils.isEmpty(receiverApartment)
                || TextUtils.isEmpty(receiverRoom) || TextUtils.isEmpty(receiverPhone)) {
            AppUtils.showToast(appContext, "请填写收货信息");
        } else if (!companyData.containsKey("comName")) {
            AppUtils.showToast(appContext, getString(R.string.please_choose_company));
        } else if (TextUtils.isEmpty(takeTime)) {
            AppUtils.showToast(appContext, getString(R.string.please_choose_time));
        } else if (startPrice > mSession.getCredits()) {
            new NotEnoughDialog().show(getFragmentManager(), "");
        } else {
            TreeMap params = new TreeMap();
            // Price, courier id and order type are taken from orderData; "" + turns the numbers
            // into strings.
            params.put("gold", "" + orderData.get("startPrice"));
            params.put("id", (String) orderData.get("id"));
            params.put("type", "" + (int) orderData.get("orderType"));
            params.put("name", receiverName);
            params.put("cellphone", receiverPhone);
            params.put("school", receiverSchool);
            params.put("apartment", receiverApartment);
            params.put("roomnum", receiverRoom);
            params.put("expresscompany", companyData.get("comName"));
            params.put("takeTime", takeTime);
            // The remark may still hold the school tips that onSuccess put into the field.
            params.put("remark", remarkEdit.getText().toString());
            // shortNumber is optional and may be empty.
            params.put("cornetCellphone", shortNumber);
            new HttpRequester(this).send(this, ApiActions.submitTakeOrder, params);
        }
    }

    /**
     * Called by WheelSelectorPopup with the chosen entry from takeTimes.
     */
    @Override
    public void onItemSelected(String time) {
        takeTime = time;
        timeEdit.setText(takeTime);
        ((TextView) findViewById(R.id.time_left)).setTextColor(classColor);
        refreshTitle();
    }

    @Override
    public void onSuccess(int actionId, String result) {
        try {
            if (actionId == ApiActions.submitTakeOrder.id) {
                // The user's credits are refreshed because the order cost was spent.
                mSession.requestUserCredits();
                JSONObject resObj = new JSONObject(result);
                // orderType 0 records the official event; any other value records the sber event.
                int orderType = resObj.getInt("orderType");
                if (orderType == 0) {
                    AppUtils.recordEvent(this, "TakeHelpOrderNums_official");
                } else {
                    AppUtils.recordEvent(this, "TakeHelpOrderNums_sber");
                }
                // state -1 is the value TakeHelpDetailActivity checks in initTopbar and maps in
                // updateStateButtons.
                HashMap doneMap = new HashMap(12);
                doneMap.put("id", resObj.getInt("orderId"));
                doneMap.put("orderType", orderType);
                doneMap.put("state", -1);
                // The courier model is rebuilt from the same profile map, turned into JSON.
                doneMap.put("sber", new Courier(new JSONObject(orderData)));
                doneMap.put("buttonTip", resObj.getString("buttonTip"));
                doneMap.put("buttonUrl", resObj.getString("buttonUrl"));
                doneMap.putAll(companyData);
                Intent data = new Intent(appContext, SuccessActivity.class);
                data.putExtra("intentData", doneMap);
                data.putExtra("intentIndex", new ShareInfo(resObj.getJSONObject("redPacketMeta")));
                data.putExtra("giveChit", resObj.getString("giveChit"));
                startActivity(data);
                // Finished so Back does not return to an order already submitted.
                TakeHelpActivity.this.finish();
            } else if (actionId == ApiActions.getSchoolInfo.id) {
                JSONObject resObj = new JSONObject(result);
                //获取预约小贴士
                String schoolTips = resObj.getString("schoolTips");
                // Setting the text fires afterTextChanged, which colors the remark label and
                // refreshes the title.
                remarkEdit.setText(schoolTips);
                //获取选择时间
                if (resObj.has("takeTimeList")) {
                    JSONArray jsonArray = resObj.getJSONArray("takeTimeList");
                    int length = jsonArray.length();
                    takeTimes = new String[length];
                    for (int i = 0; i < length; i++) {
                        takeTimes[i] = jsonArray.getString(i);
                    }
                    if (pendingTimeSelect) {
                        // An empty list from the server only shows a toast; takeTimes stays empty,
                        // so the next tap fetches again.
                        if (takeTimes.length == 0) {
                            AppUtils.showLongToast(appContext, "暂无送货时间");
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the screen stays as it was.
            AppUtils.log("===>异常了", e.toString());
        }
    }

    @Override
    public void onFailure(int actionId, int errorCode, String errorMsg) {
        // Only school-info failures are shown; a failed submit gives no message here.
        if (actionId == ApiActions.getSchoolInfo.id) {
            AppUtils.showLongToast(appContext, "获取学校信息失败");
        }
    }

    /**
     * 描述：显示时间选择
     */
    final void showTimePopup() {
        // The popup lists takeTimes and reports the choice to onItemSelected on this activity.
        WheelSelectorPopup window = new WheelSelectorPopup(this, takeTimes, this);
        // 显示在Activity下面
        View root = findViewById(R.id.root);
        window.setAnimationStyle(R.style.PopupAnimation);
        window.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        window.update();
    }

    /**
     * 描述：刷新title
     */
    private void refreshTitle() {
        // The title reads "确认订单" only when receiver, company and time are all set; the remark is
        // not required.
        boolean allFilled = !TextUtils.isEmpty(receiverName) && !TextUtils.isEmpty(receiverSchool) && !TextUtils.isEmpty(receiverApartment) &&
                !TextUtils.isEmpty(receiverRoom) && !TextUtils.isEmpty(receiverPhone) && companyData.containsKey("comName") && !TextUtils.isEmpty(takeTime);
        ((TextView) this.findViewById(R.id.topbar_name)).setText(allFilled ? "确认订单" : "订单");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The label uses the main color while the remark is empty and the class color once it has
        // text.
        int color = TextUtils.isEmpty(remarkEdit.getText().toString()) ? mainColor : classColor;
        ((TextView) findViewById(R.id.remark_left)).setTextColor(color);
        refreshTitle();
    }

    @Override
    public void update(Observable observable, Object data) {
        // A null or non-HashMap notification throws inside the try and is ignored.
        try {
            HashMap map = (HashMap) data;
            if (map.containsKey("back_main")) {
                finish();
            }
        } catch (Exception e) {
        }
    }
}
