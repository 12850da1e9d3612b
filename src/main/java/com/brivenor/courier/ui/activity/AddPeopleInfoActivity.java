/*
 * Collects a person's name, phone and address in one of three modes chosen by the "fromWho" extra.
 * Mode 0 edits the recipient details kept in SharedPreferences, mode 1 adds or edits a row in
 * SenderInfo, and mode 2 adds or edits a row in ReceiverInfo. initViews shows and prefills the
 * fields each mode needs. afterTextChanged, registered on those fields, copies them into the
 * shared String fields, formats the phone and enables the confirm button only when every required
 * field is filled. Modes 0 and 1 get their address back from SchoolFloorActivity through
 * onActivityResult, and mode 2 gets its region from the PopupMenuWindow through onAreaSelected,
 * before saveInfo writes the captured fields and returns result code 1, 3 or 4.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valreza.popup.PopupMenuWindow;
import com.brivenor.courier.R;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.KeyboardUtils;
import com.brivenor.courier.common.util.RegexUtils;

import java.util.HashMap;

@SuppressLint({ "NewApi", "CutPasteId" })
public class AddPeopleInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener, PopupMenuWindow.AreaSelectListener {

	private TextView topbarName;
	private Button sureButton;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText cellPhoneEdit;
	private EditText doorEdit;
	private EditText areaEdit;
	private EditText addressEdit;
	private EditText localEdit;
	// Mode taken from the "fromWho" extra, 0 when the extra is absent; it picks which fields are
	// shown, how they are checked and where saveInfo writes them.
	private int fromType;
	// Filled by initViews, afterTextChanged and onActivityResult, and read by saveInfo;
	// localAddress holds two parts joined by "@@@" and never includes the door number.
	private String personName, personPhone, localAddress, region, doorNumber, detailAddress, companyName, remark;
	// True when the launching intent carries an "editor" extra; saveInfo then updates the row
	// whose _id is intentData's "id" instead of inserting a new one.
	private boolean isEditing = false;
	// In edit mode this is replaced by the row map from the intent, read by key (perName,
	// perPhone, perRegion, comName, sAddress, perAddress, id).
	private HashMap intentData = new HashMap();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpeopleinfo);
		initTopBar();
		initViews();
	}

	private void initTopBar() {
		topbarName = (TextView) findViewById(R.id.topbar_name);
		topbarName.setText(getString(R.string.addinfo));
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.perName);
		nameEdit.addTextChangedListener(this);
		phoneEdit = (EditText) findViewById(R.id.perPhone);
		phoneEdit.setOnClickListener(this);
		phoneEdit.addTextChangedListener(this);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);
		// The button starts disabled; only afterTextChanged turns it on once the mode's checks
		// pass.
		sureButton.setClickable(false);
		sureButton.setBackgroundColor(getResources().getColor(R.color.button_inactive));
		Intent intent = getIntent();
		fromType = intent.getIntExtra("fromWho", 0);
		switch (fromType) {
			case 0:
				topbarName.setText(R.string.recipient_information);
				// Mode 0 shows the cell phone row, the picked local address and the door field,
				// making each EditText's parent row visible where the layout hides it.
				cellPhoneEdit = (EditText) findViewById(R.id.perCellPhone);
				((View) cellPhoneEdit.getParent()).setVisibility(View.VISIBLE);
				areaEdit = (EditText) findViewById(R.id.perArea);
				localEdit = (EditText) findViewById(R.id.perLocal);
				((View) localEdit.getParent()).setVisibility(View.VISIBLE);
				localEdit.setOnClickListener(this);
				doorEdit = (EditText) findViewById(R.id.perDoor);
				doorEdit.setVisibility(View.VISIBLE);
				localEdit.addTextChangedListener(this);
				doorEdit.addTextChangedListener(this);
				// Reads the app's private preferences file named after the package, using the same
				// keys saveInfo writes in mode 0.
				SharedPreferences shared = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				nameEdit.setText(shared.getString("tkinfo_name", ""));
				String savedPhone = shared.getString("tkinfo_phone", "");
				if (TextUtils.isEmpty(savedPhone)) {
					// With no saved phone, the session user id is shown as the phone text.
					phoneEdit.setText(mSession.getUserId() + "");
				} else {
					phoneEdit.setText(savedPhone);
				}
				cellPhoneEdit.setText(shared.getString("tkinfo_cellphone", ""));
				// Stored address parts are joined by "@@@"
				localAddress = shared.getString("tkinfo_local", "");
				localEdit.setText(localAddress.replace("@@@", " "));
				doorEdit.setText(shared.getString("tkinfo_door", ""));
				break;
			case 1:
				topbarName.setText(getString(R.string.add_sender));
				areaEdit = (EditText) findViewById(R.id.perArea);
				localEdit = (EditText) findViewById(R.id.perLocal);
				((View) localEdit.getParent()).setVisibility(View.VISIBLE);
				localEdit.setOnClickListener(this);
				localEdit.addTextChangedListener(this);
				doorEdit = (EditText) findViewById(R.id.perDoor);
				doorEdit.setVisibility(View.VISIBLE);
				doorEdit.addTextChangedListener(this);
				isEditing = intent.hasExtra("editor");
				if (isEditing) {
					topbarName.setText(getString(R.string.edit_information));
					intentData = (HashMap) intent.getSerializableExtra("intentData");
					nameEdit.setText((String)intentData.get("perName"));
					phoneEdit.setText((String)intentData.get("perPhone"));
					areaEdit.setText((String)intentData.get("perRegion"));
					companyName = (String)intentData.get("comName");
					localAddress = (String)intentData.get("sAddress");
					// A stored sender address has three parts, e.g. "A@@@B@@@12" gives
					// localAddress "A@@@B", local text "A B" and door "12"; any other part count
					// leaves both fields empty while localAddress keeps the whole string.
					String[] parts = localAddress.split("@@@");
					if (parts.length == 3) {
						localAddress = parts[0] + "@@@" + parts[1];
						localEdit.setText(parts[0] + " " + parts[1]);
						doorEdit.setText(parts[2]);
					}
				}
				break;
			case 2:
				topbarName.setText(getString(R.string.add_recipient));
				areaEdit = (EditText) findViewById(R.id.perArea);
				// In mode 2 a tap on the region opens the area popup; its choice arrives through
				// onAreaSelected.
				areaEdit.setOnClickListener(this);
				areaEdit.addTextChangedListener(this);
				((View) areaEdit.getParent()).setVisibility(View.VISIBLE);
				addressEdit = (EditText) findViewById(R.id.perAddress);
				addressEdit.addTextChangedListener(this);
				addressEdit.setVisibility(View.VISIBLE);
				isEditing = intent.hasExtra("editor");
				if (isEditing) {
					topbarName.setText(getString(R.string.edit_information));
					intentData = (HashMap) intent.getSerializableExtra("intentData");
					nameEdit.setText((String)intentData.get("perName"));
					phoneEdit.setText((String)intentData.get("perPhone"));
					areaEdit.setText((String)intentData.get("perRegion"));
					addressEdit.setText((String)intentData.get("perAddress"));
				}
				break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		;
	}

	// Runs after any watched field changes and rechecks every field, not just the one edited:
	// phone first, then name, then the mode's address fields, disabling the button and stopping at
	// the first failure.
	public void afterTextChanged(Editable s) {
		Resources res = getResources();
		int inactive = res.getColor(R.color.button_inactive);
		int active = res.getColor(R.color.button_active);
		personPhone = phoneEdit.getText().toString();
		// formatPhoneInput may call setText on phoneEdit, which re-enters this method; the Boolean
		// tag makes that nested call skip formatting.
		formatPhoneInput();
		// Dashes are stripped before the check, so "138-0013-8000" is tested as "13800138000".
		if (!RegexUtils.isPhoneNumber(personPhone.replace("-", ""))) {
			sureButton.setBackgroundColor(inactive);
			sureButton.setClickable(false);
		} else {
			personName = nameEdit.getText().toString();
			if (TextUtils.isEmpty(personName)) {
				sureButton.setBackgroundColor(inactive);
				sureButton.setClickable(false);
			} else {
				switch (fromType) {
					case 0:
						doorNumber = doorEdit.getText().toString();
						// localAddress is not read from localEdit here; it only changes through
						// prefs, the edit intent or onActivityResult, so text typed into localEdit
						// does not satisfy this check.
						if (TextUtils.isEmpty(localAddress) || TextUtils.isEmpty(doorNumber)) {
							sureButton.setBackgroundColor(inactive);
							sureButton.setClickable(false);
							return;
						}
						break;
					case 1:
						region = areaEdit.getText().toString();
						doorNumber = doorEdit.getText().toString();
						if (TextUtils.isEmpty(localAddress) || TextUtils.isEmpty(doorNumber)) {
							sureButton.setBackgroundColor(inactive);
							sureButton.setClickable(false);
							return;
						}
						break;
					case 2:
						region = areaEdit.getText().toString();
						detailAddress = addressEdit.getText().toString();
						if (TextUtils.isEmpty(region) || TextUtils.isEmpty(detailAddress)) {
							sureButton.setBackgroundColor(inactive);
							sureButton.setClickable(false);
							return;
						}
						break;
				}
				sureButton.setBackgroundColor(active);
				sureButton.setClickable(true);
			}
		}
	}

	// Groups the digits as 3, 4 and the rest: "13800138000" becomes "138-00138000" (length 12, at
	// least 9) and then "138-0013-8000"; input of one to three digits is left as typed.
	private void formatPhoneInput() {
		// A true tag marks text set below, so the change it triggers is not formatted again
		Object tag = phoneEdit.getTag();
		if (tag instanceof Boolean && ((Boolean) tag)) {
			phoneEdit.setTag(Boolean.valueOf(false));
		} else {
			personPhone = personPhone.replace("-", "");
			if (personPhone.length() >= 4) {
				personPhone = personPhone.substring(0, 3) + "-" + personPhone.substring(3, personPhone.length());
				if (personPhone.length() >= 9) {
					personPhone = personPhone.substring(0, 8) + "-" + personPhone.substring(8, personPhone.length());
				}
				phoneEdit.setTag(Boolean.valueOf(true));
				phoneEdit.setText(personPhone);
				// setText moves the cursor to the start, so it is put back at the end for further
				// typing.
				phoneEdit.setSelection(personPhone.length());
			}
		}
	}

	public void onClick(View v) {
		// Taps that AppUtils.isFastClick reports as too quick are ignored.
		if (AppUtils.isFastClick()) { return; }
		switch (v.getId()) {
			case R.id.perPhone:
				personPhone = phoneEdit.getText().toString();
				if (!TextUtils.isEmpty(personPhone)) {
					// A tap on a non-empty phone field is turned into a long click on that field.
					phoneEdit.performLongClick();
				}
				break;
			case R.id.sure_button:
				saveInfo();
				break;
			case R.id.perArea:
				// The keyboard is hidden first so it does not cover the popup.
				super.hideInput();
				PopupMenuWindow pop = new PopupMenuWindow(this, this);
				View root = findViewById(R.id.root);
				pop.setAnimationStyle(R.style.PopupAnimation);
				// The area popup opens at the bottom of the root view.
				pop.showAtLocation(root, Gravity.BOTTOM, 0, 0);
				pop.update();
				break;
			case R.id.perLocal:
				String school = mSession.getSchool();
				// Without a school in the session the tap does nothing, so localAddress stays as
				// it was.
				if (!TextUtils.isEmpty(school)) {
					Intent intent = new Intent(context, SchoolFloorActivity.class);
					intent.putExtra("select_floor", school);
					// onActivityResult checks the result code 4, not this request code.
					startActivityForResult(intent, 5);
				}
				break;
			default:
				break;
		}
	}

	// Strips dashes and rechecks the phone; on failure a toast is shown and the activity stays
	// open with nothing written.
	private void saveInfo() {
		personPhone = personPhone.replace("-", "");
		if (!RegexUtils.isPhoneNumber(personPhone)) {
			AppUtils.showToast(context, getString(R.string.phone_number_error));
		} else {
			switch (fromType) {
				case 0:
					SharedPreferences shared = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("tkinfo_name", personName);
					editor.putString("tkinfo_phone", personPhone);
					editor.putString("tkinfo_cellphone", cellPhoneEdit.getText().toString());
					editor.putString("tkinfo_local", localAddress);
					editor.putString("tkinfo_door", doorNumber);
					// remark is only set by onActivityResult.
					editor.putString("remark", remark);
					editor.commit();
					// Result code 1 carries no data; the caller reads the details back from the
					// same preferences.
					setResult(1, new Intent());
					finish();
					break;
				case 1:
					ContentValues values = new ContentValues();
					values.put("userID", mSession.getUserId());
					values.put("perName", personName);
					values.put("perPhone", personPhone);
					values.put("perRegion", region);
					// The door is appended back to the two-part address, e.g. "A@@@B" and "12"
					// give "A@@@B@@@12", the form initViews splits in edit mode.
					values.put("perAddress", localAddress + "@@@" + doorNumber);
					values.put("comName", companyName);
					SQLiteDatabase db;
					if (isEditing) {
						DatabaseHelper dbHelper = new DatabaseHelper(context);
						db = dbHelper.getWritableDatabase();
						db.update("SenderInfo", values, "_id =" + intentData.get("id").toString(), null);
						db.close();
						dbHelper.close();
					} else {
						DatabaseHelper dbHelper = new DatabaseHelper(context);
						db = dbHelper.getWritableDatabase();
						db.insert("SenderInfo", null, values);
						db.close();
						dbHelper.close();
					}
					Intent intent = new Intent();
					intent.putExtra("perName", personName);
					intent.putExtra("perPhone", personPhone);
					intent.putExtra("perRegion", region);
					intent.putExtra("perAddress", localAddress + "@@@" + doorNumber);
					intent.putExtra("comName", companyName);
					// Result code 3 returns the same values that were written to SenderInfo.
					setResult(3, intent);
					finish();
					break;
				case 2:
					values = new ContentValues();
					values.put("userID", mSession.getUserId());
					values.put("perName", personName);
					values.put("perPhone", personPhone);
					values.put("perRegion", region);
					values.put("perAddress", detailAddress);
					if (isEditing) {
						DatabaseHelper dbHelper = new DatabaseHelper(context);
						db = dbHelper.getWritableDatabase();
						db.update("ReceiverInfo", values, "_id =" + intentData.get("id").toString(), null);
						db.close();
						dbHelper.close();
					} else {
						DatabaseHelper dbHelper = new DatabaseHelper(context);
						db = dbHelper.getWritableDatabase();
						db.insert("ReceiverInfo", null, values);
						db.close();
						dbHelper.close();
					}
					Intent receiverIntent = new Intent();
					receiverIntent.putExtra("perName", personName);
					receiverIntent.putExtra("perPhone", personPhone);
					receiverIntent.putExtra("perRegion", region);
					receiverIntent.putExtra("perAddress", detailAddress);
					// Result code 4 returns the same values that were written to ReceiverInfo.
					setResult(4, receiverIntent);
					finish();
					break;
			}
		}
	}

	// Callback from the area popup: the region is shown and focus and the keyboard move on to the
	// detailed address field.
	public void onAreaSelected(String area) {
		areaEdit.setText(area);
		addressEdit.requestFocus();
		KeyboardUtils.scheduleKeyboard(addressEdit, true);
	}

	public void onPopupDismissed() {
		;
	}

	// Only result code 4 is handled. localAddress is set before localEdit's text, so the
	// afterTextChanged that setText triggers already sees the new address, while companyName and
	// remark are kept for saveInfo.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 4) {
			localAddress = data.getStringExtra("select_school") + "@@@" + data.getStringExtra("select_floor");
			localEdit.setText(localAddress.replace("@@@", " "));
			companyName = data.getStringExtra("comName");
			remark = data.getStringExtra("remark");
			areaEdit.setText(data.getStringExtra("sAddress"));
			doorEdit.requestFocus();
			KeyboardUtils.scheduleKeyboard(doorEdit, true);
		}
	}

	// Hides the keyboard for the door and the address fields before closing.
	public void finish() {
		KeyboardUtils.hideKeyboard(doorEdit);
		KeyboardUtils.hideKeyboard(addressEdit);
		super.finish();
	}

}
