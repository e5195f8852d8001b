package yo.host.config.ui;

/** The promo hint's options, under "promo": "enabled" shows the hint (false by default). */
public final class PromoOptions {
    private PromoOptions() {
    }

    public static boolean isEnabled() {
        return HudOptions.section("promo").optBoolean("enabled", false);
    }
}
