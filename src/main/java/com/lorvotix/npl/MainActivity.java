/*
 * Launcher activity built on MediaActivity, so it can open the camera and the gallery. Ads start
 * in onCreate and are torn down in onDestroy.
 */
package com.lorvotix.npl;

import android.os.Bundle;

import com.lorvotix.ads.AdmobManager;

import media.MediaActivity;

/** The launcher activity: starts the ads and asks for the first interstitial. */
public class MainActivity extends MediaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback runs once the ad SDK reports its status; only then is an interstitial
        // requested.
        AdmobManager.initialize(this, true, null, 0, status -> NPLApplication.requestInterstitialAdIfNeeded());
    }

    @Override
    protected void onDestroy() {
        // Clears AdmobManager's instance for this activity before the activity itself is torn
        // down.
        AdmobManager.destroy(this);
        super.onDestroy();
    }
}
