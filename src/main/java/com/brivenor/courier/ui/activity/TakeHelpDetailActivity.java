/*
 * Shows one pickup order given by an "intentData" map with id, orderType and optionally state.
 * Each onResume sends queryTakeOrderInfo; the response fills the courier and order views, stores
 * the courier's name, avatar and gender in orderData, and sets orderState, which
 * updateStateButtons turns into a step number and visible controls. From there the user can
 * confirm delivery (comfirmOrder, then CommentActivity), call the courier, contact service, or
 * cancel through CancelOrderDialog, whose confirm sends cancelOrder and closes the screen. A
 * failed detail query also closes it.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.ui.dialog.CancelOrderDialog;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：代拿-订单详情界面，（待接单、待支付、待送达、配送中、待确认、已完成）几种状态
 */
public class TakeHelpDetailActivity extends BaseActivity implements View.OnClickListener, HttpRequester.ResponseListener, CancelOrderDialog.DialogCallback {
    /**
     * Replaced in onCreate by the intent map; id and orderType must be Integers because several
     * methods cast them to int.
     */
    private HashMap orderData = new HashMap();
    /**
     * Courier id from the detail response, passed on to CommentActivity.
     */
    private String sberId;
    private final int maxWaitSeconds = 600;
    /**
     * Its tag holds the courier's cellphone from sberInfo, not the receiver's; PhoneDialog reads
     * it, and it stays null until the detail response arrives.
     */
    TextView receiverPhoneView;
    /**
     * Both stay null until a detail response contains serviceTel or serviceQQ.
     */
    String serviceTel;
    String serviceQq;

    /**
     * Raw state from orderInfo; updateStateButtons maps it to a display step.
     */
    private int orderState = 0;
    private TextView remarkView, cancelButton, feedbackView;

    /**
     * Writes the step number from arg1 as text into orderdetail_state.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ((TextView) findViewById(R.id.orderdetail_state)).setText("" + msg.arg1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takehelp_detail);
        // The extra must be present, since initTopbar and requestDetail read from the map.
        orderData = (HashMap) this.getIntent().getSerializableExtra("intentData");
        initTopbar();
        initViews();

    }

    /**
     * 描述：初始化头部
     */
    private void initTopbar() {
        ((TextView) this.findViewById(R.id.topbar_name)).setText("订单信息");
        this.findViewById(R.id.topbar_bottomline).setVisibility(View.GONE);
        // A state of -1 swaps the back icon for btn_finish; the value must be an Integer for the
        // int cast.
        if (orderData.containsKey("state")) {
            if (-1 == (int) orderData.get("state")) {
                ((ImageView) findViewById(R.id.topbar_back)).setImageResource(R.drawable.btn_finish);
            }
        }
    }

    /**
     * 描述：初始化布局
     */
    private void initViews() {

        // The phone, cancel and complaint views get their content or visibility later, from the
        // detail response.
        receiverPhoneView = (TextView) findViewById(R.id.orderdetail_cellphone);
        receiverPhoneView.setOnClickListener(this);
        remarkView = (TextView) findViewById(R.id.orderdetail_remark);

        cancelButton = (TextView) findViewById(R.id.orderdetail_cancel_order);
        cancelButton.setOnClickListener(this);
        feedbackView = (TextView) findViewById(R.id.orderdetail_feedback);
        feedbackView.setOnClickListener(this);

        // The line is four fifths of the screen width: 1080 gives 864.
        this.findViewById(R.id.bottom_inactive_line).getLayoutParams().width = mSession.getScreenWidth() * 4 / 5;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queried on every resume, so the state is current whenever the screen returns to the
        // front.
        requestDetail();
    }

    /**
     * 描述：根据某类状态进行刷新
     */
    private void updateStateButtons() {
        // Maps the server state to a display step: -1→0, 0→0, 4→1, 1→2, 5→3, 2→4. State 3, and any
        // unlisted value, leaves -1, which hides the state layout and shows the reason layout.
        // The controls of an earlier state are hidden first, so only the current state's show.
        ((View) cancelButton.getParent()).setVisibility(View.GONE);
        feedbackView.setVisibility(View.GONE);
        findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        int state = -1;
        // Only state 5 shows the bottom bar, whose button confirms delivery through makeSure.
        switch (orderState) {
            case -1:
                cancelButton.setVisibility(View.VISIBLE);
                state = 0;

                break;
            case 0:
                ((View) cancelButton.getParent()).setVisibility(View.VISIBLE);
                state = 0;
                break;
            case 1:
                state = 2;
                feedbackView.setVisibility(View.VISIBLE);
                break;
            case 2:
                state = 4;
                feedbackView.setVisibility(View.VISIBLE);
                break;
            //无需显示
            case 3:
                feedbackView.setVisibility(View.VISIBLE);
                break;
            case 5:
                feedbackView.setVisibility(View.VISIBLE);
                Button confirmButton = (Button) this.findViewById(R.id.bottombar_btn);
                confirmButton.setText("确认送达");
                confirmButton.setOnClickListener(this);
                findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                state = 3;
                break;
            case 4:
                state = 1;

        }
        if (state < 0) {
            findViewById(R.id.orderdetail_state_layout).setVisibility(View.GONE);
            findViewById(R.id.orderdetail_reason_layout).setVisibility(View.VISIBLE);
            return;
        }
        // The step is shown by posting to the handler with no delay.
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = state;
        handler.sendMessageDelayed(msg, 0);
    }

