package yo.lib.mp.model.location;

import rs.lib.mp.astro.EarthPosition;

/** What the app knows of a location: its id and where it is. */
public class LocationInfo {
    private final String id;
    private final EarthPosition earthPosition;

    public LocationInfo(String id, EarthPosition earthPosition) {
        this.id = id;
        this.earthPosition = earthPosition;
    }

    public String getId() {
        return id;
    }

    public EarthPosition getEarthPosition() {
        return earthPosition;
    }

    float timeZone;

    /** The location's time zone, in hours from GMT. */
    public float getTimeZone() {
        return timeZone;
    }

    private String name;
    private String landscapeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The landscape shown for the location; null for the default one. */
    public String getLandscapeId() {
        return landscapeId;
    }

    public void setLandscapeId(String landscapeId) {
        this.landscapeId = landscapeId;
    }
}
