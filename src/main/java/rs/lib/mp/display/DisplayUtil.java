package rs.lib.mp.display;

/** Measures display objects. */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** Width of what the object shows (its visible content, explicit size ignored) in its parent's space. */
    public static float measureWidth(DisplayObject d) {
        Rectangle r = measure(d);
        return r == null ? 0 : r.width;
    }

    /** Height of what the object shows (its visible content, explicit size ignored) in its parent's space. */
    public static float measureHeight(DisplayObject d) {
        Rectangle r = measure(d);
        return r == null ? 0 : r.height;
    }

    private static Rectangle measure(DisplayObject d) {
        return d.isVisible() ? d.toParent(d.measureContent()) : null;
    }
}
