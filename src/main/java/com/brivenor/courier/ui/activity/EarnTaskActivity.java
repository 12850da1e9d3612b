/*
 * Reads task_type from the intent, sets the matching title and adds one of four task fragments to
 * the container. An unknown type shows a toast and closes the screen. When a child screen returns
 * result code 5, as EarnDetailActivity does after markResultChanged, the fragment for types 0, 1
 * and 3 is told to refreshData; type 2 is not refreshed.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.fragment.DabazuanFragment;
import com.brivenor.courier.ui.fragment.DianxiazanFragment;
import com.brivenor.courier.ui.fragment.QiufenxiangFragment;
import com.brivenor.courier.ui.fragment.WeirenwuFragment;

public class EarnTaskActivity extends BaseFragmentActivity {

	private TextView titleView;
	private Fragment contentFragment;
	private int taskType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No fragment is restored on a recreation: setupContent adds the task fragment again.
		super.onCreate(null);
		setContentView(R.layout.factivity_fragment);
		setupTopBar();
		setupContent();
	}

	private void setupTopBar() {
		titleView = (TextView) findViewById(R.id.topbar_name);
		((View) titleView.getParent()).setBackgroundColor(Color.parseColor("#ffb500"));
		
	}

	private void setupContent() {
		//get the type of the content
		Intent intent = getIntent();
		// A missing extra defaults to 0 and behaves exactly like an explicit 0.
		taskType = intent.getIntExtra("task_type", 0);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (taskType) {
		case 0:
			titleView.setText(R.string.earn_dabazuan);
			contentFragment = new DabazuanFragment();
			break;
		case 1:
			titleView.setText(R.string.earn_dianxiazan);
			contentFragment = new DianxiazanFragment();
			break;
		case 2:
			titleView.setText(R.string.earn_qiufenxiang);
			contentFragment = new QiufenxiangFragment();
			break;
		case 3:
			titleView.setText(R.string.earn_weirenwu);
			contentFragment = new WeirenwuFragment();
			break;
		default:
			AppUtils.showToast(context,"fragment is null");
			finish();
			// The early return keeps the transaction from being committed with no fragment to add.
			return;
		}
		transaction.add(R.id.fragment_content, contentFragment);
		transaction.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored; only result code 5 triggers a refresh.
		if (resultCode == 5) {
			switch (taskType) {
			case 0:
				((DabazuanFragment)contentFragment).refreshData();
				break;
			case 1:
				((DianxiazanFragment)contentFragment).refreshData();
				break;
			case 3:
				((WeirenwuFragment)contentFragment).refreshData();
				break;
			default:
				break;
			}
		}
	}

}
