package app.core.platform.landscape.showcase;

import rs.lib.mp.net.ServerSettings;

/** A showcase landscape's id and thumbnail address, from its short id on the showcase server. */
public final class ShowcaseLandscapeUtil {
    private ShowcaseLandscapeUtil() {
    }

    public static String getLandscapeId(String shortId) {
        return "landscape://showcase/" + shortId;
    }

    public static String getThumbnailUrl(String shortId) {
        return ServerSettings.baseUrl + "/showcase/thumbnail/" + shortId + ".png";
    }
}
