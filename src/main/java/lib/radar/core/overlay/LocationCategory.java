package lib.radar.core.overlay;

/** The region a radar location belongs to, which decides the radar the service serves. */
public enum LocationCategory {
    UNITED_STATES("us"),
    WORLD("world");

    private final String id;

    LocationCategory(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
