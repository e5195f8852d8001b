package yo.host.ui.landscape.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.landscape.category.LandscapeItem;
import app.landscape.file.LandscapeFiles;
import lib.core.LibContext;
import okhttp3.Request;
import okhttp3.Response;
import rs.lib.mp.event.Signal;
import rs.lib.mp.geom.Size;
import rs.lib.mp.net.Network;

/**
 * Loads landscape thumbnails on a worker thread, from the app's assets, files (of a landscape file,
 * the photo in it) or the server, and keeps the decoded ones. Each loaded thumbnail is announced
 * with its item's position; progress is announced when no load is left.
 */
public class ThumbnailLoader {
    private static final Map<String, Bitmap> cache = new HashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "ThumbnailLoader");
        thread.setDaemon(true);
        return thread;
    });
    public final Signal<Object> progressEvents = new Signal<>();
    public final Signal<ThumbnailReadyEvent> thumbnailEvents = new Signal<>();
    protected Size size;
    private boolean enabled = true;
    private int pending;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        enabled = false;
        progressEvents.removeAll();
        thumbnailEvents.removeAll();
    }

    public static synchronized Bitmap getCached(String url) {
        return cache.get(url);
    }

    public static synchronized void evict(String url) {
        cache.remove(url);
    }

    /** Loads and decodes the image at the address; null when it can't be had. */
    public static Bitmap load(String url) {
        try (InputStream in = open(url)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static InputStream open(String url) throws IOException {
        if (url.startsWith("file:///android_asset/")) {
            return LibContext.getInstance().getContext().getAssets().open(url.substring(22));
        }
        if (url.startsWith("http")) {
            Response response = Network.client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            return response.body().byteStream();
        }
        android.net.Uri uri = android.net.Uri.parse(url);
        InputStream in = LibContext.getInstance().getContext().getContentResolver().openInputStream(uri);
        LandscapeFiles.LandscapeFileInfo file = LandscapeFiles.getFileInfo(LibContext.getInstance().getContext(), uri);
        if (file == null || !file.isLandscapeFile) {
            return in;
        }
        // A landscape file is a zip: its thumbnail is the photo in it.
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.getName().startsWith("photo")) {
                return zip;
            }
        }
        zip.close();
        throw new IOException("No photo in " + url);
    }

    /** Loads the image on a worker thread and hands it (or null) to the callback on the main thread. */
    public static void loadAsync(String url, Consumer<Bitmap> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap bitmap = load(url);
            main.post(() -> callback.accept(bitmap));
        });
    }

    /** Loads the item's thumbnail unless it is kept already; with nothing left to load, progress is announced. */
    protected void request(int position, LandscapeItem item) {
        String url = item.thumbnailUrl;
        if (url == null || getCached(url) != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (enabled && pending == 0) {
                    progressEvents.dispatch(null);
                }
            });
            return;
        }
        pending++;
        loadAsync(url, bitmap -> {
            pending--;
            item.failed = bitmap == null;
            if (bitmap != null) {
                synchronized (ThumbnailLoader.class) {
                    cache.put(url, size == null ? bitmap : Bitmap.createScaledBitmap(bitmap, (int) size.getWidth(), (int) size.getHeight(), true));
                }
            }
            if (!enabled) {
                return;
            }
            if (bitmap != null) {
                thumbnailEvents.dispatch(new ThumbnailReadyEvent(position, item));
            }
            if (pending == 0) {
                progressEvents.dispatch(null);
            }
        });
    }

    /** A thumbnail that arrived, with its item's position in its row. */
    public static final class ThumbnailReadyEvent {
        public final int position;
        public final LandscapeItem item;

        public ThumbnailReadyEvent(int position, LandscapeItem item) {
            this.position = position;
            this.item = item;
        }
    }
}
