package com.pribenix.FashionIllustrations;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pribenix.FashionIllustrations.guide.BookmarkActivity;

/** The home screen that SplashActivity starts: one button for each part of the app. */
public class HomeActivityPRIBENIX extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle(R.string.app_name);
        // activity_home must contain the toolbar and every button id passed to opens.
        setSupportActionBar(findViewById(R.id.toolbar));

        opens(R.id.button_gallery, GalleryActivity.class);
        // No extras, so the grid scans every asset.
        opens(R.id.button_grid, GridActivity.class);
        opens(R.id.button_favorites, FavoritesActivity.class);
        opens(R.id.button_bookmarks, BookmarkActivity.class);
    }

    /**
     * Each screen is started with a plain intent: no extras and no flags.
     */
    private void opens(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
