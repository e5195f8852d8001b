package app.lib.landscape.nativelib;

/** Loads the infos of the landscapes built into the app; the landscape registry fills {@link #load}. */
public class NativeLandscapeLoader {
    public static final NativeLandscapeLoader instance = new NativeLandscapeLoader();

    public void load() {
    }
}
