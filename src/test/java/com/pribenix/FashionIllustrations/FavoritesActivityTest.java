/*
 * Drives FavoritesActivity through Robolectric against the real FavoritesStore, saving favorites
 * before launch or while it runs, then checks the shown rows, dialogs and store contents. Helpers
 * idle the main looper after each action so posted work finishes before anything is read. rows
 * lays the list out at a fixed size so its rows exist.
 */
package com.pribenix.FashionIllustrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import common.FavoritesStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesActivityTest {
    private final FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());

    /**
     * Favorites are stored before setup so the activity finds them when it first loads.
     */
    private FavoritesActivity launch(String... numbers) {
        for (String n : numbers) {
            store.addFavorite("illustrations/" + n + ".png");
        }
        return Robolectric.buildActivity(FavoritesActivity.class).setup().get();
    }

    private static List<String> rows(Activity activity) {
        // The looper is idled first so pending list updates are applied, then the list is measured
        // and laid out at 480 by 1000 so rows get views.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
        // Labels are placed by adapter position, so a row without a view stays null and a view
        // being removed, at position -1, is ignored.
        String[] labels = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (position >= 0) {
                labels[position] = ((TextView) list.getChildAt(i).findViewById(R.id.imageNumber)).getText().toString();
            }
        }
        return Arrays.asList(labels);
    }

    private static boolean thumbnailsLoaded(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.imageThumbnail)).getDrawable() == null) {
                return false;
            }
        }
        // True only when every shown thumbnail has a drawable and exactly four rows are shown, the
        // count in the first test.
        return list.getChildCount() == 4;
    }

    private static View heart(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // This needs a row laid out at that position, which rows provides.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.favoriteIcon);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapMenu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFavoritesSortedByNumberInTheSetColumnsAndBackReturnsOk() throws Exception {
        // Two columns are committed before launch so the activity reads them at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
                .edit().putInt("grid_columns", 2).commit();
        // The favorites are stored out of order, and the expected 1, 2, 10, 11 is numeric order,
        // whereas string order would put 10 and 11 before 2.
        FavoritesActivity activity = launch("11", "2", "10", "1");
        rows(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Thumbnails may not be set on the first pass, so the looper is idled with 10 ms sleeps,
        // up to 300 tries, until all four appear.
        for (int tries = 0; tries < 300 && !thumbnailsLoaded(list); tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(thumbnailsLoaded(list));

        List<String> texts = Screens.show(activity, "favorites");
        assertEquals(List.of("Favorites", "1", "2", "10", "11"), texts);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heartRemovesOnlyWhenConfirmed() {
        // A fourteen-digit number still sorts after 10.
        FavoritesActivity activity = launch("20241213153045", "1", "2", "10");
        assertEquals(List.of("1", "2", "10", "20241213153045"), rows(activity));

        // Position 1 holds 2, and declining keeps it in both list and store while the heart stays
        // enabled.
        heart(activity, 1).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("1", "2", "10", "20241213153045"), rows(activity));
        assertTrue(store.isFavorite("illustrations/2.png"));
        assertTrue(heart(activity, 1).isEnabled());

        // Cancelling the dialog without a button also leaves the heart enabled.
        heart(activity, 1).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heart(activity, 1).isEnabled());

        // The positive answer removes 2 from both list and store.
        heart(activity, 1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("1", "10", "20241213153045"), rows(activity));
        assertEquals(Set.of("illustrations/1.png", "illustrations/10.png", "illustrations/20241213153045.png"),
                store.getFavorites());
    }

    @Test
    public void followsChangesMadeElsewhereAndClearAsksFirst() {
        FavoritesActivity activity = launch();
        View empty = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With nothing stored, clear shows no dialog.
        tapMenu(activity, R.id.action_clear_favorites);
        assertNull(ShadowDialog.getLatestDialog());

        // Changes saved through the test's store while the activity runs reach its list.
        store.addFavorite("illustrations/10.png");
        store.addFavorite("illustrations/2.png");
        assertEquals(List.of("2", "10"), rows(activity));
        assertEquals(View.GONE, empty.getVisibility());

        // Clear only asks at first: rows stay until the positive answer empties store and list and
        // shows the empty view.
        tapMenu(activity, R.id.action_clear_favorites);
        assertEquals(List.of("2", "10"), rows(activity));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(store.getFavorites().isEmpty());
        assertEquals(List.of(), rows(activity));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
