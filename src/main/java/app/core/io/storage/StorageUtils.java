package app.core.io.storage;

import android.content.Context;

import java.io.File;

/** Where the app keeps its files. */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** The app's folder on external storage, or null when there is none. */
    public static File getExternalDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /** The storage folder the user picked for the landscapes, or null. */
    public static android.net.Uri getStorageUri(Context context) {
        return yo.host.model.HostModel.getUserStorage().getRootUri();
    }
}
