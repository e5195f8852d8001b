/*
 * Drives the radar overlay on a map. loadTiles first fetches the time points on a worker and
 * starts at the last live one. After that, showFrame syncs the tile list to the camera's zoom and
 * visible area, marks each tile with the shown time, and starts background loads for tiles not yet
 * requested at that time. The map pulls images through getShownImage, so each change clears the
 * overlay's cache. Playback posts step on the main looper, one frame per FRAME_MS, and waits while
 * tiles of the frame still load. loadCount pairs every load start with its finish to signal when
 * loading begins and ends. disposed stops late results from acting.
 */
package lib.radar.core.overlay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lib.radar.core.log.RadarLog;
import lib.radar.core.map.util.TileGeometry;
import lib.radar.core.overlay.tile.TileState;
import lib.radar.core.tile.TileProvider;
import rs.lib.mp.event.Signal;
import rs.lib.mp.map.CameraPosition;
import rs.lib.mp.map.LatLng;
import rs.lib.mp.map.LatLngBounds;
import rs.lib.mp.map.MapView;
import rs.lib.mp.map.TileOverlay;
import rs.lib.mp.task.WorkerTask;
import yo.radar.palette.RadarPalette;

/**
 * The radar overlay on a map. The first load fetches the time points and starts at the live one;
 * each time point shown gets the tiles of the map's visible area at its zoom level, loaded in the
 * background and kept per time point. Playback steps through the points, one a frame, waiting for
 * a frame's tiles. A tile that fails stays in the error state until it is retried.
 */
public class TileOverlayController {
    /**
     * Delay between playback steps, and between checks while a frame's tiles still load; at most
     * two frames a second.
     */
    static final long FRAME_MS = 500;
    private static final String TAG = "YoRadar::Overlay";

    /** Switches for debugging. */
    public static class DebugOptions {
        public boolean isTestEnabled = true;
    }

    public final DebugOptions debugOptions = new DebugOptions();
    /**
     * Carries the new frame index, sent only when playback advances.
     */
    public final Signal<Integer> onFrameChanged = new Signal<>();
    public final Signal<Object> onTilesChanged = new Signal<>();
    public final Signal<Object> onPlaybackProgress = new Signal<>();
    /**
     * Carries the IOException of a failed time-point fetch; failed tiles don't send it.
     */
    public final Signal<Object> onLoadError = new Signal<>();
    /**
     * Carries a label of the load that started it: "time points" or a time in milliseconds.
     */
    public final Signal<String> onLoadingStarted = new Signal<>();
    public final Signal<Object> onLoadingFinished = new Signal<>();
    /**
     * Carries this controller after a successful time-point fetch.
     */
    public final Signal<Object> onTimePointsLoaded = new Signal<>();
    private final Signal<Tile> onTileAdded = new Signal<>();
    private final Signal<Tile> onTileRemoved = new Signal<>();
    private final MapView mapView;
    private final LocationCategory category;
    private final int apiVersion;
    private final TileProvider tileProvider;
    private final TileOverlay overlay;
    /**
     * Main looper, so each playback step runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance, so removeCallbacks in pause finds the step that play or step posted.
     */
    private final Runnable step = this::step;
    private final List<Tile> tiles = new ArrayList<>();
    /**
     * Empty until a fetch succeeds; while empty, play does nothing and loadTiles fetches.
     */
    private List<TimePoint> timePoints = new ArrayList<>();
    private RadarPalette palette;
    private RadarPalette altPalette;
    private Function1<Integer, Unit> onZoomChanged;
    private int frame;
    /**
     * -1 is below any real level, so the first tile sync always reports the zoom.
     */
    private int zoom = -1;
    /**
     * Loads in flight, the time-point fetch and tile loads together.
     */
    private int loadCount;
    private boolean playing;
    private boolean seeking;
    private boolean loadingTimePoints;
    private boolean showDebugTiles;
    private boolean disposed;

    public TileOverlayController(MapView mapView, LocationCategory category, int apiVersion, TileProvider tileProvider) {
        this.mapView = mapView;
        this.category = category;
        this.apiVersion = apiVersion;
        this.tileProvider = tileProvider;
        // The overlay asks getShownImage for each tile's bytes.
        overlay = mapView.addTileOverlay(this::getShownImage);
    }

