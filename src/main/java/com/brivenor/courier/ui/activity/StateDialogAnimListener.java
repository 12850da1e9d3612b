package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil.AnimEndListener;
import com.brivenor.courier.ui.dialog.GeneralDialog;
import com.brivenor.courier.ui.dialog.RefuseOrderDialog;

class StateDialogAnimListener implements AnimEndListener {
	final OrderDetailActivity activity;
	StateDialogAnimListener(OrderDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void animEnd(View v) {
		// States -1 and 0 open dialog type 2. State 4 opens the refuse dialog for this order.
		// Any other state does nothing.
		if(activity.orderState == -1 || activity.orderState == 0){//接单
			GeneralDialog.newInstance(activity, 2).show(activity.getFragmentManager(), "");
		}else if(activity.orderState == 4){//拒绝订单
			RefuseOrderDialog.newInstance(activity, activity.order).show(activity.getFragmentManager(), "");
		}
	}
}
