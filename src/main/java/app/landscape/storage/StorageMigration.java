package app.landscape.storage;

import android.content.Context;

import java.io.File;

import app.core.io.storage.StorageUtils;

/** Whether landscapes saved by an older version in the external folder wait to be moved in. */
public final class StorageMigration {
    public static final StorageMigration Companion = new StorageMigration();

    private StorageMigration() {
    }

    public boolean isRequired(Context context) {
        String[] files = getLegacyFolder(context).list();
        return files != null && files.length > 0;
    }

    /** The external folder of the older version's landscapes. */
    public static File getLegacyFolder(Context context) {
        File dir = StorageUtils.getExternalDir(context);
        return new File(dir != null ? dir : context.getFilesDir(), "landscape");
    }
}
