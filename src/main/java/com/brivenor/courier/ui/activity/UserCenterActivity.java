/*
 * Shows the user's avatar, name, phone number, wallet balance and coupon count, all read from the
 * session. Each onResume asks the session to refresh credits and redraws from the cached values.
 * As an Observer of the session, the screen redraws the balance on a credits update, reloads the
 * avatar on head_imgurl, and closes on cookie. The rows open the profile, wallet, coupons,
 * settings, part-time and recommendation screens.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.KeyValue;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.ui.confusion.CouponsActivity;
import com.brivenor.courier.ui.confusion.RecommendedActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * 个人中心
 *
 */
@SuppressLint({"NewApi", "InflateParams"})
public class UserCenterActivity extends BaseActivity 
		implements View.OnClickListener, Observer {

	private TextView nameText, cellphoneText;
	private ImageView iconView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_usercenter);
		mSession.addObserver(this);
		initTopBar();
		initViews();
		// The notice comes from the activity preference; an empty or absent value hides the view.
		String noticeMsg = mSession.getPrefs().getString("activity", "");
		TextView notice = (TextView) findViewById(R.id.usercenter_notice);
		if (TextUtils.isEmpty(noticeMsg)) {
			notice.setVisibility(View.GONE);
		} else {
			// The run of spaces before the message moves where its text starts within the view.
			// requestFocus then gives the view focus.
			noticeMsg = new StringBuilder()
				.append("                                       ")
				.append(noticeMsg)
				.toString();
			notice.setVisibility(View.VISIBLE);
			notice.setText(noticeMsg);
			notice.requestFocus();
		}
	}

	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "个人中心");
	}
	
	private void initViews() {
		iconView = (ImageView) findViewById(R.id.usercenter_icon);
		ImageUtils.loadCircleImage(mSession.getImgUrl(), iconView);
		nameText = (TextView) findViewById(R.id.usercenter_name);
		cellphoneText = (TextView) findViewById(R.id.usercenter_cellphone);
		findViewById(R.id.usercenter_head).setOnClickListener(this);
		findViewById(R.id.usercenter_credits).setOnClickListener(this);
		findViewById(R.id.usercenter_casenums).setOnClickListener(this);
		findViewById(R.id.usercenter_parttime).setOnClickListener(this);
		findViewById(R.id.usercenter_setting).setOnClickListener(this);
		findViewById(R.id.usercenter_recommended).setOnClickListener(this);
	}
	
	/**
	 * 显示小骑币额度（人民币满减方式折算）
	 * @param credits 人民币
	 */
	private void showCredits(int credits) {
		// credits are in hundredths of a yuan and divided as a double. For example, 1234 shows
		// 12.34 and 250 shows 2.5.
		String text = "<B>"+credits/100.0+"</B><small><small>元</small></small><br/>"
				+ "<font color='#78909c'><small><small>我的钱包</small></small></font>";
		((TextView) findViewById(R.id.usercenter_credits)).setText(Html.fromHtml(text));
	}

	/**
	 * 显示卡券数量信息
	 * @param couponNum
	 */
	private void showCoupons(int couponNum) {
		String text = "<B>"+couponNum+"</B><small><small>个</small></small><br/>"
				+ "<font color='#78909c'><small><small>我的红包</small></small></font>";
		((TextView) findViewById(R.id.usercenter_casenums)).setText(Html.fromHtml(text));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The refresh result comes back through update, so the balance drawn below may be replaced
		// shortly after.
		mSession.requestUserCredits();
		nameText.setText(mSession.getNickName()); // 昵称
		cellphoneText.setText(mSession.getCellphone());
		showCredits(mSession.getCredits());
		showCoupons(mSession.getChitNum());
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// 接收小骑币数据
		try {
			KeyValue keyValue = (KeyValue) data;
			if (keyValue.isKey("credits")) {
				// The value must be an Integer; any other type throws and is caught below.
				showCredits((Integer) keyValue.getValue());
			} else if (keyValue.isKey("head_imgurl")) {
				ImageUtils.loadCircleImage(mSession.getImgUrl(), iconView);
			} else if (keyValue.isKey("cookie")) {
				// A cookie change closes the screen.
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Taps are handled only when AppUtils.isFastClick returns false.
		if (!AppUtils.isFastClick()) {
			switch (view.getId()) {
			case R.id.usercenter_head:
				startActivity(new Intent(appContext, UserInfoActivity.class));
				break;
			case R.id.usercenter_credits:
				startActivity(new Intent(appContext, MyCoinsActivity.class));
				break;
			case R.id.usercenter_casenums:
				Intent intent = new Intent(appContext, CouponsActivity.class);
				// CouponsActivity receives intentData as the int 1.
				intent.putExtra("intentData", 1);
				startActivity(intent);
				break;
			case R.id.usercenter_setting:
				// Settings is recorded as an event before it opens.
				AppUtils.recordEvent(this, "SettingActivity");
				startActivity(new Intent(appContext, SettingActivity.class));
				break;
			case R.id.usercenter_parttime:
				app.openPartTimeJob();
				break;
			case R.id.usercenter_recommended:
				startActivity(new Intent(appContext, RecommendedActivity.class));
				break;
			}
		}
	}
	
}
