/*
 * Opens the tip dialog for a result with the order amount, then clears the current tip, resets the
 * button label and recomputes the total without the tip.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.ui.dialog.PlayTourDialog;

class PlaceOrderTipListener implements AnimUtil.AnimEndListener {
    final PlaceOrderActivity activity;

    PlaceOrderTipListener(PlaceOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        Intent intent = new Intent(activity.appContext, PlayTourDialog.class);
        double amount = activity.updateTotal(activity.expressRadio.isChecked());
        // The dialog gets updateTotal's value minus the tip, e.g. a total of 25.0 with a 5.0 tip
        // passes 20.0. The old tip is sent as intentIndex only when it is positive.
        intent.putExtra("intentData", amount - activity.tip);
        if (activity.tip > 0.0) {
            intent.putExtra("intentIndex", activity.tip);
        }
        // Request code 3 identifies this dialog's result.
        activity.startActivityForResult(intent, 3);
        activity.tip = 0.0;
        activity.tipButton.setText("打赏小费");
        activity.updateTotal(activity.expressRadio.isChecked());
    }
}
