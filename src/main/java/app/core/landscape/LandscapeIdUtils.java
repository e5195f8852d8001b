package app.core.landscape;

import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/** What a landscape id says. */
public final class LandscapeIdUtils {
    private LandscapeIdUtils() {
    }

    /** A landscape that the app brings or shows from the server, not one of the user's. */
    public static boolean isBuiltIn(String landscapeId) {
        return LandscapeInfo.isRemote(landscapeId) || LandscapeInfo.isNative(landscapeId) || "#random".equals(landscapeId);
    }
}