    public Signal<Tile> getOnTileAdded() {
        return onTileAdded;
    }

    public Signal<Tile> getOnTileRemoved() {
        return onTileRemoved;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void setPalette(RadarPalette palette) {
        this.palette = palette;
        // The provider always gets both palettes; setting one keeps the other.
        tileProvider.setPalettes(palette, altPalette);
    }

    public void setAltPalette(RadarPalette palette) {
        altPalette = palette;
        tileProvider.setPalettes(this.palette, palette);
    }

    public void setOnZoomChanged(Function1<Integer, Unit> listener) {
        onZoomChanged = listener;
    }

    public List<TimePoint> getTimePoints() {
        return timePoints;
    }

    public RadarType getRadarType() {
        // GLOBAL until a time-point fetch reports a type.
        return tileProvider.getService().getRadarType();
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getTileCount() {
        return tiles.size();
    }

    public int getRequestCount() {
        return tileProvider.getService().getRequestCount();
    }

    /** Loads the time points first; then the current point's tiles, retrying those that failed. */
    public void loadTiles() {
        if (disposed) {
            return;
        }
        if (timePoints.isEmpty()) {
            // The fetch's finish shows the frame itself, so nothing more is done here.
            loadTimePoints();
            return;
        }
        // Passing true resets failed tiles of this frame so they load again.
        showFrame(frame, true);
    }

    public void play() {
        // A second play would start a second chain of posted steps.
        if (timePoints.isEmpty() || playing) {
            return;
        }
        playing = true;
        // The first step comes one frame after play.
        handler.postDelayed(step, FRAME_MS);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(step);
    }

    public void stop() {
        // Stopping keeps the current frame.
        pause();
    }

    /** While seeking, a selected point shows only the tiles already loaded. */
    public void startSeeking() {
        seeking = true;
        // Pauses so playback doesn't move frames while the user picks one.
        pause();
    }

    public void stopSeeking() {
        // Tiles a seek skipped load only on the next showFrame or loadTiles.
        seeking = false;
    }

    public void selectTimePoint(TimePoint point) {
        int index = timePoints.indexOf(point);
        // A point not in the list is ignored.
        if (index >= 0) {
            // Failed tiles stay failed here; only loadTiles and retryTile retry them.
            showFrame(index, false);
        }
    }

    public void retryTile(Tile tile) {
        TimePoint time = tile.shownTime;
        // Only a tile whose shown time failed is reloaded.
        if (time != null && tile.getState() == TileState.STATE_ERROR) {
            tile.forget(time);
            loadTile(tile, time);
        }
    }

    /** The tile under a point of the visible area, or null. */
    public Tile findTile(LatLng location, LatLngBounds visible) {
        // A point outside the visible area gives null even when a tile still covers it.
        if (!TileGeometry.contains(visible, location)) {
            return null;
        }
        // On a shared edge both tiles match, and the earlier one in the list wins.
        for (Tile tile : tiles) {
            if (TileGeometry.contains(tile.getBounds(), location)) {
                return tile;
            }
        }
        return null;
    }

    public void zoomIn() {
        zoomBy(1);
    }

    public void zoomOut() {
        zoomBy(-1);
    }

    public void toggleDebugTiles() {
        showDebugTiles = !showDebugTiles;
        // The provider draws borders into tile images, so every tile must load again.
        tileProvider.setShowBorders(showDebugTiles);
        resetTiles();
    }

    public void resetTiles() {
        for (Tile tile : tiles) {
            // Drops images and states of every time point, so tiles go blank until they load
            // again.
            tile.clear();
        }
        loadTiles();
    }

    public void dumpState() {
        RadarLog.log(TAG, "frame=%d of %d, playing=%b, zoom=%d, tiles=%d, requests=%d", frame, timePoints.size(), playing, zoom, tiles.size(), getRequestCount());
    }

    public void dispose() {
        // Set first, so finishes that arrive later are skipped and loadFinished sends nothing.
        disposed = true;
        pause();
        overlay.remove();
        tiles.clear();
        onTimePointsLoaded.removeAll();
        onTileAdded.removeAll();
        onTileRemoved.removeAll();
    }

    private void zoomBy(int delta) {
        CameraPosition camera = mapView.getCameraPosition();
        // Moves one level in or out around the same target, then loads tiles for the new level.
        mapView.moveCamera(camera.getTarget(), camera.getZoom() + delta);
        loadTiles();
    }

    private void loadTimePoints() {
        // A fetch already running will show the frame when it ends.
        if (loadingTimePoints) {
            return;
        }
        loadingTimePoints = true;
        loadStarted("time points");
        // Carries the worker's list to the finish; stays empty when the fetch fails.
        List<List<TimePoint>> result = new ArrayList<>();
        runInBackground(() -> result.add(tileProvider.getService().loadTimePoints(category, apiVersion)), error -> {
            // Cleared before the error check, so a later loadTiles can fetch again after a
            // failure.
            loadingTimePoints = false;
            loadFinished();
            if (error != null) {
                RadarLog.log(TAG, "time points failed: %s", error);
                onLoadError.dispatch(error);
                return;
            }
            timePoints = result.get(0);
            frame = 0;
            // The last live point wins; with none live, playback starts at index 0.
            for (int i = 0; i < timePoints.size(); i++) {
                if (timePoints.get(i).isLive) {
                    frame = i;
                }
            }
            onTimePointsLoaded.dispatch(this);
            // An empty result shows nothing, and the next loadTiles fetches again.
            if (!disposed && !timePoints.isEmpty()) {
                showFrame(frame, false);
            }
        });
    }

    private void showFrame(int index, boolean retryErrors) {
        frame = index;
        // The index must lie in 0..size-1, or get throws.
        TimePoint time = timePoints.get(index);
        // Syncs the tile set first, so new tiles also get this time and a load.
        updateTileSet();
        for (Tile tile : tiles) {
            tile.shownTime = time;
            if (retryErrors && tile.stateAt(time) == TileState.STATE_ERROR) {
                // Forgetting the failure makes isRequested false, so the check below loads the
                // tile again.
                tile.forget(time);
            }
            // While seeking nothing loads; a tile already loading, loaded or failed at this time
            // is skipped, so each tile loads once per time.
            if (!seeking && !tile.isRequested(time)) {
                loadTile(tile, time);
            }
        }
        // Makes the map ask again for the images of the new time.
        overlay.clearTileCache();
    }

    private void step() {
        // Needed because showFrame can pause through a tile-set change, and this step still posts
        // the next one.
        if (!playing) {
            return;
        }
        TimePoint time = timePoints.get(frame);
        for (Tile tile : tiles) {
            // A tile never requested also reads as loading, so a frame shown while seeking holds
            // playback; failed tiles don't.
            if (tile.stateAt(time) == TileState.STATE_LOADING) {
                handler.postDelayed(step, FRAME_MS);
                return;
            }
        }
        // Wraps to the oldest point; e.g. 10 points and frame 9 go to 0.
        int next = (frame + 1) % timePoints.size();
        showFrame(next, false);
        onFrameChanged.dispatch(next);
        onPlaybackProgress.dispatch(next);
        handler.postDelayed(step, FRAME_MS);
    }

    /** Matches the tiles to the map's visible area at the camera's zoom level. */
    private void updateTileSet() {
        // Rounds to the nearest level, e.g. 4.6 to 5; negative levels become 0.
        int z = Math.max(0, Math.round(mapView.getCameraPosition().getZoom()));
        if (z != zoom) {
            zoom = z;
            if (onZoomChanged != null) {
                onZoomChanged.invoke(z);
            }
        }
        LatLngBounds region = mapView.getVisibleRegion().getBounds();
        int x0 = TileGeometry.tileX(region.southwest.getLongitude(), z);
        int x1 = TileGeometry.tileX(region.northeast.getLongitude(), z);
        // The northern edge gives the smaller row, so y0 is the top row.
        int y0 = TileGeometry.tileY(region.northeast.getLatitude(), z);
        int y1 = TileGeometry.tileY(region.southwest.getLatitude(), z);
        boolean changed = false;
        for (Iterator<Tile> it = tiles.iterator(); it.hasNext(); ) {
            Tile tile = it.next();
            // Tiles of another zoom or outside the column and row range are dropped, images
            // included.
            if (tile.zoom != z || tile.x < x0 || tile.x > x1 || tile.y < y0 || tile.y > y1) {
                it.remove();
                onTileRemoved.dispatch(tile);
                changed = true;
            }
        }
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                // Tiles already present keep their images and states.
                if (findTile(z, x, y) == null) {
                    Tile tile = new Tile(z, x, y);
                    tiles.add(tile);
                    onTileAdded.dispatch(tile);
                    changed = true;
                }
            }
        }
        if (changed) {
            // Any change pauses, so panning or zooming during playback stops it.
            pause();
            onTilesChanged.dispatch(null);
        }
    }

