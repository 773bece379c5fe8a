/*
 * Robolectric test of FavoritesStore covering add, remove and clear. It checks that getFavorites
 * hands out a copy, that a second store on the same application sees the same data, and that a
 * registered listener hears each change until it is unregistered.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoritesStoreTest {

    @Test
    public void addRemoveClearHandOutCopiesAndTellListeners() {
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> heard.add(key);
        store.registerListener(listener);

        store.addFavorite("a/1.png");
        store.addFavorite("a/2.png");
        Set<String> handedOut = store.getFavorites();
        // Changing the handed-out set must not reach the store, as the next checks show.
        handedOut.add("a/3.png");
        store.removeFavorite("a/1.png");

        assertEquals(Set.of("a/2.png"), store.getFavorites());
        assertFalse(store.isFavorite("a/3.png"));
        assertEquals(Set.of("a/1.png", "a/2.png", "a/3.png"), handedOut);
        // Another instance (another screen) sees the same favorites.
        assertTrue(new FavoritesStore(RuntimeEnvironment.getApplication()).isFavorite("a/2.png"));

        store.clear();
        assertTrue(store.getFavorites().isEmpty());
        // There are four notifications, from two adds, one remove and one clear, and each is
        // reported under the same key.
        assertEquals(List.of("favorite_images", "favorite_images", "favorite_images", "favorite_images"), heard);

        store.unregisterListener(listener);
        store.addFavorite("a/4.png");
        // After unregistering, the fourth add goes unheard and the count stays at four.
        assertEquals(4, heard.size());
    }
}
