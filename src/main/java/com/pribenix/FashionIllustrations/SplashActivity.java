/*
 * Shows the splash layout, then immediately opens HomeActivityPRIBENIX with a fade and finishes
 * itself, so the splash is not left on the back stack.
 */
package com.pribenix.FashionIllustrations;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {

    private boolean homeActivityStarted = false;

    /**
     * Guarded by homeActivityStarted, so a repeated call never starts a second home activity or
     * calls finish() twice.
     */
    private void startHomeActivity() {
        if (homeActivityStarted) {
            android.util.Log.d("SplashActivity", "startHomeActivity() already called, skipping...");
            return;
        }

        homeActivityStarted = true;
        android.util.Log.d("SplashActivity", "Starting HomeActivityPRIBENIX");

        Intent intent = new Intent(this, HomeActivityPRIBENIX.class);
        startActivity(intent);

        // Called right after startActivity so the fade applies to this hand-off rather than the
        // default animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The keep-on-screen condition returns false, so the system splash is dismissed at once;
        // installSplashScreen must run before super.onCreate.
        androidx.core.splashscreen.SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(() -> false);
        super.onCreate(icicle);

        setContentView(R.layout.activity_splash);

        startHomeActivity();
    }
}
