/*
 * Shows a task's credits and content text from the task map and submits the task to the server.
 * Subclasses fix taskType and the map key for the content, and when hasRecord is true the submit
 * button is hidden. A successful submitTask writes the task to the local record table for its
 * type, marks the EarnDetailActivity result as changed and closes the activity.
 */
package com.brivenor.courier.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseFragment;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.activity.EarnDetailActivity;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * 赚钱任务详情：金币与任务内容。从任务列表打开时可完成任务，提交成功后记入记录表并让任务列表刷新；查看记录时不能再提交
 */
public class TaskDetailFragment extends BaseFragment implements View.OnClickListener, HttpRequester.ResponseListener {
	/**
	 * The task map built by TaskListFragment.toMap; it is package-visible so subclasses can read
	 * it.
	 */
	final HashMap data;
	private final boolean hasRecord;
	/**
	 * Chooses which of TaskListFragment's record tables the task is saved into.
	 */
	private final int taskType;
	private final String contentKey;

	TaskDetailFragment(HashMap data, boolean hasRecord, int taskType, String contentKey) {
		this.data = data;
		this.hasRecord = hasRecord;
		this.taskType = taskType;
		this.contentKey = contentKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.earn_fragment_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewFinder.setText(R.id.detail_credits, (String) data.get("credits_show"));
		viewFinder.setText(R.id.detail_content, (String) data.get(contentKey));
		View submit = viewFinder.findView(R.id.detail_submit);
		// When viewing an existing record, the button is hidden, so the task cannot be submitted
		// again from this page.
		submit.setVisibility(hasRecord ? View.GONE : View.VISIBLE);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		TreeMap params = new TreeMap();
		// Only taskId is sent; the rest of the task map stays local.
		params.put("taskId", data.get("taskId"));
		new HttpRequester(context).send(this, ApiActions.submitTask, params);
	}

	@Override
	public void onSuccess(int id, String response) {
		// The order is: save locally, flag the result so the list refreshes, then finish.
		// onFailure does nothing, so on failure nothing is saved and the page stays open.
		TaskListFragment.saveRecord(context, taskType, data);
		((EarnDetailActivity) activity).markResultChanged();
		AppUtils.showToast(context, "任务已提交,审核通过后发放金币");
		activity.finish();
	}

	@Override
	public void onFailure(int id, int errcode, String info) {
	}
}
