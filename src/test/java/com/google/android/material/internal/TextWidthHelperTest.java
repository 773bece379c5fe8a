/*
 * Checks with Robolectric that TextWidthHelper caches a width until it is marked dirty and
 * notifies its host when an appearance is set.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.resources.TextAppearance;
import com.pribenix.FashionIllustrations.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;

@RunWith(RobolectricTestRunner.class)
public class TextWidthHelperTest {

    @Test
    public void measuresCachesUntilDirtyAndTellsHost() {
        // A one-element array lets the anonymous host count calls.
        int[] calls = {0};
        // The helper holds its host weakly: the test keeps it reachable.
        TextWidthHelper.Host host = new TextWidthHelper.Host() {
            public void onTextSizeChange() {
                calls[0]++;
            }

            public int[] getState() {
                return new int[0];
            }

            public boolean onStateChange(int[] state) {
                return false;
            }
        };
        TextWidthHelper helper = new TextWidthHelper(host);
        // A themed context lets the AppCompat text appearance resolve theme attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Gallery);
        helper.setTextAppearance(new TextAppearance(context, androidx.appcompat.R.style.TextAppearance_AppCompat_Body1), context);
        // setTextAppearance notifies the host once.
        assertEquals(1, calls[0]);

        float shortWidth = helper.getTextWidth("Hem");
        assertTrue(shortWidth > 0);
        // The cached width comes back for a longer string because nothing marked the cache dirty.
        assertEquals(shortWidth, helper.getTextWidth("Hemline and pleats"), 0f);
        helper.setTextWidthDirty(true);
        // After marking dirty, the longer string is measured and comes out wider.
        assertTrue(helper.getTextWidth("Hemline and pleats") > shortWidth);
        Reference.reachabilityFence(host);
    }
}
