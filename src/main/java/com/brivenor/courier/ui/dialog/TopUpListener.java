/*
 * Runs after the top-up button's click animation: it closes the NotEnoughDialog, then starts
 * TopUpActivity using the dialog's context field.
 */
package com.brivenor.courier.ui.dialog;

import android.content.Intent;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil.AnimEndListener;
import com.brivenor.courier.ui.activity.TopUpActivity;

class TopUpListener implements AnimEndListener {
    final NotEnoughDialog dialog;
    TopUpListener(NotEnoughDialog dialog) {
        this.dialog = dialog;
    }
	@Override
	public void animEnd(View v) {
        dialog.dismiss();
        dialog.startActivity(new Intent(dialog.context, TopUpActivity.class));
	}
}
