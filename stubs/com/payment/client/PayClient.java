// Stand-in for the payment service's client (a billing service, not rebuilt): it takes the order,
// keeps it as the last one received, and answers unpaid unless a test set it to answer paid.
package com.payment.client;

public class PayClient {
	private static volatile PayOrder lastOrder;
	private static volatile boolean answerPaid = false;

	/** Blocking; call it off the main thread. Returns whether the order was paid. */
	public static boolean pay(PayOrder order) {
		lastOrder = order;
		return answerPaid;
	}

	/** The last order received, null when none. */
	public static PayOrder lastOrder() {
		return lastOrder;
	}

	/** Test only: makes the service answer paid (true) or unpaid (false, the default). */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}
}
