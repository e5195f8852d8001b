/*
 * Keeps one static map of location infos by id that the whole process shares. Putting an info
 * whose id is already there replaces the earlier info.
 */
package yo.lib.mp.model.location;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** The location infos the app has loaded, by location id. */
public final class LocationInfoCollection {
    private static final Map<String, LocationInfo> infos = new HashMap<>();

    private LocationInfoCollection() {
    }

    public static LocationInfo get(String id) {
        return infos.get(id);
    }

    public static void put(LocationInfo info) {
        infos.put(info.getId(), info);
    }

    /**
     * This is a live view of the map: infos put later show through it.
     */
    public static Collection<LocationInfo> getAll() {
        return infos.values();
    }
}
