package com.brivenor.courier.common.base;

import android.app.DialogFragment;
import android.content.Context;

import com.brivenor.courier.AppPrefs;

public class BaseDialogFragment extends DialogFragment {
	public Context context;
	public AppPrefs appPrefs;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		appPrefs = AppPrefs.getInstance(context);
	}
}
