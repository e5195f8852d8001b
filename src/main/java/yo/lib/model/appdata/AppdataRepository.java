package yo.lib.model.appdata;

import java.util.HashMap;
import java.util.Map;

/** The app data files that landscapes download, and until when each stays (it expires unless used again). */
public class AppdataRepository {
    /** Landscape files expire 30 days after their last use. */
    public static final long LANDSCAPE_EXPIRATION_AGE_MS = 30L * 24 * 60 * 60 * 1000;
    private final Map<String, Long> expirations = new HashMap<>();

    /** Marks the files of a path used now: they expire maxAgeMs from now. */
    public synchronized void markFileUsage(String path, long maxAgeMs) {
        expirations.put(path, System.currentTimeMillis() + maxAgeMs);
    }

    /** When the files of a path expire (ms), or 0 when they were never marked. */
    public synchronized long getExpirationTime(String path) {
        Long time = expirations.get(path);
        return time == null ? 0 : time;
    }
}
