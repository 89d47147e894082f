package com.lorvotix.npl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvotix.ads.AdmobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: NPLApplication from the manifest and the launcher activity set up to resumed, then
 * what the app holds and shows. Run with mvn -B -q test -Dtest=Start (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NPLApplication app = NPLApplication.getSharedInstance();
        System.out.println("app:        " + NPLApplication.getAppDescription() + " (" + NPLApplication.getAppKey() + ")");
        System.out.println("device:     " + NPLApplication.getDeviceDescription());
        System.out.println("version:    " + NPLApplication.getVersionCode() + ", newer available: " + NPLApplication.isNewVersionAvailable());
        System.out.println("licence:    " + app.getLicenseType() + " (free " + NPLApplication.isLicenseFree() + ")");
        System.out.println("provider:   " + NPLApplication.FILE_PROVIDER_AUTHORITY);
        System.out.println("main:       " + app.getMainActivity().getClass().getSimpleName() + " titled \"" + activity.getTitle() + "\", "
                + activity.getLifecycle().getCurrentState());
        System.out.println("ads:        initialized " + AdmobManager.adsInitialized + ", interstitial loading "
                + AdmobManager.isInterstitialLoading() + ", failed " + AdmobManager.isInterstitialFailed());
        System.out.println("price:      \"" + NPLApplication.billingGetPriceJNI() + "\"");
        System.out.println("toasts:     " + ShadowToast.shownToastCount() + ", last \"" + ShadowToast.getTextOfLatestToast() + "\"");
    }
}
