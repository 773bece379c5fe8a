/*
 * Shows a swipeable full-screen pager over asset images handed in by the launching intent, with
 * favorites, a timed slideshow, wallpaper setting, preview and sharing. onCreate clamps the
 * slideshow delay, pads the toolbar and ad area for edge-to-edge, and starts banner and
 * interstitial loads. It then reads the list and finishes at once if the list is empty. Favorite
 * flags live on each ImageItem and follow FavoritesStore through a preference listener. Wallpaper,
 * preview and share load the current page as a bitmap through Glide, and page changes and
 * wallpaper sets share one counter that decides when an interstitial is shown.
 */
package com.pribenix.FashionIllustrations;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import common.AdUnitIds;
import common.FavoritesStore;
import common.ImageItem;

import app.gallery.adapter.FavoriteToggleAdapter;

import ads.AdRequests;

public class FullscreenImage extends AppCompatActivity {

  /**
   * Main-thread handler that carries the slideshow ticks; stopSlideshow cancels the pending
   * advance by removing the runnable from it.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Advances one page and reposts itself, so the chain keeps going only while slideshowRunning
   * stays true and the list holds more than one image; clearing the flag ends it at the next tick.
   */
  private final Runnable slideshowRunnable = new Runnable() {
    @Override
    public void run() {
      // The modulo wraps back to the start: with 5 images, page 4 moves to page 0.
      if (slideshowRunning && imageList != null && imageList.size() > 1) {
        // Get current position
        int currentItem = viewPager.getCurrentItem();
        // Calculate next position
        int nextItem = (currentItem + 1) % imageList.size();
        // Scroll to next image
        viewPager.setCurrentItem(nextItem, true);
        // Schedule next slide
        long maxDuration = 9;
        // The stored delay is capped at 9 seconds, so the default 3 posts the next tick 3000 ms
        // later and a stored 20 still waits only 9000 ms.
        long actualDuration = Math.min(settings.getInt("slideshow_duration", 3),maxDuration);
        handler.postDelayed(this, actualDuration * 1000);
      }
    }
  };
  /**
   * Reacts only to the favorite_images preference: the flags are re-read from the store, every
   * page rebinds and the toolbar heart follows the current page, so a write to that preference
   * shows up here without reopening the screen.
   */
  private final SharedPreferences.OnSharedPreferenceChangeListener prefListener =
      (sharedPreferences, key) -> {
        if ("favorite_images".equals(key)) {
          syncFavoriteState();
          this.pagerAdapter.notifyDataSetChanged();
          updateFavoriteIcon(this.viewPager.getCurrentItem());
        }
      };

  /**
   * Holds at most one loaded interstitial; null means none is ready, and showInterstitialAd then
   * requests one instead of showing.
   */
  private InterstitialAd interstitialAd;
  private AdView adView;
  private FrameLayout adContainer;
  private ViewPager2 viewPager;
  private TextView titleView;
  private FavoriteToggleAdapter pagerAdapter;
  private FavoritesStore favoritesStore;
  /**
   * Both menu items stay null until onCreateOptionsMenu runs, so every method that touches them
   * checks for null first.
   */
  private MenuItem favoriteMenuItem;
  private MenuItem slideshowMenuItem;
  /**
   * Raw list of ImageItem objects from the intent; the pager, favorite sync, title and the bitmap
   * actions all index into it by pager position.
   */
  private List imageList;
  /**
   * Counter shared by page changes and wallpaper sets; each path resets it to 0 when it triggers
   * an interstitial, so the two thresholds affect each other.
   */
  private int adCounter = 0;
  private boolean slideshowRunning = false;
  private boolean startupFlag = false;
  /**
   * The settings_prefs file, read here only for slideshow_duration.
   */
  private SharedPreferences settings;

  /**
   * Takes the width in pixels from the laid-out container, or from the display while the container
   * still measures 0. It then converts the width to dp for the adaptive banner, truncating: for
   * example, 1080 px at density 2.625 gives 411 dp.
   */
  private AdSize getAdSize() {
    int adWidth;
    if (adContainer.getWidth() != 0) {
      adWidth = adContainer.getWidth();
    } else {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      adWidth = displayMetrics.widthPixels;
    }

    float density = getResources().getDisplayMetrics().density;
    int adWidthDp = (int) (adWidth / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp);
  }

