// Part of the small working replacement of the app's backend (stubs/server): a PLAIN STAND-IN for the prepaid-card
// payment gateway. It charges no card and asks no one: it answers "unpaid" unless a test's own call payAll(true) has
// set it to pay. Nothing else (no setting, no start, no request of the app) sets it.
package server;

public class CardGateway {
	private static volatile boolean pay;

	/** Called only by tests: makes every card payment succeed (true) or fail (false, the default). */
	public static void payAll(boolean b) {
		pay = b;
	}

	static boolean paid() {
		return pay;
	}
}
