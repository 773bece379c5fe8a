/*
 * Robolectric tests that open the guide details screen with a title and content extra and check
 * the HTML it loads into its WebView. One test checks the default 18px font size, the content
 * placed inside the body, and that an ad banner view is the first child of the ad container. The
 * other saves a size of 20 and opens the screen with blank content. It then drives the font size
 * dialog: moving the seek bar updates the label and the page at once, but the size is saved only
 * when the drag ends.
 */
package com.pribenix.FashionIllustrations.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pribenix.FashionIllustrations.R;
import com.pribenix.FashionIllustrations.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideDetailsPRIBENIXTest {

    /**
     * The title is always "Pleats"; setup() takes the activity through create, start and resume
     * before it is returned.
     */
    private static Activity open(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideDetailsPRIBENIX.class)
                .putExtra("title", "Pleats").putExtra("content", content);
        return Robolectric.buildActivity(GuideDetailsPRIBENIX.class, intent).setup().get();
    }

    /**
     * Reads the data from the WebView's last loadDataWithBaseURL call, so each check sees the page
     * most recently loaded.
     */
    private static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsContentAtDefaultSizeWithBanner() throws Exception {
        Activity a = open("<p>Fold the cloth</p>");
        shadowOf(Looper.getMainLooper()).idle();
        Screens.show(a, "guide_details");
        assertTrue(page(a).contains("font-size: 18px;"));
        assertTrue(page(a).contains("<body><p>Fold the cloth</p></body>"));
        assertTrue(((ViewGroup) a.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void blankContentAtSavedSizeAndFontDialogSavesOnDragEnd() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("FontSizePrefs", 0);
        // commit() writes at once, so the screen reads 20 when it is created.
        prefs.edit().putInt("font_size", 20).commit();
        // Whitespace-only content counts as missing and gets the placeholder paragraph.
        Activity a = open("  ");
        assertTrue(page(a).contains("font-size: 20px;"));
        assertTrue(page(a).contains("<body><p>Content is not available</p></body>"));

        shadowOf(a).clickMenuItem(R.id.action_font_size);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.font_size_seek_bar);
        TextView label = dialog.findViewById(R.id.font_size_label);
        assertEquals(12, bar.getMin());
        assertEquals(30, bar.getMax());
        assertEquals(20, bar.getProgress());
        assertEquals("Font size: 20", label.getText().toString());

        // The listener is taken here because setting progress in code never ends a drag, so
        // onStopTrackingTouch must be called by hand.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(26);
        assertEquals("Font size: 26", label.getText().toString());
        assertEquals("document.body.style.fontSize = '26px';",
                shadowOf((WebView) a.findViewById(R.id.web_view)).getLastEvaluatedJavascript());
        // Still 20: changing the progress alone does not save it.
        assertEquals(20, prefs.getInt("font_size", 0));
        listener.onStopTrackingTouch(bar);
        assertEquals(26, prefs.getInt("font_size", 0));
    }
}
