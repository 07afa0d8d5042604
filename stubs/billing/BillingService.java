package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers every
 * purchase request unpaid, unless a test's own call has marked that product as paid.
 */
public class BillingService {

	private static final Set<String> PAID_PRODUCTS = new HashSet<String>();

	/** For tests only: makes the next requests for this product answer paid. */
	public static void setPaid(String productId, boolean paid) {
		if (paid) {
			PAID_PRODUCTS.add(productId);
		} else {
			PAID_PRODUCTS.remove(productId);
		}
	}

	/** Requests a purchase; true when the product is paid. */
	public static boolean purchase(String productId) {
		return PAID_PRODUCTS.contains(productId);
	}
}
