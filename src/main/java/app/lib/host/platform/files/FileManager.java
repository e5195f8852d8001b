package app.lib.host.platform.files;

/** The app's file access, set up by the host. */
public class FileManager {
}
