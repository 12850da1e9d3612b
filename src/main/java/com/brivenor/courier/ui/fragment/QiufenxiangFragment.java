/*
 * A task list fixed to task type 2, whose taps share and submit the task directly in
 * TaskListFragment.
 */
package com.brivenor.courier.ui.fragment;

/**
 * 求分享任务列表
 */
public class QiufenxiangFragment extends TaskListFragment {

	public QiufenxiangFragment() {
		super(2);
	}
}
