/*
 * Edits the receiving info for orders, prefilled from the session, with warning icons beside the
 * name and room-number fields when they start empty. A tap on the confirm button passes a
 * fast-click guard and a click animation. submitInfo rejects an empty name or room and otherwise
 * sends changeUserInfo with school and apartment taken from the session. On success the submitted
 * values are saved to the session, result code 1 is set, and the screen closes.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;

import java.util.TreeMap;

/*
 * 订单信息界面
 */

@SuppressLint({ "NewApi", "CutPasteId" })
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener, HttpRequester.ResponseListener {
	
	ImageView nameWarnIcon,doorWarnIcon;
	private EditText nameEdit,schoolEdit,apartmentEdit,doorEdit,cellphoneEdit,cornetphoneEdit;
	// Hold the values from the last submit so onSuccess saves exactly what was sent.
	private String name, roomNum, cornetCellphone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_orderinfo);
		initTopBar();
		initViews();
		
		// Checked after initViews fills the fields, because the watchers are attached only
		// afterwards.
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			nameWarnIcon.setVisibility(View.VISIBLE);
		} else {
			nameWarnIcon.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(doorEdit.getText().toString())) {
			doorWarnIcon.setVisibility(View.VISIBLE);
		} else {
			doorWarnIcon.setVisibility(View.GONE);
		}
		nameEdit.addTextChangedListener(new EmptyHintWatcher(this));
		doorEdit.addTextChangedListener(new DoorEmptyHintWatcher(this));
	}

	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "收货信息");
	}

	private void initViews() {
		findViewById(R.id.orderinfo_sure_button).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.orderinfo_name);
		schoolEdit = (EditText) findViewById(R.id.orderinfo_school);
		apartmentEdit = (EditText) findViewById(R.id.orderinfo_apartment);
		doorEdit = (EditText) findViewById(R.id.orderinfo_door);
		cellphoneEdit = (EditText) findViewById(R.id.orderinfo_cellphone);
		cornetphoneEdit = (EditText) findViewById(R.id.orderinfo_cornetphone);
		nameWarnIcon = (ImageView) findViewById(R.id.warnImg);
		doorWarnIcon = (ImageView) findViewById(R.id.warnImgTwo);
		nameEdit.setText(mSession.getNickName());
		// Puts the cursor at the end of the prefilled name.
		nameEdit.setSelection(mSession.getNickName().length());
		schoolEdit.setText(mSession.getSchool());
		apartmentEdit.setText(mSession.getApartment());
		doorEdit.setText(mSession.getRoomNum());
		cellphoneEdit.setText(mSession.getCellphone());
		cornetphoneEdit.setText(mSession.getCornetCellphone());
	}

	@Override
	public void onClick(View view) {
		if(AppUtils.isFastClick()){
			return ;
		}
		switch (view.getId()) 
		{
		    /**修改用户信息*/
			case R.id.orderinfo_sure_button:
				AnimUtil.animateClick(view, new SubmitInfoAnimListener(this));
				break;
		}

	}
	
	/**
	 * 更新收货信息
	 * 
	 */
	final void submitInfo() {

		name = nameEdit.getText().toString();
		// isEmpty does not trim, so a name of only spaces passes, while the short number below is
		// trimmed.
		if (TextUtils.isEmpty(name)) {
			nameEdit.setText("");
			AppUtils.showShortToast(appContext, "姓名不能为空");
			return;
		}
		roomNum = doorEdit.getText().toString();
		if (TextUtils.isEmpty(roomNum)) {
			doorEdit.setText("");
			AppUtils.showShortToast(appContext, "房号不能为空");
			return;
		}
		/**请求参数*/
		cornetCellphone = cornetphoneEdit.getText().toString().trim();
		TreeMap<String, Object> paramMap = new TreeMap<String, Object>();
		paramMap.put("username", name);
		// School and apartment come from the session, so edits to those two fields are not sent.
		paramMap.put("school", mSession.getSchool());
		paramMap.put("apartment", mSession.getApartment());
		paramMap.put("roomnum", roomNum);
		paramMap.put("cornetCellphone", cornetCellphone);
		new HttpRequester(this).send(this, ApiActions.changeUserInfo, paramMap);
	}

	// 更新订单 用户信息
	@Override
	public void onSuccess(int action, String resultData) {
		if (action == ApiActions.changeUserInfo.id) {
			// The cornet number saved is the one the request sent.
			mSession.saveProfile(name, mSession.getSchool(), mSession.getApartment(), roomNum, cornetCellphone);
			AppUtils.showShortToast(appContext, "修改成功");
			// Result code 1 with an empty intent tells the caller that the info changed.
			setResult(1, new Intent());
			finish();
		}
	}

	// Failures are ignored; the screen stays open with the user's input.
	@Override
	public void onFailure(int action, int errcode, String errmsg) {
	}
	
}
