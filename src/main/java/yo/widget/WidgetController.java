package yo.widget;

/** Widget flags the host sets at start. */
public final class WidgetController {
    public static boolean logEnabled;

    private WidgetController() {
    }
}
