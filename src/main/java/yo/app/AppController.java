package yo.app;

/** The app's debug mode, set by the host. */
public final class AppController {
    public static boolean debugMode;

    private AppController() {
    }
}
