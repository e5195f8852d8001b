/*
 * Stand-in for the weather server's script (stations and station weather): answers
 * request=station_list with the stations of data/stations/stations.json within 100 km of lat/lon,
 * nearest first, with their distance in km (a single object when only one is near), and
 * request=weather with the observation of the station named by "station", observed at the last
 * half hour; an unknown station or request is not found.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationsHandler implements LocalServer.Handler {
    private static final double RADIUS_KM = 100;

    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        try {
            JSONArray stations = new JSONArray(new String(LocalServer.data("stations/stations.json"), StandardCharsets.UTF_8));
            String kind = request.query.get("request");
            if ("station_list".equals(kind)) {
                return stationList(stations, Double.parseDouble(request.query.get("lat")), Double.parseDouble(request.query.get("lon")));
            }
            if ("weather".equals(kind)) {
                return weather(stations, request.query.get("station"));
            }
            return null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static LocalServer.Response stationList(JSONArray stations, double lat, double lon) throws JSONException {
        List<JSONObject> near = new ArrayList<>();
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = new JSONObject(stations.getJSONObject(i).toString());
            double km = distanceKm(lat, lon, s.getDouble("latitude"), s.getDouble("longitude"));
            if (km <= RADIUS_KM) {
                s.remove("weather");
                s.put("distance", Math.round(km * 10) / 10.0);
                near.add(s);
            }
        }
        near.sort(Comparator.comparingDouble(s -> s.optDouble("distance")));
        Object station = near.size() == 1 ? near.get(0) : new JSONArray(near);
        return LocalServer.Response.json(new JSONObject().put("station", station).toString());
    }

    private static LocalServer.Response weather(JSONArray stations, String id) throws JSONException {
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            if (s.getString("id").equals(id) && s.has("weather")) {
                JSONObject weather = s.getJSONObject("weather");
                long halfHour = 30 * 60 * 1000L;
                weather.put("updateTime", System.currentTimeMillis() / halfHour * halfHour);
                return LocalServer.Response.json(new JSONObject().put("weather", weather).toString());
            }
        }
        return null;
    }

    /** The great-circle distance in km between two points (degrees); the location search uses it too. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
