package common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The favorite images, as a set of asset paths kept in preferences under "favorite_images". Every
 * instance reads and writes the same preferences file, so listeners hear changes made anywhere.
 */
public class FavoritesStore {
    private static final String KEY = "favorite_images";

    private final SharedPreferences prefs;

    public FavoritesStore(Context context) {
        prefs = context.getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE);
    }

    public boolean isFavorite(String path) {
        // A missing key reads as an empty set.
        return prefs.getStringSet(KEY, Collections.emptySet()).contains(path);
    }

    /** A copy: the set that preferences return must not be changed. */
    public Set<String> getFavorites() {
        return new HashSet<>(prefs.getStringSet(KEY, Collections.emptySet()));
    }

    public void addFavorite(String path) {
        // Each change writes a new set built from a copy. Adding a path already present leaves the
        // stored set unchanged.
        Set<String> favorites = getFavorites();
        favorites.add(path);
        prefs.edit().putStringSet(KEY, favorites).apply();
    }

    public void removeFavorite(String path) {
        Set<String> favorites = getFavorites();
        favorites.remove(path);
        prefs.edit().putStringSet(KEY, favorites).apply();
    }

    public void clear() {
        // Stores an empty set rather than removing the key, so readers still find the key.
        prefs.edit().putStringSet(KEY, new HashSet<>()).apply();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Preferences hold listeners weakly, so the caller must keep a strong reference while
        // registered.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
