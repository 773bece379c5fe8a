/* Stand-in for the mobile ads SDK: no network, no ad content; the status carries no data. */
package com.google.android.gms.ads.initialization;

/**
 * Initialization status of the stand-in ads SDK.
 */
public interface InitializationStatus {
}
