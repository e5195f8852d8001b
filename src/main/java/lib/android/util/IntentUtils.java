package lib.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Intents and addresses of the device's files. */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static Intent getOpenFileIntent() {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** The document address of the shared storage's root. */
    public static Uri getStorageRootUri(Context context) {
        return Uri.parse("content://com.android.externalstorage.documents/root/primary");
    }
}
