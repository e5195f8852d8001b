package yo.lib.mp.model.location;

/** Location id helpers. */
public final class LocationUtil {
    private LocationUtil() {
    }

    /** The id as people read it: without the "gn:" prefix of the place database. */
    public static String formatId(String id) {
        return id.startsWith("gn:") ? id.substring(3) : id;
    }
}
