/*
 * Declares every server endpoint as a constant ApiEndpoint that carries a path under "/app5/" and
 * a numeric id. It also holds two id lists that change how HttpRequester and ResultHandler treat a
 * request. Ids come from a counter raised in each constructor, so they follow the order of the
 * field declarations: login is 1, register is 2, and so on. Replies are matched to endpoints by
 * comparing these ids.
 */
package com.brivenor.courier.common;

import java.util.ArrayList;

public class ApiActions {
	// 登录注册手机重置密码
	public static final ApiEndpoint login = new ApiEndpoint("login");
	public static final ApiEndpoint register = new ApiEndpoint("register");

	public static final ApiEndpoint getCellPhoneCheckCode = new ApiEndpoint("getCellPhoneCheckCode");
	public static final ApiEndpoint checkCellPhoneCheckCode = new ApiEndpoint("checkCellPhoneCheckCode");
	public static final ApiEndpoint changePassword = new ApiEndpoint("changePassword");

	public static final ApiEndpoint queryNearSber = new ApiEndpoint("queryNearSber");
	public static final ApiEndpoint querySberInfo = new ApiEndpoint("querySberInfo");
	public static final ApiEndpoint queryStaffInfo = new ApiEndpoint("queryStaffInfo");

	public static final ApiEndpoint querySberComment = new ApiEndpoint("querySberComment");
	public static final ApiEndpoint getNotices = new ApiEndpoint("getNotices");

	public static final ApiEndpoint updateVersion = new ApiEndpoint("updateVersion");

	public static final ApiEndpoint submitTakeOrder = new ApiEndpoint("submitTakeOrder");
	public static final ApiEndpoint cancelOrder = new ApiEndpoint("cancelOrder");
	public static final ApiEndpoint comfirmOrder = new ApiEndpoint("comfirmOrder");

	public static final ApiEndpoint queryTakeOrderList = new ApiEndpoint("queryTakeOrderList");
	public static final ApiEndpoint queryTakeOrderInfo = new ApiEndpoint("queryTakeOrderInfo");

	public static final ApiEndpoint getAddressNew = new ApiEndpoint("getAddressNew");
	public static final ApiEndpoint getUserCredits = new ApiEndpoint("getUserCredits");
	public static final ApiEndpoint signIn = new ApiEndpoint("signIn");
	public static final ApiEndpoint signInRecord = new ApiEndpoint("signInRecord");

	public static final ApiEndpoint homePageInfo = new ApiEndpoint("homePageInfo");
	public static final ApiEndpoint getOrderTipsNum = new ApiEndpoint("getOrderTipsNum");

	public static final ApiEndpoint changeUserInfo = new ApiEndpoint("changeUserInfo");
	public static final ApiEndpoint queryIncomeBill = new ApiEndpoint("queryIncomeBill");
	public static final ApiEndpoint queryServiceInfo = new ApiEndpoint("queryServiceInfo");

	public static final ApiEndpoint updateSchoolAndApartment = new ApiEndpoint("updateSchoolAndApartment");
	public static final ApiEndpoint uploadOrderContentAndGrade = new ApiEndpoint("uploadOrderContentAndGrade");
	public static final ApiEndpoint getUptoken = new ApiEndpoint("getUptoken");
	public static final ApiEndpoint getSchoolInfo = new ApiEndpoint("getSchoolInfo");

	public static final ApiEndpoint rechargeInfo = new ApiEndpoint("rechargeInfo");
	public static final ApiEndpoint getErrandInfo = new ApiEndpoint("getErrandInfo");
	public static final ApiEndpoint getExpressCompanyList = new ApiEndpoint("getExpressCompanyList");

	public static final ApiEndpoint submitErrandOrder = new ApiEndpoint("submitErrandOrder");
	public static final ApiEndpoint addGiveChit = new ApiEndpoint("addGiveChit");
	public static final ApiEndpoint discovery = new ApiEndpoint("discovery");
	public static final ApiEndpoint applyCancelOrder = new ApiEndpoint("applyCancelOrder");
	public static final ApiEndpoint recharge = new ApiEndpoint("recharge");
	public static final ApiEndpoint queryChitList = new ApiEndpoint("queryChitList");
	public static final ApiEndpoint queryWithdrawRecord = new ApiEndpoint("queryWithdrawRecord");
	public static final ApiEndpoint getBrushTaobaoTaskRecord = new ApiEndpoint("getBrushTaobaoTaskRecord");
	public static final ApiEndpoint getMicroTaskRecord = new ApiEndpoint("getMicroTaskRecord");
	public static final ApiEndpoint getTaskList = new ApiEndpoint("getTaskList");
	public static final ApiEndpoint submitTask = new ApiEndpoint("submitTask");
	public static final ApiEndpoint getTaobaoExpressInfoUrl = new ApiEndpoint("getTaobaoExpressInfoUrl");
	public static final ApiEndpoint saveQueryRecord = new ApiEndpoint("saveQueryRecord");
	public static final ApiEndpoint setExpressPushNotification = new ApiEndpoint("setExpressPushNotification");
	public static final ApiEndpoint getUserExpressList = new ApiEndpoint("getUserExpressList");
	public static final ApiEndpoint queryExpressNeedCredits = new ApiEndpoint("queryExpressNeedCredits");
	public static final ApiEndpoint submitsendorder = new ApiEndpoint("submitsendorder");
	public static final ApiEndpoint sendorderinfo = new ApiEndpoint("sendorderinfo");
	public static final ApiEndpoint withdraw = new ApiEndpoint("withdraw");
	public static final ApiEndpoint querySendOrderList = new ApiEndpoint("querySendOrderList");

	/**
	 * Inserting, removing or reordering a field above shifts the id of every later endpoint, so
	 * ids are stable only within one build.
	 */
	public static class ApiEndpoint {
		/**
		 * Shared by all instances and raised as ApiActions' static fields are initialised, which
		 * the JVM does once per class load.
		 */
		private static int instanceCount = 0;
		public int id;
		public String path;

		ApiEndpoint(String apiPath) {
			// Pre-increment makes the first id 1.
			id = ++instanceCount;
			// For example "login" becomes "/app5/login", which HttpRequester appends to the server
			// base URL and also places at the end of the string it signs.
			path = "/app5/" + apiPath;
		}
	}

	/**
	 * Ids whose successful replies HttpRequester caches by request signature and serves from the
	 * cache on later identical requests. The list holds boxed Integers, so contains(endpoint.id)
	 * autoboxes to match.
	 */
	public static ArrayList cacheableActions = new ArrayList();
	static {
		cacheableActions.add(ApiActions.getAddressNew.id);
	}

	/**
	 * Ids whose successful replies show the server's "info" text as a short toast in
	 * ResultHandler.
	 */
	public static ArrayList toastActions = new ArrayList();
	static {
		toastActions.add(ApiActions.cancelOrder.id);
		toastActions.add(ApiActions.comfirmOrder.id);
	}
}
