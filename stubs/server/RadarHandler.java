/*
 * Stand-in for the radar tile service (part of server.LocalServer). GET /radar/capabilities?cat=..
 * answers the radar type of the location category ("us" has the US weather service's radar) and
 * the time points around now, on a grid of data/radar/radar.json's step, with its number of points
 * before and after the live one. GET /radar/tile/<time>/<zoom>/<x>/<y>.png answers the time point's
 * frame image (data/radar/frame<n>.png, the frames taking turns along the time grid); a time off
 * the grid or a tile outside its zoom level is not found.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RadarHandler implements LocalServer.Handler {
    @Override
    public LocalServer.Response handle(LocalServer.Request request) throws IOException {
        JsonObject config = JsonParser.parseString(new String(LocalServer.data("radar/radar.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        long step = config.get("stepMinutes").getAsLong() * 60000;
        if (request.path.equals("/radar/capabilities")) {
            int past = config.get("past").getAsInt();
            int count = past + 1 + config.get("future").getAsInt();
            long now = System.currentTimeMillis();
            long live = now - now % step;
            StringBuilder times = new StringBuilder();
            for (int i = 0; i < count; i++) {
                times.append(i == 0 ? "" : ",").append(live + (i - past) * step);
            }
            String type = "us".equals(request.query.get("cat")) ? "NWS_RADAR" : "GLOBAL";
            return LocalServer.Response.json("{\"type\":\"" + type + "\",\"live\":" + past + ",\"times\":[" + times + "]}");
        }
        String[] parts = request.path.split("/");
        if (parts.length != 7 || !parts[2].equals("tile") || !parts[6].endsWith(".png")) {
            return null;
        }
        try {
            long time = Long.parseLong(parts[3]);
            int zoom = Integer.parseInt(parts[4]);
            int x = Integer.parseInt(parts[5]);
            int y = Integer.parseInt(parts[6].substring(0, parts[6].length() - 4));
            if (time % step != 0 || zoom < 0 || zoom > 20 || x < 0 || y < 0 || x >= 1 << zoom || y >= 1 << zoom) {
                return null;
            }
            long frame = Math.floorMod(time / step, config.get("frames").getAsLong());
            return new LocalServer.Response(200, "image/png", LocalServer.data("radar/frame" + frame + ".png"));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
