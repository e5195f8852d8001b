package yo.host.work;

/** Schedules the app's background work; the host refreshes it when the work state changes. */
public class WorkScheduler {
    public void refresh() {
    }
}
