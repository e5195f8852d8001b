package yo.lib.model.server;

/** Paths on the landscape data server, whose landscape files lie in its "landscape" folder. */
public final class AppdataServer {
    private AppdataServer() {
    }

    /** A landscape resource's path relative to the server's landscape folder, as the app also stores it. */
    public static String buildRelativePathForLandscapeResource(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** The server folder of a native landscape: its id without the "native." prefix. */
    public static String resolveNativeLandscapePath(String landscapeId) {
        return landscapeId.substring(landscapeId.indexOf('.') + 1);
    }
}
