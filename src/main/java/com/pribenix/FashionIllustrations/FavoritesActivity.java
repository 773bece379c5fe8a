/*
 * Shows the saved favorite images in a grid, ordered by the number in each file name, with the
 * column count read from the settings preferences. onCreate reads paths from FavoritesStore, wraps
 * each in an ImageItem, sorts them, and passes the list to FavoritesAdapter. A preference listener
 * rebuilds that same list in place when the "favorite_images" key changes, then notifies the
 * adapter and refreshes the empty view. The menu opens settings or, after confirmation, clears
 * every favorite. Back and the up button both finish with RESULT_OK, and onDestroy detaches the
 * listeners set up during creation.
 */
package com.pribenix.FashionIllustrations;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import common.FavoritesStore;
import common.ImageItem;

import app.gallery.adapter.FavoritesAdapter;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class FavoritesActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Raw list of ImageItem objects, handed to the adapter in onCreate. The listener and the clear
     * action empty and refill this instance rather than reassigning the field, then notify the
     * adapter.
     */
    private List favorites;
    private FavoritesAdapter adapter;

    private FavoritesStore favoritesStore;
    /**
     * Kept in a field so that onDestroy can unregister the exact instance that onCreate
     * registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Keeps every digit in the file name. "img_12.jpg" gives 12, "a1b2.png" gives 12, and a name
     * with no digits gives 0. A BigInteger holds a name with any number of digits.
     */
    private BigInteger parseImageId(String src) {
        // When there is no slash, lastIndexOf gives -1, so the +1 starts at 0 and the whole string
        // is used. For example, "dir/img_7.png" becomes "img_7.png".
        String fileName = src.substring(src.lastIndexOf("/") + 1);
        String digits = fileName.replaceAll("\\D+", "");

        if (digits.isEmpty()) {
            return BigInteger.ZERO;
        }

        // Leading zeros vanish here, so "img_007.jpg" and "img_7.jpg" both give 7 and compare as
        // equal.
        return new BigInteger(digits);
    }

    // Sorts favorites in ascending order of the number in the image file name

    private void sortByImageId() {
        // List.sort only exists from API 24, so on older devices the list keeps the order the
        // store returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Comparator comparator = new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem a, ImageItem b) {

                    String aSrc = a.getPath();
                    String bSrc = b.getPath();

                    BigInteger aId = parseImageId(aSrc);
                    BigInteger bId = parseImageId(bSrc);

                    // Both ids are parsed again on every comparison. Equal ids return 0, and
                    // List.sort is stable, so ties keep their load order.
                    return aId.compareTo(bId);
                }
            };

            favorites.sort(comparator);
        }
    }

    /**
     * Call this after every change to favorites, because the empty view does not follow the
     * adapter by itself.
     */
    public void updateEmptyView() {
        if (favorites.isEmpty()) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_favorites);

        // With edge-to-edge drawing on, the top system-bar and cutout inset becomes the toolbar's
        // top padding, and the bottom inset becomes the list's bottom padding. Side padding is
        // left as it was. The insets are returned without being consumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(
                R.id.main
            ),
            (v, insets) -> {
                androidx.core.graphics.Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                    WindowInsetsCompat.Type.displayCutout()
                );
                View appBar = findViewById(
                    R.id.toolbar
                );
                appBar.setPadding(
                    appBar.getPaddingLeft(),
                    bars.top,
                    appBar.getPaddingRight(),
                    appBar.getPaddingBottom()
                );
                View list = findViewById(
                    R.id.recycler_view
                );
                list.setPadding(
                    list.getPaddingLeft(),
                    list.getPaddingTop(),
                    list.getPaddingRight(),
                    bars.bottom
                );
                return insets;
            }
        );

        Toolbar toolbar = findViewById(
            R.id.toolbar
        );
        setTitle(R.string.favorites_title);
        setSupportActionBar(
            toolbar
        );

        if (
            getSupportActionBar() != null
        ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(
                true
            );
            getSupportActionBar().setDisplayShowHomeEnabled(
                true
            );
        }

        // RESULT_OK is set before finishing, so a caller that started this screen for a result
        // sees OK. The up button also goes through this dispatcher, so it gives the same result.
        getOnBackPressedDispatcher().addCallback(
            this,
            new OnBackPressedCallback(
                true
            ) {
                @Override
                public void handleOnBackPressed() {
                    setResult(
                        RESULT_OK
                    );
                    finish();
                }
            }
        );

        RecyclerView recyclerView = findViewById(
            R.id.recycler_view
        );

        SharedPreferences settings = getSharedPreferences(
            "settings_prefs",
            MODE_PRIVATE
        );

        // Falls back to 3 columns when the setting has never been saved.
        int columns = settings.getInt(
            "grid_columns",
            3
        );

        recyclerView.setLayoutManager(
            new GridLayoutManager(
                this,
                columns
            )
        );

        favoritesStore = new FavoritesStore(
            this
        );

        favorites = new ArrayList();

        for (
            String src :
                favoritesStore.getFavorites()
        ) {
            favorites.add(
                new ImageItem(src)
            );
        }

        // Sorting before the adapter is created means the first layout is already in order.
        sortByImageId();

        adapter = new FavoritesAdapter(
            this,
            favorites
        );

        recyclerView.setAdapter(
            adapter
        );

        updateEmptyView();

        // Fires for any key in the store's preferences, but only "favorite_images" triggers a
        // rebuild. The whole list is re-read and re-sorted rather than diffed, which is why
        // notifyDataSetChanged is used.
        preferenceListener = (sharedPref, key) -> {
            if (
                "favorite_images".equals(
                    key
                )
            ) {
                favorites.clear();

                for (
                    String src :
                    favoritesStore.getFavorites()
                ) {
                    favorites.add(
                        new ImageItem(
                            src
                        )
                    );
                }

                sortByImageId();
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        };

        favoritesStore.registerListener(
            preferenceListener
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
            R.menu.menu_favorites,
            menu
        );
        return true;
    }

    @Override
    public void onDestroy() {
        adapter.unregisterListener();

        if (preferenceListener != null) {
            favoritesStore.unregisterListener(
                preferenceListener
            );
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (itemId == R.id.action_settings) {
            startActivity(
                new Intent(
                    this,
                    SettingsActivity.class
                )
            );
            return true;
        } else if (itemId == R.id.action_clear_favorites) {
            // When the list is already empty, no dialog is shown, but the item still counts as
            // handled.
            if (!favorites.isEmpty()) {
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.clear_favorites_title)
                    .setMessage(R.string.clear_favorites_message)
                    .setPositiveButton(
                        R.string.clear_favorites_confirm,
                        (d, w) -> {
                            favoritesStore.clear();
                            // Clearing the local list as well updates the grid and empty view
                            // straight away, without waiting on any preference callback.
                            favorites.clear();
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    )
                    .setNegativeButton(
                        R.string.cancel,
                        null
                    )
                    .create();

                // AlertDialog creates its buttons only when it is shown, so the colours are set in
                // the show listener. Before that, getButton would give no view.
                dialog.setOnShowListener(d -> {
                    dialog
                        .getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(Color.GREEN);
                    dialog
                        .getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(Color.RED);
                });

                dialog.show();
            }

            return true;
        }

        // Any other item, such as ones added by the superclass, is passed on unchanged.
        return super.onOptionsItemSelected(
            menuItem
        );
    }

}
