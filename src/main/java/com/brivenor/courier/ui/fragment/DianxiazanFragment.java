/*
 * A task list fixed to task type 1; loading and tap handling come from TaskListFragment.
 */
package com.brivenor.courier.ui.fragment;

/**
 * 点下赞任务列表
 */
public class DianxiazanFragment extends TaskListFragment {

	public DianxiazanFragment() {
		super(1);
	}
}
