/*
 * Stand-in for the app store's billing service, which cannot be reached here. It answers unpaid;
 * only a test's own call to setPaidForTest makes it answer paid.
 */
package billing;

public final class Billing {

	/** Told whether the purchase went through. */
	public interface PurchaseListener {
		void onPurchaseResult(String sku, boolean paid);
	}

	private static boolean paid = false;

	private Billing() {
	}

	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static void purchase(String sku, PurchaseListener listener) {
		listener.onPurchaseResult(sku, paid);
	}
}
