/*
 * Robolectric tests of AdmobManager driven through MainActivity. setUp clears AdmobManager's
 * static state, the request configuration, the consent hooks, the recorded NPLApplication calls
 * and the licence. The test class itself is the rewarded load and show callback and appends each
 * event to events for an ordered comparison. Interstitial results are read from
 * ShadowNPLApplication.calls instead.
 */
package com.lorvotix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lorvotix.npl.MainActivity;
import com.lorvotix.npl.NPLApplication;

import consent.ConsentInformation;
import engine.ShadowNPLApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** AdmobManager from the launcher activity, over the stand-in ad and consent services. */
@RunWith(RobolectricTestRunner.class)
public class AdmobManagerTest implements AdmobManager.RewardedLoadCallback, AdmobManager.RewardedShowCallback {
    /**
     * Rewarded callback events, in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Kept so the rewarded test can destroy the activity at its end.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // AdmobManager keeps static state across tests in one JVM, so it is cleared by hand.
        AdmobManager.adsInitialized = false;
        AdmobManager.instance = null;
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        // Consent is given by default with no error; single tests change this.
        ConsentInformation.userConsents = true;
        ConsentInformation.requestError = null;
        ShadowNPLApplication.calls.clear();
        // Ads run for a free licence; the interstitial test shows a pro licence at load time
        // giving no ad.
        NPLApplication.setLicenseFree();
    }

    private Activity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchGathersConsentThenInitializes() throws Exception {
        NPLApplication.setLicenseTrial();
        Activity activity = launch();
        assertTrue(AdmobManager.adsInitialized);
        // A trial licence is found free after launch.
        assertTrue(NPLApplication.isLicenseFree());
        // The launch callback already loaded an interstitial, so a show succeeds.
        assertTrue(AdmobManager.showInterstitialAd(null));

        // The kept consent starts the SDK before the consent callback; the test device is told.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c");
        // The test id is the MD5 of ANDROID_ID as 32 upper-case hex digits; %032X keeps leading
        // zeros that BigInteger would drop.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("4f2a9c".getBytes());
        List<String> ids = List.of(String.format("%032X", new BigInteger(1, md5)));
        AdmobManager.initialize(activity, true, ids, 2, status -> events.add("init"));
        // The toast shows that this device matched a test id, along with the debug value 2.
        assertEquals(" (TEST_DEVICE_ID) (debugTest: 2)", ShadowToast.getTextOfLatestToast());
        // The init callback runs only after idling, so events is still empty before this.
        idle();
        assertEquals(List.of("init"), events);
    }

    @Test
    public void refusedConsentStartsNoAds() {
        ConsentInformation.userConsents = false;
        launch();
        // Refused consent leaves the ad SDK uninitialised.
        assertFalse(AdmobManager.adsInitialized);
    }

    @Test
    public void interstitialThroughJni() {
        launch();
        // First show: showed; closeAd then dismisses it, so the next show finds no ad and records
        // return_false.
        NPLApplication.jniShowInterstitialAd();
        idle();
        MobileAds.closeAd();
        idle();
        NPLApplication.jniShowInterstitialAd();

        AdmobManager.loadInterstitial(AdmobManager.interstitialAdUnitId, null);
        idle();
        // Two shows of one loaded ad with no idle between them: the first is shown, the second
        // fails as already shown.
        NPLApplication.jniShowInterstitialAd();
        NPLApplication.jniShowInterstitialAd();
        idle();
        // The failed show leaves no ad to show.
        assertFalse(AdmobManager.showInterstitialAd(null));

        AdmobManager.resetInterstitial();
        NPLApplication.setLicensePro();
        AdmobManager.loadInterstitial(AdmobManager.interstitialAdUnitId, null);
        idle();
        NPLApplication.setLicenseFree();
        // The ad was requested under a pro licence, so none is loaded and the show records
        // return_false.
        NPLApplication.jniShowInterstitialAd();
        assertEquals(List.of("onAdShowedFullScreenContent()", "onAdDismissedFullScreenContent()",
                "showInterstitialAd_return_false()", "onAdShowedFullScreenContent()",
                "onAdFailedToShowFullScreenContent(1: The ad has already been shown.)",
                "showInterstitialAd_return_false()"), ShadowNPLApplication.calls);
    }

    @Test
    public void rewardedLoadShowResetAndDestroy() {
        launch();
        // An empty unit id fails to load with code 1, and nothing can be shown.
        AdmobManager.loadRewarded("", this);
        idle();
        assertFalse(AdmobManager.showRewardedAd(this));
        AdmobManager.loadRewarded(AdmobManager.rewardedAdUnitId, this);
        idle();
        // Discards the loaded ad, so the show just after it fails.
        AdmobManager.resetRewarded();
        assertFalse(AdmobManager.showRewardedAd(this));
        AdmobManager.loadRewarded(AdmobManager.rewardedAdUnitId, this);
        idle();
        // Shown, then rewarded with amount 1 and type "reward"; closeAd dismisses it, and the ad
        // cannot be shown again.
        assertTrue(AdmobManager.showRewardedAd(this));
        idle();
        MobileAds.closeAd();
        idle();
        assertFalse(AdmobManager.showRewardedAd(this));
        assertEquals(List.of("loadFailed 1", "loaded", "loaded", "shown", "reward 1 reward", "dismissed"), events);

        controller.destroy();
        // Destroying the activity runs MainActivity.onDestroy, which clears the instance, so no
        // rewarded ad remains.
        assertNull(AdmobManager.instance);
        assertFalse(AdmobManager.canShowRewarded());
    }

    @Override
    public void onRewardedLoaded(RewardedAd ad) {
        events.add("loaded");
    }

    @Override
    public void onRewardedLoadFailed(RewardedAd ad, LoadAdError adError) {
        events.add("loadFailed " + adError.getCode());
    }

    @Override
    public void onRewardedShown(RewardedAd ad) {
        events.add("shown");
    }

    @Override
    public void onUserEarnedReward(RewardedAd ad, RewardItem reward) {
        events.add("reward " + reward.getAmount() + " " + reward.getType());
    }

    @Override
    public void onRewardedDismissed(RewardedAd ad) {
        events.add("dismissed");
    }

    @Override
    public void onRewardedShowFailed(RewardedAd ad, AdError adError) {
        // The expected event list has no showFailed, so any show failure in the rewarded test
        // fails it.
        events.add("showFailed");
    }
}
