/* Stand-in for the mobile ads SDK: no network, no ad content; an error is a code, message and domain. */
package com.google.android.gms.ads;

/**
 * An error reported by the stand-in ads SDK.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
