/*
 * Exercises the gallery list: its numbered rows, its favorite and share buttons, opening the
 * viewer, the interstitial counter and scroll restore. Its package-level helpers are also used by
 * the grid and full-screen tests. layOut gives the window a fixed size so RecyclerView binds rows,
 * row and numbers read those bound rows, and forgetFileProviderRoots runs before any share. State
 * that must outlive one activity, such as the open count and the scroll position, is checked in
 * SharedPreferences and then read back by a fresh activity.
 */
package com.pribenix.FashionIllustrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.FavoritesStore;
import common.ImageItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs posted work and lays the screen out at 480 x height px. */
    static RecyclerView layOut(Activity activity, int id, int height) {
        // Two rounds, because the first layout can post further work; the second idle runs it and
        // the second layout binds the rows it changed.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, height);
        }
        return activity.findViewById(id);
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, and every Robolectric test has
     * its own data folder: a share must not meet the roots of an earlier test.
     */
    static void forgetFileProviderRoots() throws Exception {
        // The field is static, so get(null) reads it without an instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws NullPointerException unless layOut has made the position visible.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        // Reads every adapter item, so all items must be bound at once; callers lay out tall
        // enough for that, for example 2000 px for the four gallery rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            numbers.add(((TextView) row(list, i).findViewById(R.id.imageNumber)).getText().toString());
        }
        return numbers;
    }

    @Test
    public void listShowsNumberedRowsTogglesFavoriteOpensViewerAndShowsBanner() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        List<String> texts = Screens.show(gallery, "gallery");
        assertTrue(texts.toString(), texts.contains("Illustrations"));
        RecyclerView list = layOut(gallery, R.id.imagesRecyclerView, 2000);
        // Numeric order, not string order: "10" and "11" come after "2".
        assertEquals(List.of("1", "2", "10", "11"), numbers(list));
        ViewGroup ads = gallery.findViewById(R.id.ad_container);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        FavoritesStore favorites = new FavoritesStore(app);
        row(list, 2).findViewById(R.id.favoriteIcon).performClick();
        assertTrue(favorites.isFavorite("illustrations/10.png"));
        // Laid out again before the second click, since the first click may have rebound row 2
        // (illustrations/10.png).
        list = layOut(gallery, R.id.imagesRecyclerView, 2000);
        row(list, 2).findViewById(R.id.favoriteIcon).performClick();
        assertFalse(favorites.isFavorite("illustrations/10.png"));

        row(layOut(gallery, R.id.imagesRecyclerView, 2000), 3).findViewById(R.id.imageThumbnail).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullscreenImage.class.getName(), opened.getComponent().getClassName());
        // The thumbnail of row 3 opens the viewer at position 3 with the full list in gallery
        // order.
        assertEquals(3, opened.getIntExtra("position", -1));
        List<String> paths = new ArrayList<>();
        for (Object item : (List<?>) opened.getSerializableExtra("imageList")) {
            paths.add(((ImageItem) item).getPath());
        }
        assertEquals(List.of("illustrations/1.png", "illustrations/2.png", "illustrations/10.png",
                "illustrations/11.png"), paths);
    }

    /**
     * Each open lays the list out again at 800 px before clicking row 0. The started intent only
     * waits in the queue, so the same gallery takes every click.
     */
    private static void openFirstImage(GalleryActivity gallery, int times) {
        for (int i = 0; i < times; i++) {
            row(layOut(gallery, R.id.imagesRecyclerView, 800), 0).findViewById(R.id.imageThumbnail).performClick();
        }
    }

    /**
     * Counts the interstitial log lines written so far in the test.
     */
    private static long interstitialsShown() {
        return ShadowLog.getLogsForTag("AdsStandIn").stream()
                .filter(log -> log.msg.equals("Interstitial shown")).count();
    }

    @Test
    public void everyNinthOpenAcrossLaunchesShowsTheInterstitial() {
        // The open count lives in OpenImageCountPrefs, so it outlasts the first gallery. Eight
        // opens store 8 and show nothing; the ninth, in a new gallery, shows the interstitial and
        // resets the count to 0; the tenth stores 1 and shows none.
        SharedPreferences counts = app.getSharedPreferences("OpenImageCountPrefs", Context.MODE_PRIVATE);
        ActivityController<GalleryActivity> first = Robolectric.buildActivity(GalleryActivity.class).setup();
        openFirstImage(first.get(), 8);
        assertEquals(8, counts.getInt("OpenImageCount", -1));
        assertEquals(0, interstitialsShown());
        first.pause().stop().destroy();

        GalleryActivity second = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        openFirstImage(second, 1);
        assertEquals(1, interstitialsShown());
        assertEquals(0, counts.getInt("OpenImageCount", -1));
        openFirstImage(second, 1);
        assertEquals(1, counts.getInt("OpenImageCount", -1));
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void scrollPositionIsSavedOnPauseAndRestoredOnResume() {
        ActivityController<GalleryActivity> first = Robolectric.buildActivity(GalleryActivity.class).setup();
        RecyclerView list = layOut(first.get(), R.id.imagesRecyclerView, 800);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(1, -30);
        // Applies the scroll set just above: an offset of -30 puts row 1's top 30 px above the
        // list's top.
        layOut(first.get(), R.id.imagesRecyclerView, 800);
        // Position and offset must already be saved after pause alone, before stop.
        first.pause();
        SharedPreferences scroll = app.getSharedPreferences("scroll_prefs", Context.MODE_PRIVATE);
        assertEquals(1, scroll.getInt("scroll_position", -1));
        assertEquals(-30, scroll.getInt("scroll_offset", -1));
        first.stop().destroy();

        // A fresh gallery reads scroll_prefs back and must place row 1 at the same -30 px.
        GalleryActivity second = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        list = layOut(second, R.id.imagesRecyclerView, 800);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(1, lm.findFirstVisibleItemPosition());
        assertEquals(-30, lm.findViewByPosition(1).getTop());
    }

    @Test
    public void shareNeedsAConnectionAndSendsTheImageThroughTheFileProvider() throws Exception {
        // Roots cached by an earlier test would resolve to the wrong data folder.
        forgetFileProviderRoots();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline here means a null active NetworkInfo, unlike the full-screen test; the saved
        // info restores the connection afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View share = row(layOut(gallery, R.id.imagesRecyclerView, 800), 1).findViewById(R.id.shareIcon);
        share.performClick();
        // Polls up to 500 times, 10 ms apart, for the refusal toast, which can arrive after the
        // click returns.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).peekNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        share.performClick();
        // Polls with peek so the chooser stays queued for the getNextStartedActivity that follows.
        for (int i = 0; i < 500 && shadowOf(gallery).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must carry the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.pribenix.FashionIllustrations"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.pribenix.FashionIllustrations.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/2.png"));
        // Unlike the viewer, the gallery writes its copy as shared_images/2.png, named after row
        // 1's image.
        File file = new File(new File(app.getCacheDir(), "shared_images"), "2.png");
        assertTrue(file.length() > 0);
    }
}
