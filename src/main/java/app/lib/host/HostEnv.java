package app.lib.host;

import java.io.File;

import app.lib.android.AndroidEnvironment;
import app.lib.host.platform.files.FileManager;

/** What the host sets up for the rest of the app: file provider, storage and environment. */
public final class HostEnv {
    public static String fileProviderAuthority;
    public static boolean scopedStorage;
    public static AndroidEnvironment environment;
    public static File storage;
    public static File optionsStorage;
    public static FileManager fileManager;

    private HostEnv() {
    }
}
