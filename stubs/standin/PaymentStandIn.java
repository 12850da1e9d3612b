// Stand-in for the payment SDK behind the top-up's RechargeDialog: every payment answers UNPAID, unless a test's own call
// to setPaid(true) lets the next payments through.
package standin;

public class PaymentStandIn {
	public enum Result { PAID, UNPAID }

	private static boolean paid;

	public static void setPaid(boolean paid) {
		PaymentStandIn.paid = paid;
	}

	public static Result pay(String subject, String body, String amountYuan) {
		return paid ? Result.PAID : Result.UNPAID;
	}
}
