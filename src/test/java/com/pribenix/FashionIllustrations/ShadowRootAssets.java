package com.pribenix.FashionIllustrations;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Arrays;

/**
 * Robolectric lists every asset file, with its folders, for the assets root; a device lists the
 * root's own entries. This gives the device's answer, so the app's asset scan runs as on a device.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowRootAssets extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        // For the root, "a/b.png" and "a/c.png" both become "a", listed once in first-seen order.
        // Other folders pass through unchanged.
        return path.isEmpty()
                ? Arrays.stream(names).map(name -> name.split("/")[0]).distinct().toArray(String[]::new)
                : names;
    }
}
