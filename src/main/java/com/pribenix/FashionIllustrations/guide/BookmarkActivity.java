/*
 * Loads the bookmarked entries from GuideRepository once and shows them through GuideAdapter,
 * which is bound to filteredGuides. Each query change rebuilds filteredGuides in place from
 * allGuides by a case-insensitive substring match on the title, then refreshes the adapter and
 * toggles the empty-state view. Window insets pad the toolbar top and the list bottom for
 * edge-to-edge drawing. Back and the Up button both end in the registered back callback, which
 * finishes the activity.
 */
package com.pribenix.FashionIllustrations.guide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.Insets;

import java.util.ArrayList;
import java.util.List;

import com.pribenix.FashionIllustrations.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import data.GuideRepository;

import adapters.GuideAdapter;

import guides.GuideEntry;


/**
 * Lists bookmarked guides with a title filter. Opening one passes its "title" and "content" extras
 * to GuideDetailsPRIBENIX.
 */
public class BookmarkActivity extends androidx.appcompat.app.AppCompatActivity {

    private GuideAdapter adapter;
    /**
     * Full bookmark snapshot taken in onCreate; it is only read afterwards, so bookmarks changed
     * elsewhere appear only after the activity is recreated.
     */
    private List<GuideEntry> allGuides;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place (clear and
     * add), never reassigned, or the adapter keeps showing the old list.
     */
    private List<GuideEntry> filteredGuides;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_bookmark);

        // Pads the toolbar top by the status bar and cutout height and the list bottom by the
        // navigation bar, keeping the other existing paddings; the insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.bookmark_root), (v, insets) -> {
            Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout()
            );

            View toolbar = findViewById(R.id.toolbar);
            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    bars.top,
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom()
            );

            View recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    bars.bottom
            );

            return insets;
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.bookmarks);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        GuideRepository dbHelper = new GuideRepository(this);
        allGuides = dbHelper.getBookmarks();
        // A separate copy, so clearing filteredGuides during filtering never empties allGuides.
        filteredGuides = new ArrayList<>(allGuides);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GuideAdapter(this, filteredGuides);
        recyclerView.setAdapter(adapter);

        searchView = findViewById(R.id.search_view);
        setupSearchView();
        // Clear the background of the search field inside the SearchView
        int searchPlate = androidx.appcompat.R.id.search_plate;
        searchView.findViewById(searchPlate).setBackgroundColor(Color.TRANSPARENT);

        // Run once before any query so an empty bookmark list already shows the empty view.
        updateEmptyState();

        // The extra keys "title" and "content" must match the keys GuideDetailsPRIBENIX reads.
        adapter.setOnItemClickListener(guide -> {
            Intent intent = new Intent(BookmarkActivity.this, GuideDetailsPRIBENIX.class);
            intent.putExtra("title", guide.getTitle());
            intent.putExtra("content", guide.getContent());
            startActivity(intent);
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    private void setupSearchView() {
        // Clicking anywhere on the view, or focusing it, expands the field instead of requiring a
        // tap on the search icon.
        searchView.setOnClickListener(v -> {
            searchView.setIconified(false);
        });

        searchView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                searchView.setIconified(false);
            }
        });

        // Submit and every text change both filter; returning false leaves the SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterBookmarks(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterBookmarks(newText);
                return false;
            }
        });
    }

    private void filterBookmarks(String query) {
        filteredGuides.clear();

        // An empty query, including clearing the field, restores the full list.
        if (query.isEmpty()) {
            filteredGuides.addAll(allGuides);
        } else {
            for (GuideEntry item : allGuides) {
                // Both sides are lower-cased, so the query "DRE" matches the title "Summer Dress"
                // because "dre" occurs in "summer dress".
                if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredGuides.add(item);
                }
            }
        }

        // The whole list may change, so the adapter is fully refreshed before the empty view is
        // updated.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        View emptyStateText = findViewById(R.id.empty_view);
        // Covers both cases: no bookmarks at all and no title matching the query.
        if (filteredGuides.isEmpty()) {
            emptyStateText.setVisibility(View.VISIBLE);
        } else {
            emptyStateText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through the dispatcher so it behaves exactly like the back callback
            // registered in onCreate.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
