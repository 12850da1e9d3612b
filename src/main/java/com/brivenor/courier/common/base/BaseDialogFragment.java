/*
 * Base for dialog fragments that keeps the attaching context and its AppPrefs, filled in onAttach
 * before onCreate runs.
 */
package com.brivenor.courier.common.base;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 lets the platform pick the theme that matches STYLE_NO_TITLE.
		setStyle(STYLE_NO_TITLE, 0);
	}
}
