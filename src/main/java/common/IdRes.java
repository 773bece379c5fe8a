package common;

import com.pribenix.FashionIllustrations.R;

/** The app's id resources under the names the code uses. */
public final class IdRes {
    public static final int action_clear_favorites = R.id.action_clear_favorites;
    public static final int action_font_size = R.id.action_font_size;
    public static final int action_settings = R.id.action_settings;
    public static final int adContainer = R.id.adContainer;
    public static final int ad_container = R.id.ad_container;
    public static final int bookmark_root = R.id.bookmark_root;
    public static final int closeButton = R.id.closeButton;
    public static final int details_root = R.id.details_root;
    public static final int empty_view = R.id.empty_view;
    public static final int favoriteAction = R.id.favoriteAction;
    public static final int favoriteIcon = R.id.favoriteIcon;
    public static final int font_size_label = R.id.font_size_label;
    public static final int font_size_seek_bar = R.id.font_size_seek_bar;
    public static final int imageNumber = R.id.imageNumber;
    public static final int imageThumbnail = R.id.imageThumbnail;
    public static final int main = R.id.main;
    public static final int previewImage = R.id.previewImage;
    public static final int previewTime = R.id.previewTime;
    public static final int recycler_view = R.id.recycler_view;
    public static final int rootLayout = R.id.rootLayout;
    public static final int search_view = R.id.search_view;
    public static final int settingsAction = R.id.settingsAction;
    public static final int shareAction = R.id.shareAction;
    public static final int shareIcon = R.id.shareIcon;
    public static final int slideshowAction = R.id.slideshowAction;
    public static final int titleText = R.id.titleText;
    public static final int toggleImage = R.id.toggleImage;
    public static final int toolbar = R.id.toolbar;
    public static final int viewPager = R.id.viewPager;
    public static final int wallpaperAction = R.id.wallpaperAction;
    public static final int web_view = R.id.web_view;

    private IdRes() {
    }
}
