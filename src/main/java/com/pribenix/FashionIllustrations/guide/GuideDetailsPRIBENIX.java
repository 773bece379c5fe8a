/*
 * Shows one guide received through the "title" and "content" extras. The content is wrapped in an
 * HTML page styled with the saved font size and the current night mode, loaded into a WebView, and
 * an anchored adaptive banner ad is placed below it. A menu item opens a seek-bar dialog that
 * changes the font size live through JavaScript and saves it to SharedPreferences when a drag
 * ends. The AdView follows the activity's pause, resume and destroy, and the WebView is torn down
 * in onDestroy.
 */
package com.pribenix.FashionIllustrations.guide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import androidx.core.graphics.Insets;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import common.AdUnitIds;
import com.pribenix.FashionIllustrations.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ads.AdRequests;

import guides.GuideWebViewClient;

public class GuideDetailsPRIBENIX extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Created only in loadBannerAd, so it can still be null in the lifecycle methods, which check
     * for that.
     */
    private AdView adView;

    private FrameLayout adContainer;

    private WebView webView;

    /**
     * Font size in CSS pixels, also used as the seek-bar position; 18 until onCreate replaces it
     * with the saved value.
     */
    private int fontSize = 18;

    /**
     * Uses the container width, falls back to the full screen width when the container has not
     * been laid out yet (width 0), and converts pixels to dp. For example, 1080 px at density 2.75
     * gives 392 dp after truncation.
     */
    private AdSize createAdSize() {
        int adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            adWidthPixels = displayMetrics.widthPixels;
        }

        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        if (adContainer == null) {
            android.util.Log.e("GuideDetailsPRIBENIX", "Cannot load banner ad: adContainerView is null");
            return;
        }

        adView = new AdView(this);
        adView.setAdUnitId(AdUnitIds.BANNER);
        // Clearing the container first keeps only one AdView in it if this method runs again.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Sizing is deferred to a posted runnable so the container has a measured width where
        // possible.
        adContainer.post(() -> {
            AdSize adSize = createAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(AdRequests.create(GuideDetailsPRIBENIX.this));
            adView.setAdListener(new BannerAdListener(GuideDetailsPRIBENIX.this));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_guide_details);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.details_root), (v, insets) -> {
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

            // The banner container gets the navigation-bar height as bottom padding so the ad sits
            // above the system bar.
            View adContainerView = findViewById(R.id.ad_container);
            if (adContainerView != null) {
                adContainerView.setPadding(
                        adContainerView.getPaddingLeft(),
                        adContainerView.getPaddingTop(),
                        adContainerView.getPaddingRight(),
                        bars.bottom
                );
            }

            return insets;
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        setSupportActionBar(toolbar);

        // Must be assigned before the post below and before loadBannerAd reads it.
        adContainer = findViewById(R.id.ad_container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        webView = findViewById(R.id.web_view);

        // JavaScript must be enabled for the evaluateJavascript font-size update in the dialog to
        // take effect.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new GuideWebViewClient());

        // Read before loadGuideContent because the page CSS embeds fontSize.
        fontSize = loadFontSizePreference();

        loadGuideContent();

        // loadBannerAd posts again internally, so the ad is sized two message-queue turns after
        // onCreate.
        adContainer.post(() -> {
            loadBannerAd();
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    /**
     * Reads the "font_size" key from the "FontSizePrefs" file, defaulting to 18, which is the same
     * file and key saveFontSizePreference writes.
     */
    private int loadFontSizePreference() {
        android.content.SharedPreferences prefs = getSharedPreferences("FontSizePrefs", MODE_PRIVATE);
        return prefs.getInt("font_size", 18);
    }

    private void saveFontSizePreference(int size) {
        android.content.SharedPreferences prefs = getSharedPreferences("FontSizePrefs", MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("font_size", size);
        // apply writes asynchronously, so this does not block the seek-bar callback.
        editor.apply();
    }

    private void loadGuideContent() {
        if (webView == null) {
            android.util.Log.e("GuideDetailsPRIBENIX", "WebView is null");
            return;
        }

        String content = getIntent().getStringExtra("content");

        // Missing or blank content is replaced with a placeholder paragraph so the page is never
        // empty.
        if (content == null || content.trim().isEmpty()) {
            content = "<p>Content is not available</p>";
        }

        // Night mode comes from the configuration's uiMode bits and selects light text on a dark
        // background, or the reverse.
        boolean isNightMode = (getResources().getConfiguration().uiMode &
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES;

        String textColor = isNightMode ? "#FFFFFF" : "#333333";
        String bgColor = isNightMode ? "#121212" : "#FAFAFA";

        // The content string is inserted verbatim into the body, so it is rendered as HTML markup,
        // not as plain text.
        String htmlContent = "<html><head>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'>" +
                "<style>" +
                "body {" +
                "   font-family: 'Arial', sans-serif;" +
                "   line-height: 1.6;" +
                "   font-size: " + fontSize + "px;" +
                "   text-align: justify;" +
                "   padding: 12px;" +
                "   color: " + textColor + ";" +
                "   background-color: " + bgColor + ";" +
                "}" +
                "a { color: #1E90FF; }" +
                "</style></head><body>" +
                content +
                "</body></html>";

        // With a null base URL the string itself is loaded as the document, decoded as UTF-8.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_guide_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.action_font_size) {
            showFontSizeDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showFontSizeDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_font_size, null);
        builder.setView(dialogView);

        TextView fontSizeLabel = dialogView.findViewById(R.id.font_size_label);
        SeekBar seekBar = dialogView.findViewById(R.id.font_size_seek_bar);

        // The range is 12–30 on API 26+, where setMin exists. On older versions the bar starts at
        // 0, so lower positions are read as 12.
        seekBar.setMax(30);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            seekBar.setMin(12);
        }
        // The listener is attached only after this call, so setting the initial position does not
        // trigger a JavaScript update.
        seekBar.setProgress(fontSize);
        fontSizeLabel.setText(getResources().getString(R.string.font_size_format, fontSize));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSize = Math.max(progress, 12);
                fontSizeLabel.setText(getResources().getString(R.string.font_size_format, fontSize));

                if (webView != null) {
                    // Changes the live page's body font size without rebuilding the HTML; a later
                    // reload picks the size up from fontSize.
                    webView.evaluateJavascript("document.body.style.fontSize = '" + fontSize + "px';", null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is persisted once per drag, when the touch ends, not on every step.
                saveFontSizePreference(fontSize);
            }
        });

        // The size has already been applied and saved by the seek bar, so OK only closes the
        // dialog.
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            dialog.dismiss();
        });

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The dialog's buttons exist only after show(), so the colour is changed after it.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(android.graphics.Color.parseColor("#FF0000"));
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass call and resumed after it, matching the activity
        // going to and returning from the background.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The WebView is stopped, cleared and blanked before destroy(), since it cannot be used
        // after being destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        super.onDestroy();
    }
}
