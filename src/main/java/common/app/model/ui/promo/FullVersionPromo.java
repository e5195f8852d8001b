package common.app.model.ui.promo;

import android.app.Activity;

import app.host.core.ui.unlock.UnlockLauncher;

/** The offer of the full version: the store's purchase flow. */
public final class FullVersionPromo {
    /** The unlock request of the offer itself, which no single feature asked for. */
    private static final int REQUEST_CODE = 0;

    private FullVersionPromo() {
    }

    /** Opens the offer; the flag picks a variant of it that this build doesn't have. */
    public static void open(Activity activity, boolean variant) {
        UnlockLauncher.launch(activity, REQUEST_CODE);
    }
}
