/*
 * Shows a sign-in header above a three-column grid of services. onCreate builds the views and
 * fetches the service list once, while onResume fetches the sign-in record each time the screen
 * comes back, and a successful sign-in fetches it again. Every network result arrives in
 * onSuccess, which branches on the action id to refresh the header text, cache the balance in the
 * session, or fill the grid. Tapping a grid entry opens its URL through app.openWebPage unless its
 * status is 0, and closing the screen asks the session to refresh credits.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.adapter.DividerDecoration;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.SberServiceItem;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到与发现
 *
 */
@SuppressLint({"ResourceAsColor", "InflateParams"})
public class SignInActivity extends BaseActivity 
		implements View.OnClickListener, ItemActionListener, HttpRequester.ResponseListener {

	private TextView allCoinsText, signDaysText;
	private Button signButton;
	private RecyclerView mRecyclerView;
	private ItemAdapter adapter;
	// Backing list shared with the adapter: onSuccess appends to it and loadApplications empties
	// it, each time followed by notifyDataSetChanged so the grid matches the list.
	private List<SberServiceItem> services = new ArrayList<>();
	// Yuan amount of today's reward as text. It is set when the sign-in record shows today
	// unsigned, and it is reused in the success toast.
	private String rewardText;
	String lastMessage, goldRule = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_recyceview);
		initTopBar();
		initViews();
		// The service list loads only here. The sign-in record is left to onResume, which runs
		// right after onCreate on first display.
		loadApplications();
	}
	
	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "发现");
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// The header is inflated with no parent and handed to the adapter below. Its views are
		// looked up and wired before that.
		View header = View.inflate(this, R.layout.header_signin, null);
		allCoinsText = (TextView) header.findViewById(R.id.sign_allcoins);
		signButton = (Button) header.findViewById(R.id.signin_signbtn);
		signButton.setOnClickListener(this);
		header.findViewById(R.id.sign_rules).setOnClickListener(this);
		signDaysText = (TextView) header.findViewById(R.id.signin_has_signdays);

		mRecyclerView = (RecyclerView) mHolder.findView(R.id.recyclerview);
		// Three columns per row.
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		mRecyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
		adapter = new ItemAdapter(this, services, R.layout.item_sber_service);
		adapter.addHeaderView(header);
		mRecyclerView.setAdapter(adapter);
		adapter.setItemListener(this, false, true, false);
	}
	
	private void requestSignInfo() {
		new HttpRequester(this).send(this, ApiActions.signInRecord);
	}
	
	private void loadApplications() {
		// Earlier entries are cleared first because the discovery response appends to services.
		// Without this, a repeat load would list every entry twice.
		if (services.size() > 0) {
			services.clear();
			adapter.notifyDataSetChanged();
		}
		new HttpRequester(this).send(this, ApiActions.discovery);
	}
	
	protected void onResume() {
		super.onResume();
		requestSignInfo();
	}

	@Override
	public void finish() {
		// Requests fresh credits from the session before the activity closes.
		mSession.requestUserCredits();
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are handled only when AppUtils.isFastClick returns false. Both actions run
		// through AnimUtil.animateClick with a listener object built on this activity.
		if (!AppUtils.isFastClick()) {
			switch ( v.getId() ) {
			case R.id.signin_signbtn:
				AnimUtil.animateClick(v, new SignInClickListener(this));
				break;
			case R.id.sign_rules:
				AnimUtil.animateClick(v, new SignInTipListener(this));
				break;
			}
		}
	}

	@Override
	public void onSuccess(int actionId, String result) {
		try {
			// After a sign-in, a signEvent is recorded with the school. The record is then
			// requested again so the header shows the new streak, balance and button state.
			if (actionId == ApiActions.signIn.id) {
				AppUtils.showShortToast(appContext, "签到成功,获得" + rewardText + "元");
				HashMap<String, String> params = new HashMap<>();
				params.put("school", mSession.getSchool());
				AppUtils.recordEventWithParams(this, "signEvent", params, 1);
				requestSignInfo();
			} else if (actionId == ApiActions.signInRecord.id) {
				JSONObject json = new JSONObject(result); // 签到记录
				Spanned span = Html.fromHtml("您已连续签到<font color='#ff6714'>" + 
						json.getInt("lastDay") + "天</font>");
				signDaysText.setText(span);
				if (json.has("goldRule")) {
					goldRule = json.getString("goldRule");
				}
				int coins = json.getInt("gold"); // 小骑币
				// gold is in hundredths of a yuan and is divided as a double. For example, 1234
				// shows 12.34 and 50 shows 0.5.
				span = Html.fromHtml("余额(元)：<font color='#ff6714'>"
						+ (((double) coins) / 100) + "</font>");
				allCoinsText.setText(span);
				mSession.setCredits(coins); // 缓存最新的小骑币
				
				int isTodaySignIn = json.getInt("isTodaySignIn");
				// The tag holds the flag boxed as an Integer, 0 when today is not yet signed, so
				// it can be read back from the button later.
				signButton.setTag(isTodaySignIn); // 记录今天的签到状态
				if (isTodaySignIn == 0) { // 今天没有签到过
					// todayGold is also in hundredths. For example, 150 gives rewardText "1.5" and
					// a button label ending in +1.5.
					rewardText = (json.getInt("todayGold")/100D) + "";
					signButton.setText("签到+" + rewardText);
				} else {
					signButton.setText("已签到");
				}
			} else if (actionId == ApiActions.discovery.id) {
				JSONObject json = new JSONObject(result);
				JSONArray array = json.getJSONArray("applicationList");
				int len = array.length();
				for (int i=0; i<len; i++) {
					services.add(new SberServiceItem(array.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
	    	AppUtils.log("异常了", e.toString());
	    }
	}

	@Override
	public void onFailure(int actionId, int resultCode, String message) {
		// Only sign-in failures are shown to the user; failures of the record and discovery
		// requests are silent. Result code 3 additionally keeps the message in lastMessage.
		if (actionId == ApiActions.signIn.id) {
			if (resultCode == 3) {
				lastMessage = message;
			}
			AppUtils.showShortToast(appContext, message);
		}
	}

	@Override
	public void onItemAction(int action, int index, View view, Object obj) {
		if (action == 2) { // 点击列表项
			if (AppUtils.isFastClick()) {
				return;
			}
			// Positions outside services are ignored.
			if (index < 0 || index >= services.size()) {
				return;
			}
			SberServiceItem serviceItem = services.get(index);
			// Status 0 shows a toast instead of opening. Any other status opens the item's URL
			// with its title.
			if (serviceItem.getStatus() == 0) { // 该项功能未开放
				AppUtils.showLongToast(appContext, "暂未开放");
			} else {
				app.openWebPage(this, serviceItem.getUrl(), serviceItem.getTitle());
			}
		}
	}
	
}
