package android.app.wallpaper;

/**
 * Empty on purpose. Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which the
 * SDK 35 android-all lacks, so any WallpaperManager use would throw NoClassDefFoundError.
 */
public class WallpaperDescription {
}
