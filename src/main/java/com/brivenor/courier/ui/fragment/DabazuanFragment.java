/*
 * A task list fixed to task type 0; loading and tap handling come from TaskListFragment.
 */
package com.brivenor.courier.ui.fragment;

/**
 * 大把赚任务列表
 */
public class DabazuanFragment extends TaskListFragment {

	public DabazuanFragment() {
		super(0);
	}
}
