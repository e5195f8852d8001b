/*
 * Stand-in for the location server: answers GET /location/search with the places of
 * data/location/places.json whose name starts with the query "q" (any case, at most 10, by name),
 * or with the nearest place within 100 km of "lat"/"lon"; and GET /location/info with the place
 * whose id is "id": its position, time zone, weather providers and station. Unknown ids and paths
 * are not found.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHandler implements LocalServer.Handler {
    private static final double RADIUS_KM = 100;

    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        try {
            JSONArray places = new JSONArray(new String(LocalServer.data("location/places.json"), StandardCharsets.UTF_8));
            if (request.path.equals("/location/search")) {
                String q = request.query.get("q");
                List<JSONObject> found = q != null ? byName(places, q) : nearest(places,
                        Double.parseDouble(request.query.get("lat")), Double.parseDouble(request.query.get("lon")));
                JSONArray items = new JSONArray();
                for (JSONObject p : found) {
                    items.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                            .put("description", p.getString("region") + ", " + p.getString("country")));
                }
                return LocalServer.Response.json(new JSONObject().put("items", items).toString());
            }
            return request.path.equals("/location/info") ? location(places, request.query.get("id")) : null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** {"location": place} for the place whose id is given (the IP location answers the same way), or null. */
    static LocalServer.Response location(JSONArray places, String id) throws JSONException {
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("id").equals(id)) {
                return LocalServer.Response.json(new JSONObject().put("location", places.getJSONObject(i)).toString());
            }
        }
        return null;
    }

    private static List<JSONObject> byName(JSONArray places, String query) throws JSONException {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < places.length() && !q.isEmpty(); i++) {
            JSONObject p = places.getJSONObject(i);
            if (p.getString("name").toLowerCase(Locale.ROOT).startsWith(q) && out.size() < 10) {
                out.add(p);
            }
        }
        out.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
        return out;
    }

    private static List<JSONObject> nearest(JSONArray places, double lat, double lon) throws JSONException {
        JSONObject best = null;
        double bestKm = RADIUS_KM;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double km = StationsHandler.distanceKm(lat, lon, p.getDouble("lat"), p.getDouble("lon"));
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        List<JSONObject> out = new ArrayList<>();
        if (best != null) {
            out.add(best);
        }
        return out;
    }
}