    /**
     * 描述：请求订单信息
     */
    private void requestDetail() {
        TreeMap params = new TreeMap();
        // Values are turned into text with "" +, so this call does not need Integer casts.
        params.put("id", "" + orderData.get("id"));
        params.put("orderType", "" + orderData.get("orderType"));
        new HttpRequester(this).send(this, ApiActions.queryTakeOrderInfo, params);
    }

    /**
     * 描述：处理控件响应
     */
    @Override
    public void onClick(View view) {
        // Taps arriving too quickly after the previous one are dropped; each action runs after its
        // click animation.
        if (AppUtils.isFastClick())
            return;
        switch (view.getId()) {
            case R.id.bottombar_btn://确认送达
                AnimUtil.animateClick(view, new AnimUtil.AnimEndListener() {
                    public void animEnd(View v) {
                        makeSure();
                    }
                });
                break;
            case R.id.orderdetail_cellphone: //拨打电话
                AnimUtil.animateClick(view, new AnimUtil.AnimEndListener() {
                    public void animEnd(View v) {
                        // The number is null if the detail response has not arrived.
                        new PhoneDialog(TakeHelpDetailActivity.this, (String)receiverPhoneView.getTag()).show();
                    }
                });
                break;
            case R.id.orderdetail_feedback: //投诉
                AnimUtil.animateClick(view, new AnimUtil.AnimEndListener() {
                    public void animEnd(View v) {
                        // Tel or QQ may still be null when the response lacked them.
                        AppUtils.contactService(TakeHelpDetailActivity.this, TakeHelpDetailActivity.this.serviceTel, TakeHelpDetailActivity.this.serviceQq);
                    }
                });
                break;
            case R.id.orderdetail_cancel_order:
                AnimUtil.animateClick(view, new AnimUtil.AnimEndListener() {
                    public void animEnd(View v) {
                        // This activity is the dialog callback, so confirming leads to
                        // onDialogConfirm.
                        new CancelOrderDialog().show(getFragmentManager(), "",TakeHelpDetailActivity.this);
                    }
                });
                break;
        }
    }

    /**
     * 描述：确认送达
     */
    final void makeSure() {
        TreeMap params = new TreeMap();
        // Both casts need Integer values in orderData.
        params.put("id", "" + ((int) orderData.get("id")));
        params.put("orderType", "" + ((int) orderData.get("orderType")));
        new HttpRequester(this).send(this, ApiActions.comfirmOrder, params);
    }

