/*
 * Stand-in for the comments server (part of server/LocalServer): GET /comments/<landscape> answers the
 * landscape's comments from the data file comments/<landscape>.json, an empty list when it has none.
 */
package server;

import java.io.IOException;

public final class CommentsHandler implements LocalServer.Handler {
    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        String id = request.path.substring("/comments/".length());
        if (!"GET".equals(request.method) || !id.matches("[\\w.-]+")) {
            return null;
        }
        byte[] data = LocalServer.data("comments/" + id + ".json");
        return data == null ? LocalServer.Response.json("[]") : new LocalServer.Response(200, "application/json", data);
    }
}
