package app.ui.view;

/** Turns the app's custom views on. */
public final class ViewFlags {
    public static boolean enabled;

    private ViewFlags() {
    }
}
