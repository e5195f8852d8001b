package yo.lib.mp.model.location;

/** Readings of location infos. */
public final class LocationInfoUtil {
    private LocationInfoUtil() {
    }

    /** The geonames id of a location whose id is "gn:" and that id; null for other locations. */
    public static String getGeonameId(LocationInfo info) {
        String id = info == null ? null : info.getId();
        return id != null && id.startsWith("gn:") ? id.substring(3) : null;
    }
}
