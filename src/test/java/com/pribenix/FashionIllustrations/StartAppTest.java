/*
 * Each started intent is taken from the shadow's queue and checked. Splash's intent is fed to the
 * home activity, so home runs with exactly the intent splash built.
 */
package com.pribenix.FashionIllustrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pribenix.FashionIllustrations.guide.BookmarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Starts the app as a device would: the launcher's SplashActivity, then the home screen it starts.
 * Run alone, it is the app's start command (see README): it prints what the home screen shows
 * and writes target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashOpensHomeAndEachButtonOpensItsPart() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash must already be finishing once set up, having started home.
        assertTrue(splash.isFinishing());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivityPRIBENIX.class.getName(), started.getComponent().getClassName());

        HomeActivityPRIBENIX home = Robolectric.buildActivity(HomeActivityPRIBENIX.class, started).setup().get();
        List<String> texts = Screens.show(home, "home");
        // An exact list in view order, so any other visible text on home fails this check.
        assertEquals(List.of("Illustrations", "Gallery", "Grid", "Favorites", "Bookmarks"), texts);

        int[] buttons = {R.id.button_gallery, R.id.button_grid, R.id.button_favorites, R.id.button_bookmarks};
        Class<?>[] screens = {GalleryActivity.class, GridActivity.class, FavoritesActivity.class, BookmarkActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes each intent, so every round sees only its own
            // button's start; null extras means nothing is passed to the screen.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertNull(opened.getExtras());
        }
    }
}