    private Tile findTile(int z, int x, int y) {
        for (Tile tile : tiles) {
            if (tile.zoom == z && tile.x == x && tile.y == y) {
                return tile;
            }
        }
        return null;
    }

    private void loadTile(Tile tile, TimePoint time) {
        // Marked before starting, so isRequested is true at once and step waits; earlier bytes
        // stay.
        tile.setState(time, TileState.STATE_LOADING, null);
        loadStarted(String.valueOf(time.getTimeMillis()));
        // One-slot array that carries the bytes out of the worker; it stays null on failure so
        // setState keeps the old image.
        byte[][] image = new byte[1][];
        runInBackground(() -> {
            Bitmap bitmap = tileProvider.getTile(time, tile.zoom, tile.x, tile.y);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The overlay takes bytes, so the bitmap is encoded again as PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            image[0] = out.toByteArray();
        }, error -> {
            tile.setState(time, error == null ? TileState.STATE_LOADED : TileState.STATE_ERROR, image[0]);
            if (error != null) {
                RadarLog.debug(TAG, "tile " + tile.zoom + "/" + tile.x + "/" + tile.y + " failed: " + error);
            }
            // Makes the map fetch the new image, or drop the loading one.
            overlay.clearTileCache();
            // Pairs with loadStarted above; after dispose the finish doesn't run, so the count
            // isn't balanced then.
            loadFinished();
        });
    }

