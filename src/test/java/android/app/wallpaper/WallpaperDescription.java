/*
 * Stand-in for the Android 16 class that Robolectric 4.18.1's wallpaper shadow names: Android 15
 * (the SDK the tests run on) lacks it, so the wallpaper manager could not load without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
