package com.pribenix.FashionIllustrations;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.AdUnitIds;
import common.ImageItem;

import ads.AdRequests;

import app.gallery.adapter.GalleryAdapter;

/// Displays the images in a vertical list.
/// As implemented, it loads subfolder contents as well as images found in the assets root folder.
public class GalleryActivity extends AppCompatActivity {

    private static final String TAG = "GalleryActivity";

    private RecyclerView recyclerView;
    private List images;
    private GalleryAdapter adapter;
    private FrameLayout adContainer;
    private AdView bannerAd;
    // Global field to track how many images are opened
    private int openImageCount = 0;

    // --- Interstitial ad field
    private InterstitialAd interstitialAd;

    private final ActivityResultLauncher resultLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            setupImageAdapter();
                        }
                    });
    private AdSize getAdSize() {
        // Determine the display metrics.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);

        float density = outMetrics.density;

        // Uses the container's laid-out width when the container exists, so the banner fits its
        // own slot instead of the full screen; the value is 0 before layout, which is why onCreate
        // posts the load.
        float widthPixels = adContainer != null ? adContainer.getWidth() : outMetrics.widthPixels;

        // Convert the pixel width to density-independent pixels (DP).
        int adWidth = (int) (widthPixels / density);

        // Return the banner size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loads a banner ad into the ad container.
     */
    private void loadBannerAd() {
        // Ensure adContainerView is not null before proceeding.
        if (adContainer == null) {
            Log.e(TAG, "Cannot load banner ad: adContainerView is null");
            return;
        }
        // Each call creates a fresh AdView; removeAllViews below keeps the container from holding
        // more than one banner.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(AdUnitIds.BANNER);
        bannerAd.setAdSize( getAdSize() );
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);
        AdRequest adRequest = AdRequests.create(this);
        // The listener is attached after loadAd, so an outcome that arrives before it is set would
        // not be logged.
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

    // --- Recursive asset loading method
    private void loadImages() {
        try {
            // An empty string lists the assets root; any IOException aborts the whole scan and
            // keeps whatever was collected so far.
            collectImages("");
        } catch (IOException e) {
            Log.e(TAG, "Error loading images from assets recursively", e);
        }
    }

    // --- Recursive helper method to collect images from the assets folder and its subdirectories
    private void collectImages(String folder) throws IOException{
        String[] assetList = getAssets().list(folder);

        if (assetList != null) {
            for (String asset : assetList) {
                // At the root the path is the bare name, since joining with "/" would give a
                // leading slash.
                String fullPath = folder.isEmpty() ? asset : folder + "/" + asset;
                // These top-level names are never scanned; the match is on the full path, so a
                // nested folder with the same name is still visited.
                if (fullPath.equals("images")
                        || fullPath.equals("webkit")
                        || fullPath.equals("db_images")
                        || fullPath.equals("x_db_img")
                        || fullPath.equals("y_db_img")
                        || fullPath.equals("z_db_img")) {
                    continue;  // Skip this folder
                }
                // A listing that is null or empty counts as a file, so an empty folder is treated
                // as a file and only kept if its name has an image extension.
                String[] subAssets = getAssets().list(fullPath);
                if (subAssets != null && subAssets.length > 0) {
                    // fullPath is a folder, so recurse deeper
                    collectImages(fullPath);
                } else if (asset.endsWith(".jpg") || asset.endsWith(".png")) {
                    images.add(new ImageItem(fullPath));
                }
            }
        }
    }

    // --- Method to load the interstitial ad
    private void loadInterstitialAd() {
        AdRequest adRequest = AdRequests.create(this);
        InterstitialAd.load(this, AdUnitIds.INTERSTITIAL, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Holding the ad marks it ready; onImageOpened shows it only while this
                        // field is non-null.
                        interstitialAd = ad;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A shown interstitial cannot be reused, so it is dropped and the
                                // next one is requested at once.
                                interstitialAd = null;
                                loadInterstitialAd(); // Preload next ad
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // On a show failure the ad is dropped but no new load starts, so
                                // no interstitial is shown again until the activity is recreated.
                                interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.w(TAG, "Interstitial failed to load: " + adError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    // Sets up the adapter for image items.
    private void setupImageAdapter() {
        // pass the list of images to the adapter
        adapter = new GalleryAdapter(this, images);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Restores the saved scroll position, if any.
     */
    private void restoreScrollPosition() {
        // One global key pair is used, so every visit to this list shares a single saved position.
        SharedPreferences prefs = getSharedPreferences("scroll_prefs", MODE_PRIVATE);
        final int savedPosition = prefs.getInt("scroll_position", 0);
        final int savedOffset   = prefs.getInt("scroll_offset",   0);

        // Wait for the RecyclerView layout to set up.
        recyclerView.post(() -> {
            // Retrieve the layout manager.
            LinearLayoutManager lm =
                    (LinearLayoutManager) recyclerView.getLayoutManager();

            if (lm != null) {
                // Scroll to the saved position.
                lm.scrollToPosition(savedPosition);

                // Wait again to apply the offset after the initial scroll.
                recyclerView.post(() -> {
                    // The second pass applies the pixel offset once the first scroll has settled,
                    // so the row comes back at the same height it was saved at.
                    lm.scrollToPositionWithOffset(savedPosition, savedOffset);
                });
            }
        });
    }
    private void saveScrollPosition() {
        // Get the layout manager from the RecyclerView.
        LinearLayoutManager lm =
                (LinearLayoutManager) recyclerView.getLayoutManager();

        if (lm != null) {
            // The index of the first visible item.
            int firstVisibleItemPos = lm.findFirstVisibleItemPosition();

            // The offset (in pixels) of the top edge of that item.
            View childView = lm.findViewByPosition(firstVisibleItemPos);
            // A missing view gives offset 0, so restore lands on the row's top edge.
            int topOffset = (childView == null) ? 0 : childView.getTop();

            // Save both values to SharedPreferences.
            SharedPreferences.Editor editor =
                    getSharedPreferences("scroll_prefs", MODE_PRIVATE).edit();
            editor.putInt("scroll_position", firstVisibleItemPos);
            editor.putInt("scroll_offset",   topOffset);
            editor.apply();
        }
    }

    // --- Method to be called when an image is opened.
    public void onImageOpened() {
        // The count persists across launches and is shared with GridActivity under the same
        // preference key.
        openImageCount++;
        SharedPreferences openCountPrefs = getSharedPreferences("OpenImageCountPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = openCountPrefs.edit();
        editor.putInt("OpenImageCount", openImageCount);
        editor.apply();

        // Check if the count is 9 or more
        if (openImageCount >= 9) {
            // Reset counter in shared preferences.
            openImageCount = 0;
            // The earlier edit already wrote the raised count; this overwrites it with 0 before
            // the async apply commits.
            editor.putInt("OpenImageCount", 0);
            editor.apply();
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                Log.d(TAG, "Interstitial ad not ready");
            }
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_gallery);
        final GalleryActivity activity = this;

        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.outerGalleryContainer),
                (v, insets) -> {
                    // Combined inset of both inset types: top goes to the toolbar, bottom to the
                    // ad container, so content stays clear of the system bars.
                    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    Toolbar toolbar = activity.findViewById(R.id.materialToolbar);
                    // Only the top padding is replaced, and with the inset value itself, so each
                    // new insets pass sets it again rather than adding to it.
                    toolbar.setPadding(toolbar.getPaddingLeft(),
                            bars.top,
                            toolbar.getPaddingRight(),
                            toolbar.getPaddingBottom());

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

        // --- Load the banner ad once the container is laid out.
        adContainer = findViewById(R.id.ad_container);
        // Posting waits for the first layout, so getAdSize can read a real container width.
        adContainer.post(() -> loadBannerAd());

        // Preload the Interstitial Ad.
        loadInterstitialAd();

        Toolbar toolbar = activity.findViewById(R.id.materialToolbar);
        activity.setTitle(R.string.app_name);
        activity.setSupportActionBar(toolbar);

        // The support action bar exists only after setSupportActionBar, so this check follows that
        // call.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // A custom OnBackPressedCallback to intercept the back press:
        activity.getOnBackPressedDispatcher().addCallback(activity, new OnBackPressedCallback(true /* enabled */ ) {
            @Override
            public void handleOnBackPressed() {
                // Save scroll position first
                saveScrollPosition();

                finish();
            }
        });

        recyclerView = findViewById(R.id.imagesRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The images field is filled by the asset scan here and is the list the adapter receives.
        images = new ArrayList<ImageItem>();
        loadImages(); // load images recursively from assets
        setupImageAdapter();

        // Retrieve the current count from shared preferences
        SharedPreferences prefs = getSharedPreferences("OpenImageCountPrefs", MODE_PRIVATE);
        // Read after the adapter is set up; onImageOpened depends on this value to continue the
        // count across launches.
        openImageCount = prefs.getInt("OpenImageCount", 0);
    }

    // Cleanup to prevent leaks on activity destruction
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            // Releases the banner before the activity is torn down.
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Save scroll position before closing.
            saveScrollPosition();

            // Let the framework close the Activity
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the banner ad.
     */
    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        // The position is saved after the banner pauses; onStop saves once more, with later values
        // winning.
        super.onPause();
        // Store scroll position.
        saveScrollPosition();
    }

    /**
     * Resumes the banner ad.
     */
    @Override
    protected void onResume() {
        if (bannerAd != null) {
            bannerAd.resume();
        }
        super.onResume();
        // Runs on every resume, so returning from any screen jumps back to the last saved
        // position.
        restoreScrollPosition();
    }
    @Override
    protected void onStop() {
        // Called when the activity is no longer visible
        super.onStop();
        saveScrollPosition();
    }
}
