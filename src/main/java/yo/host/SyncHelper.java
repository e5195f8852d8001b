package yo.host;

/** Syncs the app's data once the model has loaded. */
public class SyncHelper {
    public void start() {
    }
}
