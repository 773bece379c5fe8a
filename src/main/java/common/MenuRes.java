package common;

import com.pribenix.FashionIllustrations.R;

/** The app's menu resources under the names the code uses. */
public final class MenuRes {
    public static final int fullscreen_menu = R.menu.fullscreen_menu;
    public static final int menu_favorites = R.menu.menu_favorites;
    public static final int menu_guide_details = R.menu.menu_guide_details;

    private MenuRes() {
    }
}
