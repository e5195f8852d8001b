package app.host;

/** What the organizer asks the host to do. */
public final class HostActions {
    private HostActions() {
    }

    /** The host's actions. */
    public enum Action {
        SAVE_LANDSCAPE, RESTORATION
    }
}
