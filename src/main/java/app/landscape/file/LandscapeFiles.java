package app.landscape.file;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

/** Tells landscape files (.yla) and photos apart by their name. */
public final class LandscapeFiles {
    private LandscapeFiles() {
    }

    /** Null for a file that is neither. */
    public static LandscapeFileInfo getFileInfo(Context context, Uri uri) {
        String name = String.valueOf(uri.getLastPathSegment()).toLowerCase(Locale.US);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("yla")) {
            return new LandscapeFileInfo(true);
        }
        return ext.matches("jpe?g|png|webp") ? new LandscapeFileInfo(false) : null;
    }

    /** What a file is. */
    public static final class LandscapeFileInfo {
        public final boolean isLandscapeFile;

        LandscapeFileInfo(boolean isLandscapeFile) {
            this.isLandscapeFile = isLandscapeFile;
        }
    }
}
