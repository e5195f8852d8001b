package app.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/** The storage folder the user picked for the landscapes (a document tree), kept in the preferences. */
public final class UserStorage {
    private final Context context;
    private final SharedPreferences preferences;

    public UserStorage(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("user_storage", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return getRootUri() != null;
    }

    public Uri getRootUri() {
        String uri = preferences.getString("root", null);
        return uri == null ? null : Uri.parse(uri);
    }

    public void setRootUri(Uri uri) {
        preferences.edit().putString("root", uri.toString()).apply();
    }

    public void reset() {
        preferences.edit().clear().apply();
    }

    /** The app's folder in the storage, or null while it has none. */
    public Uri getFolder(Folder folder) {
        DocumentFile root = isEnabled() ? DocumentFile.fromTreeUri(context, getRootUri()) : null;
        DocumentFile file = root == null ? null : root.findFile(folder.name);
        return file == null ? null : file.getUri();
    }

    /** The app's folders in the storage. */
    public enum Folder {
        YOWINDOW("YoWindow");

        final String name;

        Folder(String name) {
            this.name = name;
        }
    }
}
