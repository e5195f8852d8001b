package yo.host.billing;

import app.lib.billing.BillingService;

/** Connects the store's billing service, through which the licence manager reads purchases. */
public class BillingController {
    private final BillingService billingService = new BillingService();

    public BillingService getBillingService() {
        return billingService;
    }

    public void start() {
        billingService.startConnection();
    }
}
