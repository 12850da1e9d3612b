/*
 * Hosts a PeopleListFragment and passes a chosen person back to the screen that started it. The
 * "requestCode" extra (default 3) picks the title and the fragment's constructor argument. Results
 * from a screen launched from here with code 3 or 4 are copied into a map and sent back through
 * returnResult, which ends the activity.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.ui.fragment.PeopleListFragment;

import java.util.HashMap;

public class PeopleInfoActivity extends BaseFragmentActivity {

	/**
	 * The caller's request code, reused as this activity's result code in returnResult.
	 */
	private int requestCode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factivity_fragment);
		requestCode = getIntent().getIntExtra("requestCode", 3);
		initTopBarTitle();
		showFragment();

	}

	private void initTopBarTitle() {
		if(requestCode == 3){
			((TextView)findViewById(R.id.topbar_name)).setText("\u5bc4\u4ef6\u4eba\u5217\u8868");
		}else{
			((TextView)findViewById(R.id.topbar_name)).setText("\u6536\u4ef6\u4eba\u5217\u8868");
		}
	}
	
	private void showFragment(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Request code 3 gives fragment argument 1; any other value gives 2.
		PeopleListFragment fragment = requestCode == 3 ? new PeopleListFragment(1) : new PeopleListFragment(2);
		transaction.add(R.id.fragment_content,fragment);
		transaction.commit();
	}
	
	public void returnResult(HashMap resultData){
		Intent intent = new Intent();
		intent.putExtra("intentData", resultData);
		// The stored request code is used as the result code, so a caller that asked with 3 gets 3
		// back.
		setResult(requestCode, intent);
        finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 3 stores the address under "sAddress" and adds "comName"; code 4 keeps "perAddress"
		// and has no company. Any other result code does nothing and this activity stays open.
		if(resultCode == 3){
			HashMap resultData = new HashMap();
			resultData.put("perName", data.getStringExtra("perName"));
			resultData.put("perPhone", data.getStringExtra("perPhone"));
			resultData.put("perRegion", data.getStringExtra("perRegion"));
			resultData.put("sAddress", data.getStringExtra("perAddress"));
			resultData.put("comName", data.getStringExtra("comName"));
			returnResult(resultData);
		}else if(resultCode == 4){
			HashMap resultData = new HashMap();
			resultData.put("perName", data.getStringExtra("perName"));
			resultData.put("perPhone", data.getStringExtra("perPhone"));
			resultData.put("perRegion", data.getStringExtra("perRegion"));
			resultData.put("perAddress", data.getStringExtra("perAddress"));
			returnResult(resultData);
		}
	}
}
