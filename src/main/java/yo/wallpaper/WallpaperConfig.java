package yo.wallpaper;

/** Turns the live wallpaper on. */
public final class WallpaperConfig {
    public static boolean enabled;

    private WallpaperConfig() {
    }
}
