/*
 * Builds a minimal Order from the id, orderType and state in SuccessActivity's intentData, and
 * opens OrderDetailActivity with it under "intentData".
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.util.AnimUtil;

class SuccessDetailListener implements AnimUtil.AnimEndListener {
    final SuccessActivity activity;

    SuccessDetailListener(SuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        Order order = new Order();
        // The casts expect Integer values under these keys; a value of any other type throws
        // ClassCastException.
        order.setId((Integer) activity.intentData.get("id"));
        order.setOrderType((Integer) activity.intentData.get("orderType"));
        order.setState((Integer) activity.intentData.get("state"));

        Intent intent = new Intent(activity.appContext, OrderDetailActivity.class);
        intent.putExtra("intentData", order);
        activity.startActivity(intent);
    }
}
