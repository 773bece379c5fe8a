package common;

import com.pribenix.FashionIllustrations.R;

/** The app's layout resources under the names the code uses. */
public final class LayoutRes {
    public static final int activity_bookmark = R.layout.activity_bookmark;
    public static final int activity_favorites = R.layout.activity_favorites;
    public static final int activity_fullscreen_image = R.layout.activity_fullscreen_image;
    public static final int activity_guide_details = R.layout.activity_guide_details;
    public static final int activity_splash = R.layout.activity_splash;
    public static final int dialog_font_size = R.layout.dialog_font_size;
    public static final int dialog_wallpaper_preview = R.layout.dialog_wallpaper_preview;
    public static final int itemFavoriteToggle = R.layout.item_favorite_toggle;
    public static final int itemGalleryImage = R.layout.item_gallery_image;
    public static final int itemImageGrid = R.layout.item_image_grid;

    private LayoutRes() {
    }
}
