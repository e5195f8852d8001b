/*
 * Stand-in for the landscape data server (part of server.LocalServer): answers GET /landscape/<path>
 * with the data file landscape/<path>, such as a season's sprite-tree zip.
 */
package server;

import java.io.IOException;

public class LandscapeDataHandler implements LocalServer.Handler {
    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        if (!"GET".equals(request.method) || request.path.contains("..")) {
            return null;
        }
        byte[] data = LocalServer.data(request.path.substring(1));
        return data == null ? null : new LocalServer.Response(200, "application/zip", data);
    }
}
