/* Stand-in for the mobile ads SDK: no network, no ad content; an error is a plain message. */
package com.google.android.gms.ads;

/**
 * An error reported by the stand-in ads SDK.
 */
public class AdError {

    private final String message;

    /**
     * Holds only a message; the real AdError also carries a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
