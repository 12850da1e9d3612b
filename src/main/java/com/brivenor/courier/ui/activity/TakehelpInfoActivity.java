/*
 * Edits the courier's delivery profile. The form is pre-filled from the session, and warning icons
 * mark an empty name or room number. Submitting checks both required fields and sends
 * changeUserInfo. On success the session is updated with the submitted values, result code 1 is
 * returned and the screen closes.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AppUtils;

import java.util.TreeMap;

@SuppressLint({ "NewApi", "CutPasteId" })
public class TakehelpInfoActivity extends BaseActivity implements View.OnClickListener, HttpRequester.ResponseListener{

	private EditText nameEdit;
	private EditText schoolEdit;
	private EditText apartmentEdit;
	private EditText doorEdit;
	private EditText cellphoneEdit;
	private EditText cornetPhoneEdit;

	// Filled by submitInfo and read back in onSuccess; null until the first submit.
	private String name;
	private String roomNum;
	private String cornetPhone;

	ImageView nameWarnIcon,doorWarnIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takehelp_info);
		initTopBar();
		initViews();
		// Must run after initViews, which assigns these fields; the icons reflect the pre-filled
		// session values.
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			nameWarnIcon.setVisibility(View.VISIBLE);
		}
		else {
			nameWarnIcon.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(doorEdit.getText().toString())) {
			doorWarnIcon.setVisibility(View.VISIBLE);
		}
		else {
			doorWarnIcon.setVisibility(View.GONE);
		}

		//监听姓名输入框变化
		nameEdit.addTextChangedListener(new NameTextWatcher(this));
		//监听房号输入框变化
		doorEdit.addTextChangedListener(new DoorTextWatcher(this));
	}

	private void initTopBar() {
		((TextView) findViewById(R.id.topbar_name)).setText("收货信息");
	}

	private void initViews() {
		findViewById(R.id.takehelpinfo_sure_button).setOnClickListener(this);
		this.nameEdit = (EditText) findViewById(R.id.takehelpinfo_name);
		this.schoolEdit = (EditText) findViewById(R.id.takehelpinfo_school);
		this.apartmentEdit = (EditText) findViewById(R.id.takehelpinfo_apartment);
		this.doorEdit = (EditText) findViewById(R.id.takehelpinfo_door);
		this.cellphoneEdit = (EditText) findViewById(R.id.takehelpinfo_cellphone);
		this.cornetPhoneEdit = (EditText) findViewById(R.id.takehelpinfo_cornetphone);
		nameWarnIcon = (ImageView) findViewById(R.id.warnImg);
		doorWarnIcon = (ImageView) findViewById(R.id.warnImgTwo);

		nameEdit.setText(mSession.getNickName());
		schoolEdit.setText(mSession.getSchool());
		apartmentEdit.setText(mSession.getApartment());
		doorEdit.setText(mSession.getRoomNum());
		cellphoneEdit.setText(mSession.getCellphone());
		cornetPhoneEdit.setText(mSession.getCornetCellphone());
	}


	@Override
	public void onClick(View v) {
		// Clicks for which AppUtils.isFastClick returns true are ignored, so quick repeats do not
		// submit twice.
		if (!AppUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.takehelpinfo_sure_button:
				submitInfo();
				break;
			}
		}
	}

	private void submitInfo() {
		name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			nameEdit.setText("");
			AppUtils.showToast(appContext, "姓名不能为空");
			return;
		}
		
		roomNum = doorEdit.getText().toString();
		if (TextUtils.isEmpty(roomNum)) {
			doorEdit.setText("");
			AppUtils.showToast(appContext, "房号不能为空");
			return;
		}
		
		// Only the short number is trimmed; name and room number are sent as typed.
		cornetPhone = cornetPhoneEdit.getText().toString().trim();
		TreeMap params = new TreeMap();
		params.put("username", name);
		// School and apartment come from the session, not from schoolEdit or apartmentEdit, so
		// text typed into those two fields is not sent.
		params.put("school", mSession.getSchool());
		params.put("apartment", mSession.getApartment());
		params.put("roomnum", roomNum);
		params.put("cornetCellphone", cornetPhone);
		new HttpRequester(this).send(this, ApiActions.changeUserInfo, params);
	}

	@Override
	public void onSuccess(int actionId, String result) {
		// Only a changeUserInfo response updates the session; other action ids are ignored.
		if (actionId == ApiActions.changeUserInfo.id) {
			// Name, room number and short number come from the values captured at submit.
			mSession.saveProfile(name, mSession.getSchool(), mSession.getApartment(), roomNum, cornetPhone);
			AppUtils.showToast(appContext, "修改成功");

			// Result code 1 tells the caller the profile was saved.
			setResult(1, new Intent());
			finish();
		}
	}

	@Override
	public void onFailure(int actionId, int expCode, String msg) {
		if (actionId == ApiActions.changeUserInfo.id) {


		}
	}

}
