package common;

import com.pribenix.FashionIllustrations.R;

/** The app's drawable resources under the names the code uses. */
public final class DrawableRes {
    public static final int favoriteFilled = R.drawable.favorite_filled;
    public static final int favoriteOutline = R.drawable.favorite_outline;
    public static final int heartFilled = R.drawable.heart_filled;
    public static final int heartOutline = R.drawable.heart_outline;
    public static final int pauseIcon = R.drawable.pause_icon;
    public static final int playIcon = R.drawable.play_icon;

    private DrawableRes() {
    }
}
