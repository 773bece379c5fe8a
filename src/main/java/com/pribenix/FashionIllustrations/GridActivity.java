/*
 * Shows a list of images as a grid whose column count comes from the settings preferences and is
 * checked again on every resume, so a change made in SettingsActivity applies on return. The list
 * comes from a non-empty "imageList" intent extra, or else from a recursive scan of the assets
 * tree that skips a fixed set of root folders. The scroll position is saved under keys built from
 * the folder name when leaving the screen or opening an image, and restored after layout on
 * resume. The activity also hosts an adaptive banner sized to its container and counts opened
 * images in the same preferences entry that GalleryActivity uses.
 */
package com.pribenix.FashionIllustrations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.AdUnitIds;
import common.ImageItem;

import app.gallery.adapter.GridAdapter;

import ads.AdRequests;

/**
 * Displays images in a grid layout.
 */
public class GridActivity extends AppCompatActivity {

    private static final String TAG = "FadeMove";

    private GridAdapter gridAdapter;
    /**
     * Column count now applied to the grid; onResume compares it with the stored setting to decide
     * whether the layout manager must be replaced.
     */
    private int columnCount;
    private RecyclerView recyclerView;
    private List images;
    private FrameLayout adContainer;
    /**
     * Prefix for the scroll-position keys, so each folder keeps its own place; onCreate replaces
     * it with the "folderName" extra when one is given.
     */
    private String folderName = "default_folder";
    private AdView bannerAd;
    // Important: We still keep track of how many images have been opened
    private int openImageCount = 0;

