/*
 * Stand-in for the landscape showcase server (part of server/LocalServer): GET /showcase/ answers the
 * showcase groups of stubs/server/data/showcase/showcase.json, and GET /showcase/thumbnail/<id>.png
 * the placeholder thumbnail for a landscape that the showcase holds (404 for others).
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ShowcaseHandler implements LocalServer.Handler {
    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        byte[] showcase = LocalServer.data("showcase/showcase.json");
        if (request.path.equals("/showcase/")) {
            return new LocalServer.Response(200, "application/json", showcase);
        }
        String prefix = "/showcase/thumbnail/";
        if (request.path.startsWith(prefix) && request.path.endsWith(".png")) {
            String id = request.path.substring(prefix.length(), request.path.length() - 4);
            if (new String(showcase, StandardCharsets.UTF_8).contains("\"id\": \"" + id + "\"")) {
                return new LocalServer.Response(200, "image/png", LocalServer.data("showcase/thumbnail.png"));
            }
        }
        return null;
    }
}
