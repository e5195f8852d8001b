package yo.host;

/** Tracks the app's activities once started. */
public class ActivityTracker {
    public void start() {
    }
}
