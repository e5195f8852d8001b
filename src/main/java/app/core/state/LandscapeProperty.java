package app.core.state;

/** A progress overlay as a screen's state: shown or not, its text and whether a tap cancels it. */
public class LandscapeProperty {
    public static final LandscapeProperty NONE = new LandscapeProperty(false);
    public static final LandscapeProperty READY = NONE;
    public static final LandscapeProperty LOADING = new LandscapeProperty(true);
    public final boolean visible;
    public final CharSequence text;
    public boolean cancelable;

    public LandscapeProperty(boolean visible) {
        this(visible, null);
    }

    public LandscapeProperty(boolean visible, CharSequence text) {
        this.visible = visible;
        this.text = text;
    }
}
