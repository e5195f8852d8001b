/*
 * Sits between the overlay and RadarApi. It turns the capabilities response into a list of
 * TimePoint values and records the radar type that came with them. It decodes tile bytes into
 * bitmaps and counts the calls in flight across threads. Every call goes through request, which
 * keeps that count right even when a call throws. Calls block the calling thread.
 */
package lib.radar.core.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lib.radar.core.overlay.LocationCategory;
import lib.radar.core.overlay.RadarType;
import lib.radar.core.overlay.TimePoint;
import rs.weather.radar.foreca.model.CapabilitiesData;

/**
 * The radar service over its API: turns the capabilities into time points and the radar type,
 * decodes tile images and counts the requests in flight. Calls block.
 */
public class RadarService {
    private final RadarApi api;
    /**
     * Atomic because requests run on worker threads while the count is read elsewhere.
     */
    private final AtomicInteger requestCount = new AtomicInteger();
    /**
     * Volatile so a type written by the loading thread is seen by readers on other threads; it
     * stays GLOBAL until a load reports one.
     */
    private volatile RadarType radarType = RadarType.GLOBAL;

    public RadarService(RadarApi api) {
        this.api = api;
    }

    /** The time points, oldest first, with the live one marked. */
    public List<TimePoint> loadTimePoints(LocationCategory category, int apiVersion) throws IOException {
        CapabilitiesData data = request(() -> api.getCapabilities(category.getId(), apiVersion));
        // A response without a times array fails like a network error, so callers handle one kind
        // of failure.
        if (data == null || data.times == null) {
            throw new IOException("No time points");
        }
        // valueOf needs the exact constant name; any other text throws IllegalArgumentException.
        radarType = data.type == null ? RadarType.GLOBAL : RadarType.valueOf(data.type);
        List<TimePoint> points = new ArrayList<>();
        for (int i = 0; i < data.times.length; i++) {
            // Only the point at index data.live is marked live; e.g. 5 times and live 4 marks the
            // newest, and a live index outside 0..4 marks none.
            points.add(new TimePoint(data.times[i], i == data.live));
        }
        return points;
    }

    public Bitmap loadTile(TimePoint time, int zoom, int x, int y) throws IOException {
        byte[] bytes = request(() -> api.getTile(time.getTimeMillis(), zoom, x, y));
        // decodeByteArray returns null for bytes it can't decode, which becomes an IOException
        // here.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("Not an image: tile " + zoom + "/" + x + "/" + y);
        }
        return bitmap;
    }

    public RadarType getRadarType() {
        return radarType;
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    private <T> T request(Call<T> call) throws IOException {
        requestCount.incrementAndGet();
        try {
            return call.run();
        } finally {
            requestCount.decrementAndGet();
        }
    }

    private interface Call<T> {
        T run() throws IOException;
    }
}
