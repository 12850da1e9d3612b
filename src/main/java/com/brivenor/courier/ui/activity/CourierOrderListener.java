/*
 * Opens PlaceOrderActivity with the current courier once the order button's animation ends, but
 * only when that courier's work state is 0. Any other state shows a resting toast instead.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;

class CourierOrderListener implements AnimUtil.AnimEndListener {
    final CourierDetailActivity activity;

    CourierOrderListener(CourierDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View v) {
        // 0 means the courier is available for orders
        if (activity.courier.getWorkState() == 0) {
            Intent intent = new Intent(activity.appContext, PlaceOrderActivity.class);
            // The courier travels under the "intentData" key, so its type has to be one that
            // Intent.putExtra accepts, such as Serializable or Parcelable.
            intent.putExtra("intentData", activity.courier);
            activity.startActivity(intent);
        } else {
            AppUtils.showLongToast(activity.appContext, "小达休息中...");
        }
    }
}