  /**
   * After a dismissal or a failed show, the field is cleared and a new load starts, so a fresh ad
   * is queued for the next trigger. A failed load only clears the field; the next
   * showInterstitialAd call starts a retry.
   */
  private void loadInterstitialAd() {
    String adUnitId = AdUnitIds.INTERSTITIAL;

    // Load interstitial ad
    InterstitialAd.load(
            this,
            adUnitId,
            AdRequests.create(this),
            new InterstitialAdLoadCallback() {
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("FadeMove", "Interstitial ad failed to load: " + loadAdError.getMessage());
                interstitialAd = null;
              }

              @Override
              public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                Log.i("FadeMove", "Interstitial ad loaded successfully");

                // Set up callback for when ad is dismissed
                ad.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                          @Override
                          public void onAdDismissedFullScreenContent() {
                            Log.d("FadeMove", "Interstitial ad dismissed");
                            interstitialAd = null;
                            // Load a new ad for next time
                            loadInterstitialAd();
                          }

                          @Override
                          public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e("FadeMove", "Interstitial ad failed to show: " + adError.getMessage());
                            interstitialAd = null;
                            loadInterstitialAd(); // Reload for next time
                          }

                          @Override
                          public void onAdShowedFullScreenContent() {
                            Log.d("FadeMove", "Interstitial ad shown");
                          }
                        });
              }
            });
  }

  /**
   * Replaces anything in the container with a fresh AdView, then defers sizing and loading to a
   * posted task so getAdSize can read the container's measured width.
   */
  private void loadBannerAd() {
    if (adContainer == null) {
      Log.e("FadeMove", "Cannot load banner ad: adContainerView is null");
      return;
    }

    String adUnitId = AdUnitIds.BANNER;

    // Create the adView
    adView = new AdView(this);
    adView.setAdUnitId(adUnitId);
    adContainer.removeAllViews();
    adContainer.addView(adView);

    // Get banner size based on screen width
    adContainer.post(
            () -> {
              // Set the banner ad size
              AdSize adSize = getAdSize();
              adView.setAdSize(adSize);

              // Load the ad request
              adView.loadAd(AdRequests.create(this));

              // Set listener to handle ad events
              adView.setAdListener(new BannerAdListener(this));
            });
  }

  /**
   * Setup runs in a fixed order: clamp the delay, set insets, start ads, then validate the
   * intent's list. With no images the activity finishes before the store, pager or callbacks
   * exist, which is why onDestroy null-checks them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EdgeToEdge.enable(this);
    setContentView(R.layout.activity_fullscreen_image);
    settings = getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
    int duration = settings.getInt("slideshow_duration", 3);
    // A stored value above 9 is rewritten as 9, matching the cap the slideshow applies when it
    // schedules ticks.
    if (duration > 9) {
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("slideshow_duration", 9); // Cap at maximum
      editor.apply();
    }
    // Setup edge-to-edge insets for status and navigation bars
    View rootView = findViewById(R.id.rootLayout);
    // Pads the toolbar below the status bar or cutout and the ad container above the navigation
    // bar, because edge-to-edge lets content draw under both.
    ViewCompat.setOnApplyWindowInsetsListener(
        rootView,
        (v, insets) -> {
          Insets systemBars =
              insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
          View toolbar = findViewById(R.id.toolbar);
          toolbar.setPadding(
              toolbar.getPaddingLeft(),
              systemBars.top,
              toolbar.getPaddingRight(),
              toolbar.getPaddingBottom());
          View adContainer = findViewById(R.id.adContainer);
          adContainer.setPadding(
                  adContainer.getPaddingLeft(),
                  adContainer.getPaddingTop(),
                  adContainer.getPaddingRight(),
                  systemBars.bottom); // Bottom padding for navigation bar
          return insets;
        });

    // Load banner ad
    adContainer = findViewById(R.id.adContainer);
    // Posting waits for layout; loadBannerAd then posts once more before it measures the
    // container.
    adContainer.post(this::loadBannerAd);

    // Load interstitial ad
    loadInterstitialAd();

    // Setup toolbar
    Toolbar toolbar = findViewById(R.id.toolbar);
    setTitle(R.string.fullscreenTitle);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // Initialize with the list of images and start position
    imageList = (ArrayList) getIntent().getSerializableExtra("imageList");
    int startPosition = getIntent().getIntExtra("position", 0);

    if (imageList == null || imageList.isEmpty()) {
      finish();
      return;
    }
    // Favorite flags are copied onto the items before the adapter is built, so the first pages
    // bind with the right state.
    favoritesStore = new FavoritesStore(this);
    favoritesStore.registerListener(prefListener);
    // Mark which images are favorites
    syncFavoriteState();
    // Initialize views
    viewPager = findViewById(R.id.viewPager);
    titleView = findViewById(R.id.titleText);

    // Create adapter
    pagerAdapter = new FavoriteToggleAdapter(this, imageList);
    viewPager.setAdapter(pagerAdapter);

    // Set current item to the clicked image
    viewPager.setCurrentItem(startPosition, false);
    // The start page is selected before the page callback is registered, so its title is set by
    // hand here and that first selection is not counted toward an ad.
    updateTitle(startPosition);
    // Each selected page updates the title and heart and counts toward an interstitial. Dragging
    // while a slideshow runs stops it, so the user's swipe takes over from the timer.
    viewPager.registerOnPageChangeCallback(
            new ViewPager2.OnPageChangeCallback() {
              @Override
              public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateTitle(position);
                updateFavoriteIcon(position);
                // Starting from 0, nine selections raise the counter to 9; the tenth fails the
                // check, resets it to 0 and shows an interstitial.
                if (adCounter <= 8) {
                  adCounter+=1;
                } else {
                  adCounter = 0;
                  showInterstitialAd();
                }
              }

              @Override
              public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager2.SCROLL_STATE_DRAGGING && slideshowRunning) {
                  stopSlideshow();
                }
              }
            });

    // Back stops the slideshow first so no tick stays posted, then closes the screen; the toolbar
    // up arrow is routed through this same callback.
    getOnBackPressedDispatcher()
        .addCallback(
            this,
            new OnBackPressedCallback(true) {
              @Override
              public void handleOnBackPressed() {
                // Stop the slideshow before exiting
                stopSlideshow();
                finish();
              }
            });
  }

  /**
   * Captures the favorite and slideshow items so later updates can reach them, and sets the heart
   * for the page already on screen.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.fullscreen_menu, menu);
    favoriteMenuItem = menu.findItem(R.id.favoriteAction);
    slideshowMenuItem = menu.findItem(R.id.slideshowAction);
    updateFavoriteIcon(viewPager.getCurrentItem());
    return true;
  }

  /**
   * Releases the banner, cancels any pending slideshow tick and detaches both favorite listeners;
   * the null checks cover the path where onCreate finished early with no images.
   */
  @Override
  public void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    // Stop slideshow when activity is destroyed
    stopSlideshow();

    if (pagerAdapter != null) {
      pagerAdapter.unregisterListener();
    }
    if (favoritesStore != null) {
      favoritesStore.unregisterListener(prefListener);
    }
    super.onDestroy();
  }

  /**
   * Routes each toolbar action; the up arrow goes through the back dispatcher, so it runs the same
   * stop-and-finish callback as the system back.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.wallpaperAction) {
      showWallpaperOptions();
      return true;
    } else if (item.getItemId() == R.id.favoriteAction) {
      toggleFavorite(viewPager.getCurrentItem());
      return true;
    } else if (item.getItemId() == R.id.shareAction) {
      shareImage();
      return true;
    } else if (item.getItemId() == R.id.slideshowAction) {
      // Toggle slideshow
      if (slideshowRunning) {
        stopSlideshow();
      } else {
        startSlideshow();
      }
      return true;
    } else if (item.getItemId() == android.R.id.home) {
      // Handle back button in action bar
      getOnBackPressedDispatcher().onBackPressed();
      return true;
    } else if (item.getItemId() == R.id.settingsAction) {
      // Launch the settings activity
      Intent intent = new Intent(this, SettingsActivity.class);
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The slideshow is stopped on pause and onResume does not restart it; the user starts it again
   * from the menu.
   */
  @Override
  public void onPause() {
    if (adView != null) {
      adView.pause();
    }
    stopSlideshow();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  /**
   * Overwrites each item's flag with the store's answer for its path; imageList and favoritesStore
   * must both be set before it runs.
   */
  private void syncFavoriteState() {
    for (Object iItem : imageList) {
      ImageItem item = (ImageItem) iItem;
      item.setFavorite(favoritesStore.isFavorite(item.getPath()));
    }
  }

  /**
   * location is a WallpaperManager flag mask for home, lock or both. The image is the page that is
   * current when this is called, loaded from the app's assets as a bitmap.
   */
  private void setWallpaper(int location) {
    // Get the current image path
    String imagePath = ((ImageItem) imageList.get(viewPager.getCurrentItem())).getPath();

    // Load the image as a Bitmap
    Glide.with(FullscreenImage.this)
        .asBitmap()
        .load("file:///android_asset/" + imagePath)
        .into(
            new CustomTarget() {
              @Override
              public void onResourceReady(Object resource, Transition transition) {
                setWallpaperBitmap((Bitmap) resource, transition);
              }

              @Override
              public void onLoadFailed(Drawable errorDrawable) {
                Toast.makeText(FullscreenImage.this, R.string.wallpaperLoadError, Toast.LENGTH_SHORT)
                    .show();
              }

              @Override
              public void onLoadCleared(Drawable placeholder) {
                // Nothing needed here for this implementation
              }

              public void setWallpaperBitmap(Bitmap bitmap, Transition transition) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(FullscreenImage.this);

                try {
                  // The constant values for FLAG_LOCK and FLAG_SYSTEM are:
                  // FLAG_SYSTEM = 1;
                  // FLAG_LOCK = 2;
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A null visible crop uses the whole bitmap, true allows backup, and location
                    // picks the target screens.
                    wallpaperManager.setBitmap(bitmap, null, true, location);
                  }
                  // Count wallpaper sets and show an interstitial ad once the counter passes its limit
                  if (adCounter <=5) {
                    adCounter +=1 ;
                  } else {
                    adCounter = 0;
                    showInterstitialAd();
                  }
                  // Show success message
                  Toast.makeText(FullscreenImage.this, R.string.wallpaperSetSuccess, Toast.LENGTH_SHORT)
                      .show();
                } catch (IOException e) {
                  Log.e("FadeMove", "Failed to set wallpaper", e);
                  Toast.makeText(FullscreenImage.this, R.string.wallpaperError, Toast.LENGTH_SHORT)
                      .show();
                }
              }
            });
  }

  /**
   * Shares the current page as a PNG file along with a store link in the message text.
   */
  private void shareImage() {
    // Get the current image path
    String imagePath = ((ImageItem) imageList.get(viewPager.getCurrentItem())).getPath();

    // Load the image as a Bitmap
    Glide.with(FullscreenImage.this)
        .asBitmap()
        .load("file:///android_asset/" + imagePath)
        .into(
            new CustomTarget() {
              @Override
              public void onResourceReady(Object resource, Transition transition) {
                shareBitmap((Bitmap) resource, transition);
              }

              @Override
              public void onLoadFailed(Drawable errorDrawable) {
                Toast.makeText(FullscreenImage.this, R.string.wallpaperLoadError, Toast.LENGTH_SHORT)
                    .show();
              }

              @Override
              public void onLoadCleared(Drawable placeholder) {
                // Nothing needed here
              }

              // Runs after the bitmap has loaded, so a missing network is reported only once
              // loading has finished.
              public void shareBitmap(Bitmap bitmap, Transition transition) {
                // Only allow sharing if network is available
                if (!isNetworkAvailable()) {
                  Toast.makeText(FullscreenImage.this, R.string.networkUnavailable, Toast.LENGTH_SHORT)
                      .show();
                  return;
                }
                try {
                  // Create a temporary file to store the image
                  File cachePath = new File(getCacheDir(), "shared_images");
                  // The cache subdirectory is created on first use; if that fails, sharing stops
                  // with an error toast.
                  if (!cachePath.exists()) {
                    if (!cachePath.mkdirs()) {
                      Log.e("FadeMove", "Failed to create directory for shared images");
                      Toast.makeText(FullscreenImage.this, R.string.shareError, Toast.LENGTH_SHORT)
                          .show();
                      return;
                    }
                  }
                  // A single fixed file name means each share overwrites the previous image.
                  File imagePath = new File(cachePath, "shared_images.png");

                  // Save the bitmap to the file
                  FileOutputStream stream = new FileOutputStream(imagePath);
                  // The quality value of 100 has no effect for lossless PNG output.
                  bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                  stream.close();

                  // Get content URI using FileProvider
                  Uri contentUri =
                      FileProvider.getUriForFile(
                          FullscreenImage.this,
                          FullscreenImage.this.getApplicationContext().getPackageName() + ".provider",
                          imagePath);

                  // Default text message
                  String defaultText =
                      "Download it now on Google Play:\n"
                          + "https://play.google.com/store/apps/details?id="
                          + getPackageName();
                  // Create share intent
                  Intent shareIntent = new Intent(Intent.ACTION_SEND);
                  shareIntent.setType("image/png");
                  shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri); // Share the image
                  shareIntent.putExtra(Intent.EXTRA_TEXT, defaultText); // Add the text message
                  // The read grant lets the receiving app open the FileProvider URI, whose
                  // authority is the package name plus .provider and has to match a provider
                  // declared for the app.
                  shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                  // Launch sharing dialog
                  startActivity(
                      Intent.createChooser(shareIntent, FullscreenImage.this.getString(R.string.shareChooserTitle)));

                } catch (IOException e) {
                  Log.e("FadeMove", "Failed to share image", e);
                  Toast.makeText(FullscreenImage.this, R.string.shareError, Toast.LENGTH_SHORT)
                      .show();
                }
              }
            });
  }

  /**
   * Shows the bitmap full screen with a time label that refreshes every second until the dialog is
   * dismissed, the close button is pressed, or the activity is destroyed.
   */
  private void showPreviewDialog(Bitmap bitmapImage) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = getLayoutInflater().inflate(R.layout.dialog_wallpaper_preview, null);
    builder.setView(view);

    // Get references to views within the dialog's layout
    ImageView imageView = view.findViewById(R.id.previewImage);
    TextView timeTextView = view.findViewById(R.id.previewTime);
    Button closeButton = view.findViewById(R.id.closeButton);

    // Set the bitmap image
    imageView.setImageBitmap(bitmapImage);

    // Display initial time
    updateTime(timeTextView);

    // Handler to update the time
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable updateTimeTask = new Runnable() {
      @Override
      public void run() {
        // A destroyed activity drops the dialog without dismissing it, so the clock stops here.
        if (isDestroyed()) return;
        updateTime(timeTextView);
        handler.postDelayed(this, 1000);
      }
    };
    // The first run updates the label immediately and then every 1000 ms.
    handler.post(updateTimeTask);

    // The dismiss listener stops the clock on back presses or any other dismissal, not only the
    // close button.
    AlertDialog dialog = builder.create();
    // Stop the clock however the dialog is closed
    dialog.setOnDismissListener(dismissedDialog -> handler.removeCallbacks(updateTimeTask));
    dialog.show();

    // Make dialog full screen
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    // Window attributes are changed after show() so the dialog fills the screen instead of keeping
    // its default width.
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(params);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    // These flags let the dialog draw under the system bars; the insets listener below keeps the
    // content clear of them.
    dialog
        .getWindow()
        .addFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    dialog.getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);

    // Handle insets for the dialog's root view
    ViewCompat.setOnApplyWindowInsetsListener(
        view,
        (v, insets) -> {
          Insets systemBars =
              insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
          // Padding on all four sides keeps the preview content out of the bars and any display
          // cutout.
          v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
          return insets;
        });

    closeButton.setOnClickListener(
        v -> {
          handler.removeCallbacks(updateTimeTask);
          dialog.dismiss();
        });
  }

  /**
   * When no ad is ready this only starts a load; the caller has already reset the counter, so the
   * missed slot waits for the threshold to be reached again.
   */
  private void showInterstitialAd() {
    if (interstitialAd != null) {
      Log.d("FadeMove", "Showing interstitial ad...");
      interstitialAd.show(this);
    } else {
      Log.d("FadeMove", "Interstitial ad not ready. Loading now...");
      loadInterstitialAd();
    }
  }

  /**
   * Checks the network before the chooser appears. The dialog offers four choices; each one closes
   * it and dispatches to the matching action.
   */
  private void showWallpaperOptions() {
    // Check network availability
    if (!isNetworkAvailable()) {
      Toast.makeText(this, R.string.networkUnavailable, Toast.LENGTH_SHORT).show();
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder
        .setTitle("Set Wallpaper")
        .setItems(
            new CharSequence[] {
              "Home Screen", "Lock Screen", "Both (Home & Lock)", "Preview"
            },
            (dialog, which) -> {
              // Indexes 0 to 3 map to home, lock, both and preview. The first three act only on
              // API 24 and later, so on older devices they close the dialog and do nothing.
              switch (which) {
                case 0: // Home Screen
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setWallpaper(
                        WallpaperManager
                            .FLAG_SYSTEM); // this flag is available only in API level 24 and
                    // above
                  }
                  break;
                case 1: // Lock Screen
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setWallpaper(WallpaperManager.FLAG_LOCK);
                  }
                  break;
                case 2: // Both
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setWallpaper(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                  }
                  break;
                case 3:
                  previewWallpaper();
                  break;
              }
            })
        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

    AlertDialog dialog = builder.create();
    // Not cancelable, so back presses and outside touches are ignored and only an item or the
    // Cancel button closes it.
    dialog.setCancelable(false);
    // Dialog buttons exist only after the dialog is shown, so the Cancel color is set in the show
    // listener.
    dialog.setOnShowListener(
        dialog1 -> {
          Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
          cancelButton.setTextColor(android.graphics.Color.RED);
        });
    dialog.show();
  }

  /**
   * Loads the current page as a bitmap and hands it to a system or in-app preview.
   */
  private void previewWallpaper() {
    // Get image path
    String imagePath = ((ImageItem) imageList.get(viewPager.getCurrentItem())).getPath();

    // Load the image as a Bitmap
    Glide.with(FullscreenImage.this)
        .asBitmap()
        .load("file:///android_asset/" + imagePath)
        .into(
            new CustomTarget() {
              @Override
              public void onResourceReady(Object resource, Transition transition) {
                showPreview((Bitmap) resource, transition);
              }

              public void showPreview(Bitmap bitmap, Transition transition) {
                // On API 35 and later it looks up startWallpaperPreview by reflection, passing the
                // bitmap, a null crop and both screen flags. A missing method falls back to the
                // in-app dialog; an invocation failure also shows an error toast first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                  try {
                    // Get WallpaperManager instance
                    WallpaperManager wallpaperManager =
                        WallpaperManager.getInstance(FullscreenImage.this);

                    try {
                      // Try to access startWallpaperPreview via reflection
                      java.lang.reflect.Method method =
                          WallpaperManager.class.getMethod(
                              "startWallpaperPreview", Bitmap.class, Rect.class, int.class);
                      method.invoke(
                          wallpaperManager,
                          bitmap,
                          null,
                          WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                    } catch (NoSuchMethodException e) {
                      Log.e("FadeMove", "startWallpaperPreview not found", e);
                      showPreviewDialog(bitmap);
                    } catch (Exception e) {
                      Log.e("FadeMove", "Failed to start wallpaper preview", e);
                      Toast.makeText(
                              FullscreenImage.this, R.string.wallpaperError, Toast.LENGTH_SHORT)
                          .show();
                      showPreviewDialog(bitmap);
                    }
                  } catch (Exception e) {
                    Log.e("FadeMove", "Unexpected error", e);
                    showPreviewDialog(bitmap);
                  }
                } else {
                  // Use our custom preview for older versions
                  showPreviewDialog(bitmap);
                }
              }

              @Override
              public void onLoadFailed(Drawable errorDrawable) {
                Toast.makeText(
                        FullscreenImage.this, R.string.wallpaperLoadError, Toast.LENGTH_SHORT)
                    .show();
              }

              @Override
              public void onLoadCleared(Drawable placeholder) {}
            });
  }

  /**
   * Needs at least two images. The first advance waits the full delay rather than happening at
   * once, and the running check keeps a second tap from starting a second tick chain.
   */
  private void startSlideshow() {
    if (imageList.size() <= 1) {
      Toast.makeText(this, R.string.slideshowNeedsMultiple, Toast.LENGTH_SHORT).show();
      return;
    }

    if (!slideshowRunning) {
      slideshowRunning = true;
      long maxDuration = 9;
      long actualDuration = Math.min(settings.getInt("slideshow_duration", 3),maxDuration);
      // Uses the same 9-second cap as the runnable, so the first and later ticks share one delay.
      handler.postDelayed(slideshowRunnable, actualDuration * 1000);

      if (slideshowMenuItem != null) {
        slideshowMenuItem.setTitle(R.string.stopSlideshow);
        slideshowMenuItem.setIcon(R.drawable.pause_icon);
      }

      // Update the title to show slideshow is in progress
      updateTitle(viewPager.getCurrentItem());

      Toast.makeText(this, R.string.slideshowStarted, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Does nothing when the slideshow is not running, so lifecycle and back calls on a stopped
   * slideshow show no toast.
   */
  private void stopSlideshow() {
    if (slideshowRunning) {
      slideshowRunning = false;
      handler.removeCallbacks(slideshowRunnable);

      if (slideshowMenuItem != null) {
        slideshowMenuItem.setTitle(R.string.startSlideshow);
        slideshowMenuItem.setIcon(R.drawable.play_icon);
      }

      // Update the title to remove slideshow indicator
      updateTitle(viewPager.getCurrentItem());

      Toast.makeText(this, R.string.slideshowStopped, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Flips the in-memory flag, then adds or removes the path in the store; if that write changes
   * favorite_images, prefListener re-reads every flag from the store and rebinds the pages.
   */
  private void toggleFavorite(int position) {
    ImageItem item = (ImageItem) imageList.get(position);
    boolean wasFavorite = item.isFavorite();

    // Update the model
    item.setFavorite(!wasFavorite);

    // Persist the change
    if (!wasFavorite) {
      favoritesStore.addFavorite(item.getPath());
    } else {
      favoritesStore.removeFavorite(item.getPath());
    }

    // Update the UI
    updateFavoriteIcon(position);
  }

  private void updateTime(TextView timeTextView) {
    // Follows the device setting, showing for example 14:05 on 24-hour devices and 2:05 PM
    // otherwise.
    String timePattern = DateFormat.is24HourFormat(this) ? "HH:mm" : "h:mm a";
    CharSequence currentTime = DateFormat.format(timePattern, new Date());
    timeTextView.setText(currentTime.toString());
  }

  /**
   * Does nothing until the menu exists; onCreateOptionsMenu calls it again once the item is
   * available.
   */
  private void updateFavoriteIcon(int position) {
    if (favoriteMenuItem != null) {
      ImageItem item = (ImageItem) imageList.get(position);
      boolean isFavorite = item.isFavorite();
      favoriteMenuItem.setIcon(
          isFavorite ? R.drawable.favorite_filled : R.drawable.favorite_outline);
    }
  }

  /**
   * The position bound guards against out-of-range indexes, and the null checks cover calls made
   * before the views and list are set.
   */
  private void updateTitle(int position) {
    if (titleView != null && imageList != null && position < imageList.size()) {
      String imagePath = ((ImageItem) imageList.get(position)).getPath();
      // Extract just the filename without extension and path
      String fileName = imagePath.substring(imagePath.lastIndexOf('/') + 1);
      // Strips the folder and extension, so art/dress_01.jpg becomes dress_01. The name needs a
      // dot, because lastIndexOf returns -1 without one and substring(0, -1) throws.
      fileName = fileName.substring(0, fileName.lastIndexOf('.'));

      String title = fileName;

      // Add a slideshow indicator if it's running
      if (slideshowRunning) {
        title += " (" + FullscreenImage.this.getString(R.string.slideshowSuffix) + ")";
      }

      titleView.setText(title);
    }
  }

  /**
   * Checks only that an active network uses Wi-Fi, cellular, Ethernet or Bluetooth transport, not
   * whether the internet is reachable. No active network, or no capabilities for it, counts as
   * offline.
   */
  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    Network activeNetwork = connectivityManager.getActiveNetwork();
    if (activeNetwork == null) {
      return false;
    }

    // Get the capabilities of the active network
    NetworkCapabilities networkCapabilities =
        connectivityManager.getNetworkCapabilities(activeNetwork);

    // Accept Wi-Fi, cellular, Ethernet or Bluetooth transports
    return networkCapabilities != null
        && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
  }
}
