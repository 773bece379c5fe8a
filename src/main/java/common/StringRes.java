package common;

import com.pribenix.FashionIllustrations.R;

/** The app's string resources under the names the code uses. */
public final class StringRes {
    public static final int bookmarks = R.string.bookmarks;
    public static final int cancel = R.string.cancel;
    public static final int clear_favorites_confirm = R.string.clear_favorites_confirm;
    public static final int clear_favorites_message = R.string.clear_favorites_message;
    public static final int clear_favorites_title = R.string.clear_favorites_title;
    public static final int confirmRemove = R.string.confirmRemove;
    public static final int favorites_title = R.string.favorites_title;
    public static final int font_size_format = R.string.font_size_format;
    public static final int fullscreenTitle = R.string.fullscreenTitle;
    public static final int imageLoadFailed = R.string.imageLoadFailed;
    public static final int networkUnavailable = R.string.networkUnavailable;
    public static final int noInternetConnection = R.string.noInternetConnection;
    public static final int ok = R.string.ok;
    public static final int removeFavoriteMessage = R.string.removeFavoriteMessage;
    public static final int removeFavoriteTitle = R.string.removeFavoriteTitle;
    public static final int shareChooserTitle = R.string.shareChooserTitle;
    public static final int shareError = R.string.shareError;
    public static final int shareFailed = R.string.shareFailed;
    public static final int slideshowNeedsMultiple = R.string.slideshowNeedsMultiple;
    public static final int slideshowStarted = R.string.slideshowStarted;
    public static final int slideshowStopped = R.string.slideshowStopped;
    public static final int slideshowSuffix = R.string.slideshowSuffix;
    public static final int startSlideshow = R.string.startSlideshow;
    public static final int stopSlideshow = R.string.stopSlideshow;
    public static final int wallpaperError = R.string.wallpaperError;
    public static final int wallpaperLoadError = R.string.wallpaperLoadError;
    public static final int wallpaperSetSuccess = R.string.wallpaperSetSuccess;

    private StringRes() {
    }
}
