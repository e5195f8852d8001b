package app.lib.ui;

/** UI checks that the host turns on outside developer builds. */
public final class UiFlags {
    public static boolean strictMode;

    private UiFlags() {
    }
}
