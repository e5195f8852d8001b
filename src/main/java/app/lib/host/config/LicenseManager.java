/*
 * Keeps two licence flags, unlocked and subscription, which start false and change only when the
 * billing service's purchase query calls back. Most accessors just read one of the two.
 * billingService must be set before start runs, or the licence stays free.
 */
package app.lib.host.config;

import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonElement;

import app.lib.billing.BillingService;
import rs.lib.mp.event.Signal;

/**
 * The app's licence, as the store's billing service reports it: unpaid until the service reports a
 * purchase ("unlimited" unlocks, "subscription" also counts as a subscription). Each check
 * dispatches {@link #onChange}.
 */
public class LicenseManager {
    public BillingService billingService;
    public final Signal<Object> onChange = new Signal<>();
    private boolean unlocked;
    private boolean subscription;

    public void start() {
        if (billingService != null) {
            billingService.queryPurchases(this::update);
        }
    }

    /**
     * Both flags are replaced on each report: ["subscription"] sets both, ["unlimited"] sets only
     * unlocked, and an empty list clears both, so a later report can lock the app again.
     */
    private void update(List<String> purchases) {
        subscription = purchases.contains("subscription");
        unlocked = subscription || purchases.contains("unlimited");
        onChange.dispatch(this);
    }

    /**
     * Adds both flags to the given map as JSON booleans under their own names.
     */
    public void writeJson(Map<String, JsonElement> map) {
        map.put("unlocked", JsonElementKt.JsonPrimitive(unlocked));
        map.put("subscription", JsonElementKt.JsonPrimitive(subscription));
    }

    public boolean hasSubscription() {
        return subscription;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isFreeVersion() {
        return !unlocked;
    }

    public boolean isRadarUnlocked() {
        return unlocked;
    }

    public boolean isAdsEnabled() {
        return !unlocked;
    }

    public boolean isUnlimited() {
        return unlocked;
    }

    /**
     * Reaches the one manager owned by the settings holder.
     */
    public static LicenseManager getInstance() {
        return SettingsHolder.instance.getLicenseManager();
    }

    public boolean isFullVersion() {
        return unlocked;
    }

    public boolean isLicensed() {
        return unlocked;
    }

    /** Limited to the free features. */
    public boolean isLimited() {
        return !unlocked;
    }

    public boolean isNoAds() {
        return unlocked;
    }

    public boolean isSubscribed() {
        return subscription;
    }
}
