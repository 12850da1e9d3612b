/*
 * Shows the courier for a just-submitted order, using the Courier, button text and button URL
 * passed in the intentData map. On creation it binds those views, starts downloading the share
 * image described by the intentIndex extra behind a loading dialog, and shows a guide overlay
 * until it has once been dismissed by a tap. Half a second after binding, the handler receives
 * message 0. The red-packet button opens a share popup once shareData is set, and a completed
 * share posts a give-chit runnable on the UI thread. The back key goes through app.backToMain.
 */
package com.brivenor.courier.ui.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.ShareInfo;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.common.widget2.LoadingDialog;
import com.brivenor.courier.ui.dialog.SharePopup;
import com.brivenor.courier.wxapi.ShareParams;

import java.util.HashMap;
import java.util.TreeMap;

public class SuccessActivity extends BaseActivity
	implements View.OnClickListener, HttpRequester.ResponseListener, SharePopup.ShareCallback {

	/**
	 * Content for the share popup. This class only reads it; clicking the red packet while it is
	 * null shows a toast instead.
	 */
	ShareParams shareData;
	/**
	 * Extras map read in onCreate. bindViews and onClick expect the keys sber (a Courier),
	 * buttonTip and buttonUrl.
	 */
	HashMap<String, ?> intentData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_success);
		// Unchecked cast: the extra must be a HashMap, or this throws ClassCastException.
		intentData = (HashMap<String, ?>) getIntent().getSerializableExtra("intentData");
		initTopBar();
		bindViews();
		loadItemDetail();
		showGuidePopup();
	}
	
	private void showGuidePopup() {
		// The overlay appears as long as the success_pop key is absent. Tapping it writes that key
		// in onClick, so the overlay shows until it is first dismissed by a tap.
		if (!mSession.getPrefs().contains("success_pop")) { // 显示引导层
			((ViewStub) findViewById(R.id.placeorder_viewstub)).inflate();
			ImageView imageview = (ImageView) findViewById(R.id.pop_view);
			imageview.setImageResource(R.mipmap.guide_success);
			imageview.setOnClickListener(this);
			imageview.setVisibility(View.VISIBLE);
		}
	}
	
	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "订单已提交");
		mHolder.findView(R.id.topbar_back).setOnClickListener(this);
	}

	private void bindViews() {
		Courier courier = (Courier) intentData.get("sber");
		// The icon is loaded at a third of the screen width.
		ImageUtils.loadBackgroundImage((ImageView) mHolder.findView(R.id.success_icon),
				courier.getHeadImgUrl(), mSession.getScreenWidth() / 3);
		mHolder.setText(R.id.success_name, courier.getNickName());
		// Gender 0 picks gender_0, and every other value picks gender_1.
		int imgId = courier.getGender() == 0 ? R.mipmap.gender_0 : R.mipmap.gender_1;
		((ImageView) mHolder.findView(R.id.success_gender)).setImageResource(imgId);
		((RatingBar) mHolder.findView(R.id.success_rating)).setRating(courier.getLevel());
		Button partBtn = (Button) mHolder.findView(R.id.success_parttime);
		partBtn.setText((String) intentData.get("buttonTip"));
		partBtn.setOnClickListener(this);
		findViewById(R.id.success_hongbao).setOnClickListener(this);
		findViewById(R.id.success_record).setOnClickListener(this);
		findViewById(R.id.success_back_main).setOnClickListener(this);
		// handler's field initializer runs before onCreate, so it is not null here. finish removes
		// this message if the screen closes within the 500 ms.
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	Handler handler = new SuccessHandler(this);
	
	/**
	 * 抖动哟
	 */
	final void shakeRedPacket() {
		RotateAnimation left = new RotateAnimation(0, -15, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 1F);
		left.setDuration(50);
		RotateAnimation center = new RotateAnimation(0, 30,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 1F);
		// Start offsets play the four rotations back to back over 300 ms (0-50, 50-150, 150-250,
		// 250-300 ms). Their angles sum to zero: -15 + 30 - 30 + 15.
		center.setStartOffset(50);
		center.setDuration(100);
		
		RotateAnimation right = new RotateAnimation(0, -30,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 1F);
		right.setStartOffset(150);
		right.setDuration(100);
		
		RotateAnimation normal = new RotateAnimation(0, 15,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 1F);
		normal.setStartOffset(250);
		normal.setDuration(50);
		
		// Passing true makes the set's LinearInterpolator apply to every child.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(left);
		set.addAnimation(center);
		set.addAnimation(right);
		set.addAnimation(normal);
		set.setInterpolator(new LinearInterpolator());
		set.setFillBefore(true);
		findViewById(R.id.success_hongbao).startAnimation(set);
	}
	
	@Override
	public void onClick(View view) {
		if (!AppUtils.isFastClick()) {
			switch (view.getId()) {
			case R.id.success_record:
				AnimUtil.animateClick(view, new SuccessDetailListener(this));
				break;
			case R.id.success_back_main: // 返回主页
			case R.id.topbar_back:
				AnimUtil.animateClick(view, new SuccessBackToMainListener(this));
				break;
			case R.id.success_parttime:
				// Opens the URL from intentData under the same tip text as the button's label.
				app.openWebPage(this, (String)intentData.get("buttonUrl"), (String)intentData.get("buttonTip"));
				break;
			case R.id.success_hongbao:
				if (shareData == null) {
					AppUtils.showLongToast(appContext, "分享的数据不正确");
					return;
				}
				SharePopup popup = new SharePopup(this, shareData, 1);
				popup.setShareCallback(this);
				popup.setAnimationStyle(R.style.PopupAnimation);
				popup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
				popup.update();
				break;
			case R.id.pop_view:
				view.setVisibility(View.GONE);
				// Any stored value marks the guide as seen, because only the key's presence is
				// checked. commit writes synchronously before the click returns.
				SharedPreferences.Editor editor = mSession.getPrefs().edit();
				editor.putInt("success_pop", 0);
				editor.commit();
				break;
			}
		}
	}
	
	private void loadItemDetail() {
		// The extra must be present, because a null ShareInfo makes getUrl throw below.
		ShareInfo shareInfo = (ShareInfo) getIntent().getSerializableExtra("intentIndex");
		ProgressDialog loading = LoadingDialog.show(this);
		// The download id is the current time cast to int, which keeps only the low 32 bits and
		// can be negative.
		ImageDownloader.getInstance(appContext).download(new ShareDownloadCallback(this, loading, shareInfo), 
				(int) System.currentTimeMillis(), shareInfo.getUrl());
	}

	/**
	 * Responses, including the give-chit request's, are ignored.
	 */
	@Override
	public void onSuccess(int actionId, String result) {
	}

	@Override
	public void onFailure(int actionId, int resultCode, String message) {
		
	}
	
	/**
	 * 请求发放卡券
	 */
	final void requestGiveChit() {
		// Sends the giveChit string extra unchanged as the only parameter. A missing extra puts
		// null in the map.
		TreeMap<String, String> params = new TreeMap<>();
		params.put("giveChit", getIntent().getStringExtra("giveChit"));
		new HttpRequester(appContext).send(this, ApiActions.addGiveChit, params);
	}
	
	@Override
	public void onShared() {
		// runOnUiThread runs the give-chit request at once if already on the UI thread, or posts it
		// otherwise.
		runOnUiThread(new SuccessGiveChitRunnable(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the guide overlay without writing success_pop, so the overlay appears
		// again on a later visit. Otherwise it calls app.backToMain. Both paths consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImageView popView = (ImageView) findViewById(R.id.pop_view);
			if (popView != null && popView.getVisibility() == View.VISIBLE) {
				popView.setVisibility(View.GONE);
				return true;
			}
			app.backToMain(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Drops the pending delayed message so it cannot reach the handler after the screen starts
		// finishing.
		handler.removeCallbacksAndMessages(null);
		super.finish();
	}
	
}
