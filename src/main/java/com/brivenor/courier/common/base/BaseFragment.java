/*
 * Base for support fragments that stores the context, its activity and AppPrefs on attach. It then
 * wraps each created view in an ItemViewHolder for view lookups.
 */
package com.brivenor.courier.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.common.adapter.ItemViewHolder;

public class BaseFragment extends Fragment {
	public Activity activity;
	public Context context;
	public AppPrefs appPrefs;
	/** Holder over the view returned by onCreateView, set before onActivityCreated. */
	public ItemViewHolder viewFinder;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// The fragment is attached once super.onAttach returns, so getActivity() already gives the
		// host here.
		activity = getActivity();
		appPrefs = AppPrefs.getInstance(context);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewFinder = new ItemViewHolder(view);
	}
}