    @Override
    public void onSuccess(int actionId, String result) {
        try {
            if (actionId == ApiActions.queryTakeOrderInfo.id) {
                JSONObject resObj = new JSONObject(result);
                // The service contacts are optional; every sberInfo and orderInfo key below is
                // required, and a missing one throws, leaving the views partly filled.
                if (resObj.has("serviceTel")) this.serviceTel = resObj.getString("serviceTel");
                if (resObj.has("serviceQQ")) this.serviceQq = resObj.getString("serviceQQ");

                JSONObject sberInfo = resObj.getJSONObject("sberInfo");
                sberId = sberInfo.getString("id");
                String nickName = sberInfo.getString("nickName");
                String headImgUrl = sberInfo.getString("headImgUrl");
                int gender = sberInfo.getInt("gender");
                String grade = sberInfo.getString("grade");
                // level arrives as a string and is parsed to float for the rating bar.
                float level = Float.parseFloat(sberInfo.getString("level"));
                String signature = sberInfo.getString("signature");
                int totalOrderNum = sberInfo.getInt("totalOrderNum");
                String sberCellphone = sberInfo.getString("cellphone");

                // Kept so the confirm-delivery success can build the Order for CommentActivity.
                orderData.put("headImgUrl", headImgUrl);
                orderData.put("nickName", nickName);
                orderData.put("gender", gender);
                //快递员相关信息
                ImageView icon = (ImageView) findViewById(R.id.orderdetail_icon);
                ImageUtils.loadImage(icon, headImgUrl, 100);
                ((TextView) this.findViewById(R.id.courier_name)).setText(nickName);
                ((ImageView) this.findViewById(R.id.courier_gender)).setImageResource(gender == 0 ? R.drawable.gender_0 : R.drawable.gender_1);
                ((TextView) this.findViewById(R.id.courier_id)).setText("ID：" + sberId);
                ((TextView) this.findViewById(R.id.courier_school)).setText(mSession.getSchool());
                ((TextView) this.findViewById(R.id.courier_grade)).setText(grade);
                ((TextView) this.findViewById(R.id.courier_sign)).setText(signature);
                ((RatingBar) this.findViewById(R.id.courier_rating)).setRating(level);
                ((TextView) this.findViewById(R.id.courier_ordernums)).setText("累计" + totalOrderNum + "单");
                receiverPhoneView.setTag(sberCellphone);
                //设置订单信息
                JSONObject orderInfo = resObj.getJSONObject("orderInfo");
                String name = orderInfo.getString("name");//联系人
                String cellphone = orderInfo.getString("cellphone");
                String school = orderInfo.getString("school");
                String apartment = orderInfo.getString("apartment");
                String roomNum = orderInfo.getString("roomNum");
                String expressCompany = orderInfo.getString("expressCompany");
                String takeTime = orderInfo.getString("takeTime");
                String remark = orderInfo.getString("remark");
                String cornetCellphone = orderInfo.getString("cornetCellphone");
                int gold = orderInfo.getInt("gold");
                // Read before updateStateButtons, which depends on it.
                orderState = orderInfo.getInt("state");

                updateStateButtons();  //设置状态
                String address = name + " " + cellphone;
                if (!TextUtils.isEmpty(cornetCellphone)) address += " 短号:" + cornetCellphone;
                address += "\n" + school + " " + apartment + " " + roomNum;
                ((TextView) findViewById(R.id.orderdetail_receiver_infoshow)).setText(address);
                ((TextView) findViewById(R.id.orderdetail_company)).setText(expressCompany);
                ((TextView) findViewById(R.id.orderdetail_taketime)).setText(takeTime);
                // The remark row is hidden when the remark is empty.
                if (TextUtils.isEmpty(remark)) ((View) remarkView.getParent()).setVisibility(View.GONE);
                else {
                    remarkView.setText(remark);
                    ((View) remarkView.getParent()).setVisibility(View.VISIBLE);
                }

                // Amounts are in hundredths: gold 350 shows "￥3.5"; zero or less leaves the view
                // as the layout set it.
                if (gold > 0) {
                    TextView v = (TextView) findViewById(R.id.orderdetail_value);
                    v.setText("￥" + gold / 100.0);
                    v.setVisibility(View.VISIBLE);
                }

            } else if (actionId == ApiActions.cancelOrder.id) {//取消订单
                // orderType 0 records the official event, any other value the sber event; the
                // session is told the order was canceled and the list changed.
                if ((int)orderData.get("orderType") == 0) {
                    AppUtils.recordEvent(this, "TakeHelpCancelOrderNums_official");
                }else{
                    AppUtils.recordEvent(this, "TakeHelpCancelOrderNums_sber");
                }
                mSession.markOrderCanceled();
                mSession.markOrderListChanged();
                finish();
            } else if (actionId == ApiActions.comfirmOrder.id) {//确认订单
                mSession.markOrderListChanged();
                if ((int) orderData.get("orderType") == 0) {
                    AppUtils.recordEvent(this, "TakeHelpSureOrderNums_official");
                } else {
                    AppUtils.recordEvent(this, "TakeHelpSureOrderNums_sber");
                }
                Intent intent = new Intent(appContext, CommentActivity.class);
                Order order = new Order();
                // Name, avatar and gender come from the earlier detail response; id and orderType
                // come from the intent.
                order.setId((Integer) orderData.get("id"));
                order.setOrderType((Integer) orderData.get("orderType"));
                order.setNickName((String) orderData.get("nickName"));
                order.setHeadImgUrl((String) orderData.get("headImgUrl"));
                order.setGender((Integer) orderData.get("gender"));
                intent.putExtra("intentData", order);
                intent.putExtra("sberId", sberId);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            AppUtils.log("订单详情异常了", e.toString());
        } catch (Exception e) {
            AppUtils.log("订单详情异常了", e.toString());
        }
    }

    @Override
    public void onFailure(int actionId, int errorCode, String errorMsg) {
        // A failed detail query closes the screen; failed cancel or confirm calls show nothing
        // here.
        if (actionId == ApiActions.queryTakeOrderInfo.id) {
            finish();
        }
    }
    @Override
    public void onDialogConfirm(int id) {
        // The id argument is not used; the order's own id and type are sent.
        TreeMap params = new TreeMap();
        params.put("id", "" + ((int) orderData.get("id")));
        params.put("orderType", "" + ((int) orderData.get("orderType")));
        new HttpRequester(this).send(this, ApiActions.cancelOrder, params);
    }
    /**
     * Dismissing the dialog leaves the order unchanged.
     */
    @Override
    public void onDialogCancel(int id) {

    }
}
