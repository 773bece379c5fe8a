/* Stand-in for the mobile ads SDK: no network, no ad content; initialization completes on the main looper. */
package com.google.android.gms.ads.initialization;

/**
 * Called once the stand-in ads SDK has initialized.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
