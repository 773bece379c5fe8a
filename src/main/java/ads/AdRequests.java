package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** Builds the ad request that every banner and interstitial load uses. */
public final class AdRequests {
    /**
     * No instances; create is the only entry point.
     */
    private AdRequests() {
    }

    public static AdRequest create(Context context) {
        return new AdRequest.Builder().build();
    }
}
