package yo.lib.mp.model.location;

import rs.lib.mp.event.BaseEvent;
import rs.lib.mp.event.Signal;

/** A location the app works with: its info under an id, and the id the server resolved it to. */
public class Location {
    private final LocationInfo info;
    private final String id;
    private String resolvedId;

    public Location(LocationInfo info, String id) {
        this.info = info;
        this.id = id;
    }

    public LocationInfo getInfo() {
        return info;
    }

    public void setResolvedId(String resolvedId) {
        this.resolvedId = resolvedId;
    }

    /** Dispatched when the location's info (its weather) has loaded. */
    public final Signal<BaseEvent> infoLoad = new Signal<>();

    public String getResolvedId() {
        return resolvedId;
    }
}
