/*
 * Stand-in for the remote config server (part of server.LocalServer): answers GET /config/<name>
 * with the data file config/<name>.json.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ConfigHandler implements LocalServer.Handler {
    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        byte[] data = LocalServer.data("config/" + request.path.substring("/config/".length()) + ".json");
        return data == null ? null : LocalServer.Response.json(new String(data, StandardCharsets.UTF_8));
    }
}