    /**
     * On RESULT_OK the existing adapter is notified rather than rebuilt, so the images list stays
     * as it was loaded.
     */
    private final ActivityResultLauncher resultLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            refreshAdapter();
                        }
                    });

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);

        float density = outMetrics.density;

        // The container's laid-out width is used when the container exists, which is why the
        // banner load is posted until after layout.
        float widthPixels = adContainer != null ? adContainer.getWidth() : outMetrics.widthPixels;

        // Pixels are turned into dp, as the adaptive size expects; for example, 1080 px at density
        // 2.75 gives 392.7, truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        if (adContainer == null) {
            Log.e(TAG, "Cannot load banner ad: adContainerView is null");
            return;
        }
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(AdUnitIds.BANNER);
        bannerAd.setAdSize( getAdSize() );
        // Any earlier banner is removed first, so repeated loads leave one AdView in the
        // container.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);
        AdRequest adRequest = AdRequests.create(this);
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Banner ad loaded");
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w(TAG, "Banner ad failed to load: " + loadAdError.getMessage());
            }
        });
    }

    private void loadImages() {
        try {
            collectImages("");
        } catch (IOException e) {
            Log.e(TAG, "Error loading images from assets recursively", e);
        }
    }

    private void collectImages(String folder) throws IOException {
        String[] assetList = getAssets().list(folder);

        if (assetList != null) {
            for (String asset : assetList) {
                // Root entries have no prefix, so a top-level "a.png" stays "a.png" and not
                // "/a.png".
                String fullPath = folder.isEmpty() ? asset : folder + "/" + asset;
                // The skip list compares whole paths, so these names are skipped only at the
                // assets root; a nested "x/images" is still scanned.
                if (fullPath.equals("images")
                        || fullPath.equals("webkit")
                        || fullPath.equals("db_images")
                        || fullPath.equals("x_db_img")
                        || fullPath.equals("y_db_img")
                        || fullPath.equals("z_db_img")) {
                    continue;  // Skip this folder
                }
                String[] subAssets = getAssets().list(fullPath);
                // An entry that lists children is treated as a folder. An empty folder lists
                // nothing and also fails the extension test, so it adds no item.
                if (subAssets != null && subAssets.length > 0) {
                    collectImages(fullPath);
                } else if (asset.endsWith(".jpg") || asset.endsWith(".png")) {
                    images.add(new ImageItem(fullPath));
                }
            }
        }
    }

    private void refreshAdapter() {
        // Instead of recreating the adapter, call refresh
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Static method to signal that an image was opened.
     */
    public static void notifyImageOpened(Context context) {
        // Any other context is ignored, so callers can pass whatever context they hold.
        if (context instanceof GridActivity) {
            ((GridActivity) context).onImageOpened();
        }
    }
    private void restoreScrollPosition() {
        // Retrieve SharedPreferences
        SharedPreferences prefs = getSharedPreferences("scroll_prefs", MODE_PRIVATE);

        // Build keys specific to this folder
        String keyPos = folderName + "_scroll_position";
        String keyOff = folderName + "_scroll_offset";

        // Read the saved position and offset
        final int savedPosition = prefs.getInt(keyPos, 0);
        final int savedOffset   = prefs.getInt(keyOff, 0);

        // Post a Runnable so the layout has time to measure
        recyclerView.post(() -> {
            // Get the layout manager and scroll to the saved position + offset
            LinearLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
            if (lm != null) {
                // The position is an adapter index, so it stays valid when the column count
                // changes. The offset is the saved top of that item's view and may be negative
                // when the item was partly scrolled off.
                lm.scrollToPositionWithOffset(savedPosition, savedOffset);
            }
        });
    }

    private void saveScrollPosition() {
        // Get the layout manager from the RecyclerView.
        LinearLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        if (lm != null) {
            // The index of the first visible item.
            int firstVisibleItemPos = lm.findFirstVisibleItemPosition();

            // The offset of that item's top inside the RecyclerView.
            View childView = lm.findViewByPosition(firstVisibleItemPos);
            // The top edge relative to the RecyclerView; restoring it with the same index brings
            // back the exact pixel scroll and not just the row.
            int topOffset = (childView == null) ? 0 : childView.getTop();

            // Store these two values in SharedPreferences.
            SharedPreferences.Editor editor = getSharedPreferences("scroll_prefs", MODE_PRIVATE).edit();
            editor.putInt(folderName + "_scroll_position", firstVisibleItemPos);
            editor.putInt(folderName + "_scroll_offset",   topOffset);
            editor.apply();
        }
    }
    /**
     * Called whenever an image is opened. Counts the opened image and
     * saves the scroll position.
     */
    public void onImageOpened() {
        // The count is written to preferences, so onCreate restores it when the activity is
        // recreated.
        openImageCount++;
        // Saving here keeps the grid's place while the opened image is shown.
        saveScrollPosition();
        SharedPreferences prefs = getSharedPreferences("OpenImageCountPrefs", MODE_PRIVATE);
        // This preferences file and key are the counter GalleryActivity increments and resets at 9
        // before showing its interstitial; this screen only adds to it and never resets it.
        prefs.edit().putInt("OpenImageCount", openImageCount).apply();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_grid);
        final GridActivity activity = this;
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.outerGridContainer),
                (v, insets) -> {
                    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

                    // Adjust Toolbar padding
                    Toolbar toolbar = activity.findViewById(R.id.materialToolbar);
                    toolbar.setPadding(toolbar.getPaddingLeft(),
                            bars.top,
                            toolbar.getPaddingRight(),
                            toolbar.getPaddingBottom());

                    // Adjust Ad container padding
                    View adContainer = activity.findViewById(R.id.ad_container);
                    if (adContainer != null) {
                        adContainer.setPadding(
                                adContainer.getPaddingLeft(),
                                adContainer.getPaddingTop(),
                                adContainer.getPaddingRight(),
                                bars.bottom
                        );
                    }
                    return insets;
                });
        loadBannerAd();

        Toolbar toolbar = activity.findViewById(R.id.materialToolbar);
        activity.setTitle(R.string.app_name);
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        recyclerView = findViewById(R.id.gridRecyclerView);
        SharedPreferences prefs = getSharedPreferences("settings_prefs", MODE_PRIVATE);
        columnCount = prefs.getInt("grid_columns", 3);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));

        images = new ArrayList<ImageItem>();
        Intent intent = getIntent();
        // The result is null when the extra is absent, and then the asset scan fills the list.
        ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) intent.getSerializableExtra("imageList");
        if (imageItems != null && !imageItems.isEmpty()) {
            images.addAll(imageItems);
        } else {
            loadImages();
        }
        // The adapter receives the same list object that was just filled, so refreshAdapter needs
        // no new list.
        gridAdapter = new GridAdapter(this, images);
        recyclerView.setAdapter(gridAdapter);

        // Restore openImageCount from SharedPreferences
        SharedPreferences openCountPrefs = getSharedPreferences("OpenImageCountPrefs", MODE_PRIVATE);
        openImageCount = openCountPrefs.getInt("OpenImageCount", 0);

        // The field is assigned here, and the load is posted so that getAdSize can read a measured
        // width.
        adContainer = activity.findViewById(R.id.ad_container);
        adContainer.post(() -> loadBannerAd());

        folderName = intent.getStringExtra("folderName");
        if (folderName == null) {
            folderName = "default_folder";
        }

        // Back saves the scroll position before finishing, so the next visit to this folder opens
        // at the same place.
        activity.getOnBackPressedDispatcher().addCallback(activity, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Save scroll position first
                saveScrollPosition();

                finish();
            }
        });
        Log.d("FadeMove", "Google Mobile Ads SDK Version: " + MobileAds.getVersion());
    }

    /// Inflates menu items.
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    // Cleanup to prevent leaks on activity destruction
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The banner and the adapter's listener are both released before super.onDestroy.
        gridAdapter.unregisterListener();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Save scroll position first
            saveScrollPosition();

            // Dispatching the back press runs the callback from onCreate, which saves the position
            // again and finishes.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            // The position is saved first because onResume rebuilds the layout manager when the
            // column setting changed.
            saveScrollPosition();
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        // Saved before super.onPause so the position is stored while the views are still attached.
        saveScrollPosition();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("settings_prefs", MODE_PRIVATE);
        int newColumnCount = prefs.getInt("grid_columns", 3);
        // A new layout manager is installed only when the stored count differs, since replacing it
        // resets the scroll position that restoreScrollPosition then reapplies.
        if (newColumnCount != columnCount) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, newColumnCount));
            columnCount = newColumnCount;
        }
        restoreScrollPosition();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        // The adapter is told its data changed, so items are rebound after returning from another
        // screen.
        refreshAdapter();
    }
}
