/*
 * Stand-in for the location server's IP location (part of server.LocalServer): answers GET
 * /location/ip with the place of data/location/places.json whose id data/iplocation/addresses.json
 * gives for the request's address, as {"location": place}; an address the file doesn't hold is
 * not found.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpLocationHandler implements LocalServer.Handler {
    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        try {
            JSONObject addresses = new JSONObject(new String(LocalServer.data("iplocation/addresses.json"), StandardCharsets.UTF_8));
            JSONArray places = new JSONArray(new String(LocalServer.data("location/places.json"), StandardCharsets.UTF_8));
            return LocationHandler.location(places, addresses.optString(request.remoteAddress, null));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
