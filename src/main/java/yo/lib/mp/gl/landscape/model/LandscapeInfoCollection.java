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

    public static synchronized void put(LandscapeInfo info) {
        infos.put(info.getId(), info);
    }
}
