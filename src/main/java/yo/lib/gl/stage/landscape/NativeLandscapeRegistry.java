package yo.lib.gl.stage.landscape;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import app.titanic.OceanLandscape;
import app.winter.WinterLandscape;

/** The landscapes built into the app: each native landscape id and the class that makes it. */
public final class NativeLandscapeRegistry {
    public static final String WINTER = "native.winter";
    public static final String OCEAN = "native.ocean";
    private static final Map<String, Supplier<Landscape>> factories = new LinkedHashMap<>();

    static {
        factories.put(WINTER, WinterLandscape::new);
        factories.put(OCEAN, OceanLandscape::new);
    }

    private NativeLandscapeRegistry() {
    }

    public static Set<String> getIds() {
        return Collections.unmodifiableSet(factories.keySet());
    }

    /** A new landscape for the id, or null when no native landscape has it. */
    public static Landscape create(String id) {
        Supplier<Landscape> factory = factories.get(id);
        return factory == null ? null : factory.get();
    }
}
