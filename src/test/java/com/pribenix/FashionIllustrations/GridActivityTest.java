/*
 * Checks the grid screen: which images it shows and in how many columns, how the settings screen
 * changes columns and slideshow delay, and how scroll position is stored per folder. grid builds
 * intents carrying only the extras asked for. settings_prefs is written directly before a launch,
 * so the grid reads the value on create. Layout and row reading reuse the gallery test's helpers.
 */
package com.pribenix.FashionIllustrations;

import static com.pribenix.FashionIllustrations.GalleryActivityTest.layOut;
import static com.pribenix.FashionIllustrations.GalleryActivityTest.numbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import common.ImageItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the grid and settings screens read columns and delay from.
     */
    private final SharedPreferences settings = app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);

    private static Intent grid(String folder, String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class);
        // Extras are added only when given, so grid(null) with no paths yields an intent with no
        // extras, like a launch from home.
        if (folder != null) {
            intent.putExtra("folderName", folder);
        }
        if (paths.length > 0) {
            ArrayList<ImageItem> items = new ArrayList<>();
            for (String path : paths) {
                items.add(new ImageItem(path));
            }
            intent.putExtra("imageList", items);
        }
        return intent;
    }

    @Test
    public void gridShowsAllImagesInSavedColumnsOrOnlyTheGivenList() throws Exception {
        GridActivity all = Robolectric.buildActivity(GridActivity.class).setup().get();
        assertTrue(Screens.show(all, "grid").contains("Illustrations"));
        RecyclerView cells = layOut(all, R.id.gridRecyclerView, 800);
        // Without a saved value the grid uses three columns.
        assertEquals(3, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());
        assertEquals(List.of("1", "2", "10", "11"), numbers(cells));
        assertTrue(((ViewGroup) all.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);

        settings.edit().putInt("grid_columns", 2).commit();
        GridActivity some = Robolectric.buildActivity(GridActivity.class,
                grid("set", "illustrations/11.png", "illustrations/20241213153045.png", "illustrations/2.png")).setup().get();
        cells = layOut(some, R.id.gridRecyclerView, 800);
        assertEquals(2, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());
        // Only the passed list is shown, sorted by number: 2, 11, then the 14-digit name. This is
        // neither the order passed nor string order.
        assertEquals(List.of("2", "11", "20241213153045"), numbers(cells));
    }

    @Test
    public void settingsFromTheMenuChangesColumnsAndSlideshowDelay() throws Exception {
        settings.edit().putInt("slideshow_duration", 15).commit();
        ActivityController<GridActivity> controller = Robolectric.buildActivity(GridActivity.class).setup();
        GridActivity grid = controller.get();
        // The menu item starts SettingsActivity, and the grid is then paused and stopped as if
        // covered.
        shadowOf(grid).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        controller.pause().stop();

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // The stored 15 s is shown as 9 s, the delay cap, and columns show the default 3.
        assertEquals(List.of("Settings", "Grid columns: 3", "Slideshow delay: 9 s"), Screens.show(screen, "settings"));
        SeekBar columns = screen.findViewById(R.id.grid_columns_seek_bar);
        // Seek bar progress is offset by one: progress 4 stores 5 columns, and delay progress 0
        // stores 1 s.
        columns.setProgress(4);
        assertEquals(5, settings.getInt("grid_columns", -1));
        SeekBar delay = screen.findViewById(R.id.slideshow_duration_seek_bar);
        delay.setProgress(0);
        assertEquals(1, settings.getInt("slideshow_duration", -1));
        // Progress 20 stores 9, so the cap also applies when writing.
        delay.setProgress(20);
        assertEquals(9, settings.getInt("slideshow_duration", -1));
        assertEquals(List.of("Settings", "Grid columns: 5", "Slideshow delay: 9 s"), Screens.show(screen, "settings_changed"));
        // The home arrow finishes the settings screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());

        // Coming back through restart, start and resume must re-read the columns: span 5, with all
        // 4 images fitting in one row of cells.
        controller.restart().start().resume();
        RecyclerView cells = layOut(grid, R.id.gridRecyclerView, 800);
        assertEquals(5, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());
        assertEquals(4, cells.getChildCount());
    }

    @Test
    public void scrollPositionIsKeptPerFolderName() {
        // One column makes each cell a row, so a scroll position equals an image index.
        settings.edit().putInt("grid_columns", 1).commit();
        SharedPreferences scroll = app.getSharedPreferences("scroll_prefs", Context.MODE_PRIVATE);
        // Folder "set" with no image list shows all images, and its scroll keys are prefixed
        // "set_".
        ActivityController<GridActivity> first = Robolectric.buildActivity(GridActivity.class, grid("set")).setup();
        RecyclerView cells = layOut(first.get(), R.id.gridRecyclerView, 500);
        ((GridLayoutManager) cells.getLayoutManager()).scrollToPositionWithOffset(1, -20);
        layOut(first.get(), R.id.gridRecyclerView, 500);
        first.pause().stop().destroy();
        // Saved under the folder's keys by the time pause, stop and destroy have run.
        assertEquals(1, scroll.getInt("set_scroll_position", -1));
        assertEquals(-20, scroll.getInt("set_scroll_offset", -1));

        // Without a folder name the grid starts at the top and saves under "default_folder_" keys,
        // leaving the "set" values untouched.
        ActivityController<GridActivity> other = Robolectric.buildActivity(GridActivity.class).setup();
        cells = layOut(other.get(), R.id.gridRecyclerView, 500);
        assertEquals(0, ((GridLayoutManager) cells.getLayoutManager()).findFirstVisibleItemPosition());
        other.pause().stop().destroy();
        assertEquals(0, scroll.getInt("default_folder_scroll_position", -1));

        // Reopening "set" restores image 1 with its top 20 px above the list.
        GridActivity again = Robolectric.buildActivity(GridActivity.class, grid("set")).setup().get();
        cells = layOut(again, R.id.gridRecyclerView, 500);
        GridLayoutManager lm = (GridLayoutManager) cells.getLayoutManager();
        assertEquals(1, lm.findFirstVisibleItemPosition());
        assertEquals(-20, lm.findViewByPosition(1).getTop());
    }
}
