/* Stand-in for the mobile ads SDK: no network, no ad content; a request carries no data. */
package com.google.android.gms.ads;

/**
 * An ad request of the stand-in ads SDK.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
