package app.common.io;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/** Files of the app. */
public final class FileUtil {
    private FileUtil() {
    }

    /** A new empty file in the app's pictures folder; null when it can't be made. */
    public static File createFile(Context context, String name, String extension) {
        File dir = new File(context.getFilesDir(), "pictures");
        File file = new File(dir, name + extension);
        try {
            return dir.isDirectory() || dir.mkdirs() ? (file.createNewFile() || file.isFile() ? file : null) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
