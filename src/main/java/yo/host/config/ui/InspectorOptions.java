package yo.host.config.ui;

/** The weather inspector's options, under "inspector": "fixed" keeps it from expanding (false by default). */
public final class InspectorOptions {
    private InspectorOptions() {
    }

    public static boolean isFixed() {
        return HudOptions.section("inspector").optBoolean("fixed", false);
    }
}
