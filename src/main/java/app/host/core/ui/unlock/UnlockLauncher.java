package app.host.core.ui.unlock;

import android.app.Activity;

import app.lib.host.config.LicenseManager;
import app.lib.host.config.SettingsHolder;
import rs.lib.mp.Logger;

/** Starts the unlock flow: the store's purchase of the full version; the licence is read again when it ends. */
public final class UnlockLauncher {
    private UnlockLauncher() {
    }

    /** The request code tells which feature asked (3: radar and map). */
    public static void launch(Activity activity, int requestCode) {
        Logger.info("UnlockLauncher", "unlock requested by " + requestCode);
        LicenseManager licence = SettingsHolder.instance.getLicenseManager();
        if (licence.billingService != null) {
            licence.billingService.launchPurchaseFlow(activity, "unlimited", licence::start);
        }
    }
}
