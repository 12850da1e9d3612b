/*
 * A detail page for task type 1 that has no content key. After the base class sets up the view, it
 * adds one ImageView for each entry in imgList.
 */
package com.brivenor.courier.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.ImageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 点下赞任务详情：按imgList逐张显示点赞示意图
 */
public class MicroTaskDetailFragment extends TaskDetailFragment {

	public MicroTaskDetailFragment(HashMap data, boolean hasRecord) {
		super(data, hasRecord, 1, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewGroup layout = (ViewGroup) viewFinder.findView(R.id.detail_layout);
		// imgList holds maps with an img key, as built by TaskListFragment.toMap.
		List imgList = (List) data.get("imgList");
		for (int i = 0; i < imgList.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			// Images are inserted from child index 2 onward, so they follow the first two children
			// of detail_layout in imgList order. Each image is loaded at screen width.
			layout.addView(imageView, 2 + i);
			ImageUtils.loadImage(imageView, (String) ((HashMap) imgList.get(i)).get("img"), appPrefs.getScreenWidth());
		}
	}
}
