package yo.lib.mp.model.location;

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
}
