/*
 * Shows two short lists: four task-record rows, and one withdrawal-record row. Every row opens
 * RecordActivity with a task_type extra. A click is routed by whether the clicked row's parent is
 * the task list, so the position is read against the list it came from.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.widget.LqcOpenListView;

import java.util.ArrayList;
import java.util.HashMap;

public class EarnRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LqcOpenListView taskListView, withdrawListView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn_activity_recordlist);
		setupTopBar();
		setupLists();
	}

	private void setupTopBar() {
		TextView titleView = (TextView) findViewById(R.id.topbar_name);
		titleView.setText("赚金记录");
		((View) titleView.getParent()).setBackgroundColor(Color.parseColor("#00c16b"));

	}

	private void setupLists() {
		// The order of these names fixes the positions that onItemClick maps to task_type values.
		String[] taskNames = { "求分享记录", "大把赚记录", "微任务记录", "点下赞记录" };
		SimpleAdapter taskAdapter;
		ArrayList items = new ArrayList();
		int length = taskNames.length;
		for (int i = 0; i < length; i++) {
			HashMap item = new HashMap();
			item.put("title", taskNames[i]);
			items.add(item);
		}
		// Each row map's title value is bound to the item_title view.
		taskAdapter = new SimpleAdapter(this, items, R.layout.eitem_record_list, new String[] { "title" },
				new int[] { R.id.item_title });
		taskListView = (LqcOpenListView) findViewById(R.id.earnrecord_zq_listview);
		taskListView.setOnItemClickListener(this);
		taskListView.setAdapter(taskAdapter);

		String[] withdrawNames = { "提现记录" };
		SimpleAdapter withdrawAdapter;
		ArrayList withdrawItems = new ArrayList();
		int withdrawLength = withdrawNames.length;
		for (int i = 0; i < withdrawLength; i++) {
			HashMap item = new HashMap();
			item.put("title", withdrawNames[i]);
			withdrawItems.add(item);
		}
		withdrawAdapter = new SimpleAdapter(this, withdrawItems, R.layout.eitem_record_list, new String[] { "title" },
				new int[] { R.id.item_title });
		withdrawListView = (LqcOpenListView) findViewById(R.id.earnrecord_tx_listview);
		withdrawListView.setOnItemClickListener(this);
		withdrawListView.setAdapter(withdrawAdapter);

	}


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(context, RecordActivity.class);
		// Task rows 0 to 3 pass task_type values 2, 0, 3 and 1, the same mapping EarnActivity
		// uses. Any click whose row is not a child of the task list is treated as the withdrawal
		// list.
		if (view.getParent().equals(taskListView)) {
			switch (position) {
			case 0:
				intent.putExtra("task_type", 2);
				startActivity(intent);
				break;
			case 1:
				intent.putExtra("task_type", 0);
				startActivity(intent);
				break;
			case 2:
				intent.putExtra("task_type", 3);
				startActivity(intent);
				break;
			case 3:
				intent.putExtra("task_type", 1);
				startActivity(intent);
				break;
			}
		} else {
			switch (position) {
			case 0:
				// The withdrawal list has only position 0, which passes task_type 4.
				intent.putExtra("task_type", 4);
				startActivity(intent);
				break;
			}
		}
	}

}
