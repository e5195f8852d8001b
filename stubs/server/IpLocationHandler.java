/*
 * Stand-in for the location server's IP location (part of server.LocalServer): answers GET
 * /location/ip with the place that data/iplocation/addresses.json gives for the request's address,
 * as {"location": place}; an address the file doesn't hold is not found.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class IpLocationHandler implements LocalServer.Handler {
    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        try {
            JSONObject places = new JSONObject(new String(LocalServer.data("iplocation/addresses.json"), StandardCharsets.UTF_8));
            JSONObject place = places.optJSONObject(request.remoteAddress);
            return place == null ? null : LocalServer.Response.json(new JSONObject().put("location", place).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
