/*
 * Drives the full-screen viewer under Robolectric. Each test launches it with an "imageList"
 * intent, then works its toolbar actions, pager and network checks. Every helper action is
 * followed by a main-looper idle, because the activity posts its results there. Results that come
 * from background work are polled with waitFor. Preferences, favorites and network state are set
 * through the same stores and service shadows the activity reads.
 */
package com.pribenix.FashionIllustrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import common.FavoritesStore;
import common.ImageItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullscreenImageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds "illustrations/N.png" paths in the given order, so images("1", "2", "10") gives
     * titles "1", "2" and "10"; with no arguments the extra still holds a list, but an empty one.
     */
    private static Intent images(String... numbers) {
        ArrayList<ImageItem> list = new ArrayList<>();
        for (String n : numbers) {
            list.add(new ImageItem("illustrations/" + n + ".png"));
        }
        return new Intent(RuntimeEnvironment.getApplication(), FullscreenImage.class).putExtra("imageList", list);
    }

    private static FullscreenImage launch(Intent intent) {
        // setup() runs create, start, resume and visible; idling then delivers whatever those
        // callbacks posted.
        FullscreenImage activity = Robolectric.buildActivity(FullscreenImage.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Performs the action by id on the toolbar's menu as a tap would, idles, and returns the item
     * so the caller can check the icon the action left.
     */
    private static MenuItem tap(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
        return toolbar.getMenu().findItem(id);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks at most 500 times with a 10 ms sleep, so a condition still false after about five
        // seconds fails with "timed out"; each round idles to deliver posted results.
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            idle();
            Thread.sleep(10);
        }
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
    }

    private static int page(Activity activity) {
        return ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    @Test
    public void opensAtTheGivenPageWithTitleBannerAndFavoriteToggle() throws Exception {
        FullscreenImage activity = launch(images("1", "2", "10").putExtra("position", 1));
        assertEquals(1, page(activity));
        assertEquals("2", title(activity));
        ViewGroup ads = activity.findViewById(R.id.adContainer);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        Screens.show(activity, "fullscreen");

        // A separate store instance: the checks rely on isFavorite reading toggles the activity
        // made after this instance was built.
        FavoritesStore store = new FavoritesStore(app);
        MenuItem favorite = tap(activity, R.id.favoriteAction);
        assertTrue(store.isFavorite("illustrations/2.png"));
        assertEquals(R.drawable.favorite_filled, shadowOf(favorite.getIcon()).getCreatedFromResId());
        tap(activity, R.id.favoriteAction);
        assertFalse(store.isFavorite("illustrations/2.png"));
        assertEquals(R.drawable.favorite_outline, shadowOf(favorite.getIcon()).getCreatedFromResId());
    }

    @Test
    public void wallpaperAndShareNeedANetwork() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Shares go through FileProvider, whose cached roots could otherwise point at an earlier
        // test's folders.
        GalleryActivityTest.forgetFileProviderRoots();
        shadowOf(connectivity).setDefaultNetworkActive(false);
        FullscreenImage activity = launch(images("1", "2"));
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);

        tap(activity, R.id.wallpaperAction);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.networkUnavailable), ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.shareAction);
        // The share refusal may come after the tap returns, so the test waits until it is the
        // second toast shown.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.networkUnavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Online here means an active default network plus Wi-Fi capabilities on that network;
        // both are set before the actions are retried.
        shadowOf(connectivity).setDefaultNetworkActive(true);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

        tap(activity, R.id.wallpaperAction);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Home Screen", choices.getListView().getAdapter().getItem(0).toString());
        // Picking the home-screen entry must set a system wallpaper bitmap, which may land only
        // after background work, hence the wait.
        shadowOf(choices).clickOnItem(0);
        waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        tap(activity, R.id.shareAction);
        // A one-slot array lets the lambda keep the intent, because getNextStartedActivity removes
        // it from the queue.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // Whatever page is shown, the viewer shares through one cache file,
        // shared_images/shared_images.png, and that file must hold written bytes.
        assertEquals(Uri.parse("content://com.pribenix.FashionIllustrations.provider/shared_images/shared_images.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(new File(app.getCacheDir(), "shared_images/shared_images.png").length() > 0);
    }

    @Test
    public void slideshowWaitsTheCappedDelayAndStopsOnSecondPress() {
        // 12 s is stored, but after 8.9 s the pager is still on page 0 and by 9.0 s it is on page
        // 1, so the wait is the 9 s cap, not the stored 12 s.
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putInt("slideshow_duration", 12).commit();
        FullscreenImage activity = launch(images("1", "2", "10"));

        tap(activity, R.id.slideshowAction);
        assertEquals("1 (slideshow)", title(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8900));
        assertEquals(0, page(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, page(activity));

        // A second tap stops it: 30 more seconds bring no page change, and the title loses its "
        // (slideshow)" suffix.
        tap(activity, R.id.slideshowAction);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, page(activity));
        assertEquals("2", title(activity));

        // One image cannot start a slideshow, so a toast appears instead and the title stays
        // unchanged.
        FullscreenImage single = launch(images("1"));
        tap(single, R.id.slideshowAction);
        assertEquals(app.getString(R.string.slideshowNeedsMultiple), ShadowToast.getTextOfLatestToast());
        assertEquals("1", title(single));
    }

    @Test
    public void everyTenthPageChangeShowsTheInterstitial() {
        FullscreenImage activity = launch(images("1", "2").putExtra("position", 1));
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // From page 1, (change + 1) % 2 alternates 0, 1, 0, so each of the nine calls is a real
        // change. None of them logs an interstitial, so the page shown at launch is not counted.
        for (int change = 1; change <= 9; change++) {
            pager.setCurrentItem((change + 1) % 2, false);
        }
        idle();
        assertTrue(ShadowLog.getLogsForTag("AdsStandIn").stream().noneMatch(l -> l.msg.equals("Interstitial shown")));
        // The tenth change logs the interstitial at once, with no idle in between.
        pager.setCurrentItem(1, false);
        assertTrue(ShadowLog.getLogsForTag("AdsStandIn").stream().anyMatch(l -> l.msg.equals("Interstitial shown")));
    }

    @Test
    public void missingOrEmptyListFinishesAtOnce() {
        // With no extras, or with an empty list, the activity finishes during create.
        assertTrue(Robolectric.buildActivity(FullscreenImage.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(FullscreenImage.class, images()).create().get().isFinishing());
    }
}
