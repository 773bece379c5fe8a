/*
 * Checks the bookmarks list against the guide database. An empty table shows the empty view, and
 * inserted rows appear as titles. The search box filters them without submitting. A tap opens the
 * guide details with the row's title and HTML content. Rows are written through GuideRepository
 * before the second activity is built, so it reads them on create.
 */
package com.pribenix.FashionIllustrations.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pribenix.FashionIllustrations.R;
import com.pribenix.FashionIllustrations.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import data.GuideRepository;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkActivityTest {

    @Test
    public void listsFiltersAndOpensBookmarks() throws Exception {
        Activity empty = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        // With no bookmarks yet, the empty view is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());

        String sql = "INSERT INTO bookmarks (title, content) VALUES (?, ?)";
        // try-with-resources closes the repository, so the activity opens its own connection.
        try (GuideRepository repo = new GuideRepository(RuntimeEnvironment.getApplication())) {
            repo.getWritableDatabase().execSQL(sql, new Object[] {"Summer Dress", "<p>Linen</p>"});
            repo.getWritableDatabase().execSQL(sql, new Object[] {"Winter coat", "<p>Wool</p>"});
        }
        Activity a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        Screens.show(a, "bookmarks");
        RecyclerView list = a.findViewById(R.id.recycler_view);
        View emptyView = a.findViewById(R.id.empty_view);
        assertEquals(List.of("Summer Dress", "Winter coat"), titles(list));
        assertEquals(View.GONE, emptyView.getVisibility());

        SearchView search = a.findViewById(R.id.search_view);
        // Passing false only changes the text, so the filter must follow text changes. Matching
        // ignores case and is not limited to the start: "dRE" finds "Summer Dress".
        search.setQuery("dRE", false);
        assertEquals(List.of("Summer Dress"), titles(list));
        // An empty query restores every row.
        search.setQuery("", false);
        assertEquals(List.of("Summer Dress", "Winter coat"), titles(list));
        search.setQuery("hat", false);
        assertEquals(List.of(), titles(list));
        // No match brings the empty view back.
        assertEquals(View.VISIBLE, emptyView.getVisibility());

        search.setQuery("COAT", false);
        assertEquals(List.of("Winter coat"), titles(list));
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(GuideDetailsPRIBENIX.class.getName(), opened.getComponent().getClassName());
        assertEquals("Winter coat", opened.getStringExtra("title"));
        assertEquals("<p>Wool</p>", opened.getStringExtra("content"));
    }

    private static List<String> titles(RecyclerView list) {
        // Lays out only the list, at 480 × 600, so the adapter's current items become child views;
        // only children are read, so rows that do not fit would be missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.guide_title)).getText().toString());
        }
        return titles;
    }
}
