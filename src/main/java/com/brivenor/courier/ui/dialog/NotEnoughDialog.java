/*
 * Dialog fragment telling the user their balance is too low. It shows the current credits as a
 * yuan amount and sends a top-up tap through a click animation to TopUpListener, which closes the
 * dialog and opens the top-up screen.
 */
package com.brivenor.courier.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseDialogFragment;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;

public class NotEnoughDialog extends BaseDialogFragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_not_enough, container);
		int credits = appPrefs.getCredits();
		TextView totalView = (TextView) view.findViewById(R.id.notenough_show);
		// Credits are held in hundredths, so 1250 becomes 12.5 and is shown as "￥12.5".
		totalView.setText("￥" + (credits / 100d));
		view.findViewById(R.id.notenough_topup).setOnClickListener(this);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		
	        case R.id.notenough_topup:
	            // The dialog stays open during the animation; TopUpListener dismisses it
	            // afterwards.
	            AnimUtil.animateClick(v, new TopUpListener(this));
	            break;
		}
	}
}
