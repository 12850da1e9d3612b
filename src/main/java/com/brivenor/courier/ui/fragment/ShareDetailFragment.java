/*
 * A detail page for task type 3 that shows taskDec. Tapping submit first opens a share chooser
 * with that text. The hosting activity must pass the result on to handleResult, which then runs
 * the base submit.
 */
package com.brivenor.courier.ui.fragment;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/**
 * 微任务详情：任务说明taskDec。完成任务即分享，分享返回后提交
 */
public class ShareDetailFragment extends TaskDetailFragment {

	public ShareDetailFragment(HashMap data, boolean hasRecord) {
		super(data, hasRecord, 3, "taskDec");
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(TaskListFragment.shareIntent((String) data.get("taskDec")), 1);
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return from the chooser with request code 1 submits
		// the task.
		if (requestCode == 1) {
			super.onClick(null);
		}
	}
}
