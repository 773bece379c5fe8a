package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which the SDK 35 framework
 * jar lacks; without it WallpaperManager cannot load in tests. Never used otherwise.
 */
public final class WallpaperDescription {
}