    /** The tile image that the map shows: the loaded image of the time point on show. */
    private byte[] getShownImage(int x, int y, int z) {
        // The map passes x, y, z; a tile outside the current set gives no image.
        Tile tile = findTile(z, x, y);
        return tile == null ? null : tile.getImage(tile.shownTime);
    }

    private void loadStarted(String what) {
        // The post-increment means only the step from 0 to 1 load sends the start, with the first
        // load's label.
        if (loadCount++ == 0) {
            onLoadingStarted.dispatch(what);
        }
    }

    private void loadFinished() {
        // The step back to 0 sends the end, unless the controller is disposed.
        if (--loadCount == 0 && !disposed) {
            onLoadingFinished.dispatch(null);
        }
    }

    /** Runs blocking work on a worker thread, then the finish on the main thread unless disposed. */
    private void runInBackground(Work work, Finish finish) {
        // One-slot array that carries a caught IOException from the worker thread to the finish.
        IOException[] error = new IOException[1];
        WorkerTask task = new WorkerTask() {
            @Override
            public void doRun() {
                try {
                    work.run();
                } catch (IOException e) {
                    // Only IOException is caught here; other throwables are left to the task, read
                    // through getError.
                    error[0] = e;
                }
            }
        };
        task.onFinishSignal.add(event -> {
            if (!disposed) {
                // A caught IOException wins; otherwise the task's own error becomes an IOException
                // with its text. null means success; e.g. a RuntimeException from compress arrives
                // through getError.
                finish.run(error[0] != null || task.getError() == null ? error[0] : new IOException(task.getError().toString()));
            }
        });
        task.start();
    }

    private interface Work {
        void run() throws IOException;
    }

    private interface Finish {
        void run(IOException error);
    }
}
