/*
 * Samples the radar overlay at the location for every time point on a background task and hands
 * the colours to the weather cells bar. loadWeather reads location and tileOverlayController, so
 * both must be set before it is called. onLoaded stores the cells, pushes them to any attached bar
 * and sets weatherLoaded. The cells are kept so that a bar attached later still gets them, and
 * dispose cancels the task and drops the listeners.
 */
package yo.radar.controller;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import lib.radar.core.map.util.TileGeometry;
import lib.radar.core.overlay.TileOverlayController;
import lib.radar.core.overlay.TimePoint;
import lib.radar.core.tile.TileProvider;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.task.WorkerTask;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.radar.view.WeatherCellsBar;

/**
 * The radar screen's weather: for each time point of the overlay, the precipitation at the
 * location, read from the radar tile that covers it, shown as the weather cells under the time
 * line. weatherLoaded turns true once they are loaded.
 */
public class RadarController {
    /**
     * Zoom level at which the tile covering the location is fetched and sampled.
     */
    static final int WEATHER_ZOOM = 6;
    public WeatherCellsBar weatherCellsBar;
    public TileOverlayController tileOverlayController;
    public Location location;
    private final ObservableValue<Boolean> weatherLoaded = new ObservableValue<>(false);
    private Function0<Unit> onWeatherLoading;
    private Function0<Unit> onWeatherError;
    private boolean isLandscape;
    /**
     * Last loaded colours, one per time point in the order of getTimePoints; null until the first
     * successful load.
     */
    private int[] cells;
    private WorkerTask task;

    public void setLandscape(boolean value) {
        isLandscape = value;
    }

    public void setOnWeatherLoading(Function0<Unit> listener) {
        onWeatherLoading = listener;
    }

    public void setOnWeatherError(Function0<Unit> listener) {
        onWeatherError = listener;
    }

    public ObservableValue<Boolean> getWeatherLoaded() {
        return weatherLoaded;
    }

    public void attachWeatherCellsBar(WeatherCellsBar bar) {
        weatherCellsBar = bar;
        if (cells != null) {
            bar.setCells(cells);
        }
    }

    /** Loads the weather at the location for the overlay's time points, in the background. */
    public void loadWeather() {
        // A new load supersedes a running one, and onLoaded ignores the cancelled task's finish,
        // so only the latest result lands.
        if (task != null) {
            task.cancel();
        }
        if (onWeatherLoading != null) {
            onWeatherLoading.invoke();
        }
        // The coordinates and the overlay's points and provider are read here, before the task
        // starts, and the task uses those locals.
        LocationInfo info = location.getInfo();
        double latitude = info.getEarthPosition().latitude;
        double longitude = info.getEarthPosition().longitude;
        List<TimePoint> points = tileOverlayController.getTimePoints();
        TileProvider provider = tileOverlayController.getTileProvider();
        int[] result = new int[points.size()];
        WorkerTask load = new WorkerTask() {
            @Override
            public void doRun() {
                try {
                    for (int i = 0; i < result.length; i++) {
                        result[i] = colorAt(provider, points.get(i), latitude, longitude);
                    }
                } catch (IOException e) {
                    // doRun declares no checked exception, so the I/O failure is rethrown
                    // unchecked and the whole load is dropped.
                    throw new IllegalStateException(e);
                }
            }
        };
        // The task itself is passed in so that onLoaded can tell a cancelled, stale task from the
        // current one.
        load.onFinishSignal.add(event -> onLoaded(load, result));
        task = load;
        load.start();
    }

    public void dispose() {
        if (task != null) {
            task.cancel();
        }
        weatherLoaded.removeAll();
        weatherCellsBar = null;
        onWeatherLoading = null;
        onWeatherError = null;
    }

    private void onLoaded(WorkerTask load, int[] result) {
        if (load.isCancelled()) {
            return;
        }
        // task is cleared only for a task that was not cancelled, so a stale task cannot clear the
        // reference to its replacement.
        task = null;
        // On failure cells keeps its previous colours and weatherLoaded is left unchanged.
        if (!load.isSuccess()) {
            if (onWeatherError != null) {
                onWeatherError.invoke();
            }
            return;
        }
        cells = result;
        if (weatherCellsBar != null) {
            weatherCellsBar.setCells(result);
        }
        weatherLoaded.setValue(true);
    }

    /** The radar's colour at the point, read from the tile that covers it; 0 where it is dry. */
    static int colorAt(TileProvider provider, TimePoint time, double latitude, double longitude) throws IOException {
        // tileX/tileY pick the covering tile and worldX/worldY give the position in tile units, so
        // subtracting the tile index leaves the offset inside the tile, 0..1: with worldX 33.25
        // and tile 33, tx is 0.25, and on a 256-pixel tile px is 64.
        int x = TileGeometry.tileX(longitude, WEATHER_ZOOM);
        int y = TileGeometry.tileY(latitude, WEATHER_ZOOM);
        Bitmap tile = provider.getTile(time, WEATHER_ZOOM, x, y);
        double tx = TileGeometry.worldX(longitude, WEATHER_ZOOM) - x;
        double ty = TileGeometry.worldY(latitude, WEATHER_ZOOM) - y;
        // The clamp keeps an offset of exactly 1, or rounding past the edge, on the last pixel.
        int px = Math.max(0, Math.min(tile.getWidth() - 1, (int) (tx * tile.getWidth())));
        int py = Math.max(0, Math.min(tile.getHeight() - 1, (int) (ty * tile.getHeight())));
        return tile.getPixel(px, py);
    }
}
