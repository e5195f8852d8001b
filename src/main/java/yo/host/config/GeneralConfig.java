package yo.host.config;

/** Build-wide choices of the app's screens. */
public final class GeneralConfig {
    /** The weather inspector may clip its content to its bounds. */
    public static boolean allowInspectorClip = true;

    private GeneralConfig() {
    }
}
