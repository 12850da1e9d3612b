/*
 * A detail page for task type 0 that shows the taskOptCourse text and otherwise behaves like
 * TaskDetailFragment.
 */
package com.brivenor.courier.ui.fragment;

import java.util.HashMap;

/**
 * 大把赚任务详情：操作步骤taskOptCourse
 */
public class RecordDetailFragment extends TaskDetailFragment {

	public RecordDetailFragment(HashMap data, boolean hasRecord) {
		super(data, hasRecord, 0, "taskOptCourse");
	}
}
