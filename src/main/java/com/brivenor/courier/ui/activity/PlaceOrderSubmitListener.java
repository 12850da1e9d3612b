/*
 * Checks that a delivery address has been filled in, then submits the order as express or errand,
 * depending on the radio button.
 */
package com.brivenor.courier.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;

class PlaceOrderSubmitListener implements AnimUtil.AnimEndListener {
    final PlaceOrderActivity activity;

    PlaceOrderSubmitListener(PlaceOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        // All five address parts must be non-empty. TextUtils.isEmpty treats null and an empty
        // string alike, so either one blocks submission with a toast asking for the address.
        if (TextUtils.isEmpty(activity.receiverName) ||
                TextUtils.isEmpty(activity.cellphone) ||
                TextUtils.isEmpty(activity.school) ||
                TextUtils.isEmpty(activity.apartment) ||
                TextUtils.isEmpty(activity.roomNum)) {
            AppUtils.showShortToast(activity.appContext, "亲，请先填写收货地址");
            return;
        }
        // A checked expressRadio sends an express order; otherwise the errand order is submitted.
        if (activity.expressRadio.isChecked()) {
            activity.submitExpressOrder();
        } else {
            activity.submitErrandOrder();
        }
    }
}
