package com.brivenor.courier.ui.fragment;

/**
 * 微任务任务列表
 */
public class WeirenwuFragment extends TaskListFragment {

	public WeirenwuFragment() {
		super(3);
	}
}
