package common;

/** Ad unit ids of the app's banner and interstitial (the ads SDK's public test units). */
public final class AdUnitIds {
    public static final String BANNER = "ca-app-pub-3940256099942544/9214589741";
    public static final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Holds constants only; no instances.
     */
    private AdUnitIds() {
    }
}
