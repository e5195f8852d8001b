package yo.lib.mp.gl.landscape.model;

import java.util.HashMap;
import java.util.Map;

/** The landscape infos that the app knows, by landscape id. */
public final class LandscapeInfoCollection {
    private static final Map<String, LandscapeInfo> infos = new HashMap<>();

    private LandscapeInfoCollection() {
    }

    public static synchronized LandscapeInfo get(String id) {
        return infos.get(id);
    }

    /** The info of the id, a new one kept here when there is none yet. */
    public static synchronized LandscapeInfo getOrCreate(String id) {
        return infos.computeIfAbsent(id, LandscapeInfo::new);
    }

    public static synchronized void put(LandscapeInfo info) {
        infos.put(info.getId(), info);
    }

    /** Dispatched when changes to the infos are applied. */
    public static final rs.lib.mp.event.Signal<Object> onChange = new rs.lib.mp.event.Signal<>();

    /** Applies the changes made to the infos. */
    public static void apply() {
        onChange.dispatch(null);
    }
}
