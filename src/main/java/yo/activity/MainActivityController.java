package yo.activity;

/** The main activity's checks, on outside developer builds. */
public final class MainActivityController {
    public static boolean strictMode;

    private MainActivityController() {
    }
}
