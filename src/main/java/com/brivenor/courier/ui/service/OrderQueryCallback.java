package com.brivenor.courier.ui.service;

import com.brivenor.courier.common.widget.ExpressQueryClient;

class OrderQueryCallback implements ExpressQueryClient.QueryCallback {
	final OrderUpdateService service;
	final int orderId;

	OrderQueryCallback(OrderUpdateService service, int orderId) {
		this.service = service;
		this.orderId = orderId;
	}

	@Override
	public void onQueryCompleted(String orderData) {
		service.updateOrderData(orderId, orderData);
		service.onOrderQueried();
	}
}
