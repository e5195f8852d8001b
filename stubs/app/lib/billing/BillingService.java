/*
 * Stand-in for the store's billing service (Play Billing): it knows of no purchase, so every
 * query answers unpaid. Only test code may add a purchase.
 */
package app.lib.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class BillingService {
    public final List<String> purchases = new ArrayList<>();
    private boolean connected;

    public void startConnection() {
        connected = true;
    }

    /** Answers the purchases made, none before the connection has started. */
    public void queryPurchases(Consumer<List<String>> callback) {
        callback.accept(connected ? new ArrayList<>(purchases) : new ArrayList<>());
    }

    /** The store's purchase screen can't be had: the flow ends at once, without a purchase. */
    public void launchPurchaseFlow(android.app.Activity activity, String productId, Runnable onFinish) {
        onFinish.run();
    }
}
