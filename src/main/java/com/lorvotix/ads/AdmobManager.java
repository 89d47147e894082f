/*
 * Wraps the Mobile Ads SDK for one activity behind static methods. initialize builds the shared
 * instance and gathers consent through ConsentManager, and the SDK is started once the consent
 * manager allows ad requests. After the SDK reports completion, adsInitialized is set, and callers
 * can load one interstitial and one rewarded ad at a time with loadInterstitial and loadRewarded,
 * then display them with showInterstitialAd and showRewardedAd. Per-format loaded-ad, loading and
 * failed fields form a small state machine that the is*, can* and reset* methods read or clear.
 * Every public static method catches exceptions and falls back to false or a no-op, so failures
 * appear only in logs.
 */
package com.lorvotix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorvotix.npl.NPLApplication;

import consent.ConsentError;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobManager {
    /**
     * Global switch: while false, isInterstitialFailed and isRewardedFailed report true, loads
     * return at once and both show methods return false.
     */
    public static boolean adsEnabled = true;

    /**
     * Set only inside the SDK's initialization-complete callback, so until that fires every load
     * is skipped and every show refused.
     */
    public static boolean adsInitialized = false;

    public static String rewardedAdUnitId = "ca-app-pub-3940256099942544/2247696110"; // Test or placeholder...
    public static String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712"; // Test or placeholder...
    public static String nativeAdUnitId = "ca-app-pub-3940256099942544/5224354917"; // Test or placeholder...

    /**
     * Used for consent gathering, SDK initialization, test-device detection and as the host of
     * every full-screen show.
     */
    private Activity activity = null;
    /**
     * Defaults to true and is overwritten by initialize's argument after gatherConsent returns;
     * canShowInterstitial is the only reader.
     */
    private boolean consentGiven = true;
    private OnInitializationCompleteListener initListener = null;
    /**
     * Raw list of test device ids handed to consent gathering and, when non-empty, to the SDK
     * request configuration.
     */
    private List testDeviceIds = null;
    /**
     * Read only to build the debug toast text in initializeAds.
     */
    private int debugLevel = 0;
    /**
     * Lets initializeAds run its body at most once per instance, although both gatherConsent and
     * onConsentResult may call it.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    private ConsentManager consentManager = null;
    /**
     * Target of every static method; replaced by each constructor call and cleared by destroy.
     */
    public static AdmobManager instance = null;
    /**
     * Read only in initializeAds, so a change made after initialization is not applied by this
     * class.
     */
    public static boolean appMuted = false;

    /**
     * Destroyed and cleared, together with its load time, in releaseAds.
     */
    private NativeAd nativeAd = null;
    private long nativeAdLoadTime = 0;
    private boolean nativeAdLoading = false;
    private boolean nativeAdFailed = false;

    /**
     * Non-null means an interstitial is loaded and not yet dismissed or failed to show;
     * interstitialLoading spans a load request until its callback, and interstitialFailed is set
     * on load or show failure and cleared by a new load or resetInterstitial.
     */
    private InterstitialAd interstitialAd = null;
    private boolean interstitialLoading = false;
    private boolean interstitialFailed = false;

    /**
     * Holds a loaded rewarded ad until it is dismissed or fails to show; loadRewarded starts no
     * new load while it is non-null.
     */
    private RewardedAd rewardedAd = null;

    private boolean rewardedLoading = false;

    /**
     * Set only when a rewarded load fails; cleared when a load starts or by resetRewarded.
     */
    private boolean rewardedFailed = false;

    /**
     * Dismissed and show-failed receive the ad captured before the field is cleared; shown
     * receives the field's current value.
     */
    public interface InterstitialShowCallback {
        void onInterstitialDismissed(InterstitialAd ad);
        void onInterstitialShown(InterstitialAd ad);
        void onInterstitialShowFailed(InterstitialAd ad, AdError adError);
    }

    /**
     * onRewardedLoadFailed is passed the manager's current rewardedAd field rather than a loaded
     * ad; loadRewarded only starts a load while that field is null.
     */
    public interface RewardedLoadCallback {
        void onRewardedLoaded(RewardedAd ad);
        void onRewardedLoadFailed(RewardedAd ad, LoadAdError adError);
    }

    /**
     * The first three come from the SDK full-screen callback and onUserEarnedReward from the
     * reward listener; each is skipped once rewardedAd has been cleared.
     */
    public interface RewardedShowCallback {
        void onRewardedDismissed(RewardedAd ad);
        void onRewardedShown(RewardedAd ad);
        void onRewardedShowFailed(RewardedAd ad, AdError adError);

        void onUserEarnedReward(RewardedAd ad, RewardItem reward);
    }

    public interface InterstitialLoadCallback {
    }

    /**
     * Registers itself as the static instance at once, replacing any previous one without
     * releasing its ads; consent and SDK start are left to gatherConsent.
     */
    public AdmobManager(Activity activity, OnInitializationCompleteListener listener, List devIds, int debugTest) {
        instance = this;
        this.activity = activity;
        this.initListener = listener;
        this.testDeviceIds = devIds;
        this.debugLevel = debugTest;
    }

    /**
     * Hands onConsentResult to the consent manager as the completion callback, and also checks
     * canRequestAds right away so that, when ads can already be requested, initialization starts
     * without waiting; initStarted keeps the second call from initializing again.
     */
    private void gatherConsent() {
        try {
            // Log the Mobile Ads SDK version.
            Log.d("NPLAdmobManager", "Google Mobile Ads SDK Version: " + MobileAds.getVersion());

            // Obtained with the application context rather than the activity.
            consentManager = ConsentManager.getInstance(activity.getApplicationContext());

            consentManager.gatherConsent(this.activity, testDeviceIds, error -> {
                onConsentResult(error);
            });

            if (consentManager.canRequestAds()) {
                initializeAds();
            }

        } catch (Exception ex) {
            // Any exception stops here, leaving the SDK uninitialized and adsInitialized false.
            ex.printStackTrace();
        }
    }


    /**
     * Only the native ad is destroyed; the interstitial and rewarded references are just dropped.
     */
    private void releaseAds() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
                nativeAdLoadTime = 0;
            }

            if (interstitialAd != null) {
                interstitialAd = null;
            }

            if (rewardedAd != null) {
                rewardedAd = null;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * True only when the license check passes, ads are enabled and initialized, an instance exists
     * and consentGiven is true.
     */
    public static boolean canShowInterstitial() {
        try {
            if (!NPLApplication.isLicenseFree()) {
                return false;
            }
            if (!adsEnabled || !adsInitialized || instance == null || instance.consentGiven == false) {
                return false;
            }

            isInterstitialFailed();

            return true;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the interstitial check there is no license or consent test; before initialization
     * isRewardedFailed reports true, so this also returns false then.
     */
    public static boolean canShowRewarded() {
        try {
            if (!adsEnabled || !adsInitialized) {
                return false;
            }
            if (instance == null) {
                return false;
            }

            if (isRewardedFailed()) {
                return false;
            }

            return true;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }



    /**
     * Clears the shared instance after releasing its ads; adsInitialized is left unchanged.
     */
    public static void destroy(Context context) {
        try {
            if (instance != null) {
                instance.releaseAds();
                instance = null;
            }
        }
        catch (Exception ignore) {

        }
    }

    /**
     * Drops any loaded ad and clears both flags, so the next loadInterstitial call issues a fresh
     * request even after a failure.
     */
    public static void resetInterstitial() {
        try {
            if (instance == null) {
                return;
            }

            instance.interstitialAd = null;
            instance.interstitialLoading = false;
            instance.interstitialFailed = false;

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Same as resetInterstitial for the rewarded fields, letting loadRewarded request again.
     */
    public static void resetRewarded() {
        try {
            if (instance == null) {
                return;
            }

            instance.rewardedAd = null;
            instance.rewardedLoading = false;
            instance.rewardedFailed = false;

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Returns true once show has been requested, not when the ad is displayed; the outcome arrives
     * through the callback. Dismissal or show failure clears rewardedAd so loadRewarded can load
     * again, but a show failure does not set rewardedFailed.
     */
    public static boolean showRewardedAd(RewardedShowCallback callback) {
        try {
            if (adsEnabled && adsInitialized && instance != null && instance.rewardedAd != null && !isRewardedLoading() && !isRewardedFailed() && canShowRewarded() ) {
                // Captured so the callbacks keep using this instance even if the static field is
                // later replaced.
                AdmobManager manager = instance;
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The callback runs before the field is cleared so it still
                                // receives the ad.
                                if (callback != null && manager.rewardedAd != null) {
                                    callback.onRewardedDismissed(manager.rewardedAd);
                                }

                                manager.rewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                if (callback != null && manager.rewardedAd != null) {
                                    callback.onRewardedShowFailed(manager.rewardedAd, adError);
                                }

                                manager.rewardedAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                if (callback != null && manager.rewardedAd != null) {
                                    callback.onRewardedShown(manager.rewardedAd);
                                }
                            }
                        };

                // Registered before show so events raised by the show are routed through it.
                manager.rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                OnUserEarnedRewardListener onUserEarnedReward = new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if (callback != null && manager.rewardedAd != null) {
                            callback.onUserEarnedReward(manager.rewardedAd, rewardItem);
                        }
                    }
                };

                manager.rewardedAd.show(manager.activity, onUserEarnedReward);
                return true;
            }

            return false;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * getAndSet returns the old value, so the first caller sees false and proceeds while a later
     * caller sees true and returns. The test-device configuration is set before initialize so
     * requests use it, and initialization completes asynchronously in the listener.
     */
    private void initializeAds() {
        try {
            if (initStarted.getAndSet(true)) {
                return;
            }

            // Stays empty, and no toast appears, unless this device is detected as a test device.
            String debugTestString = "";

            // Initialize the Mobile Ads SDK.
            if (testDeviceIds != null && testDeviceIds.size() > 0) {
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }

            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Set before the app listener runs so that listener already sees the ads as
                    // initialized.
                    adsInitialized = true;
                    try {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            String.format(
                                    "Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status.getDescription(), status.getLatency());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (initListener != null) {
                        initListener.onInitializationComplete(initializationStatus);
                    }
                }
            });

            // Mute state is applied right after the initialize call, without waiting for
            // completion.
            MobileAds.setAppMuted(appMuted);

            AdRequest adRequest = new AdRequest.Builder().build();
            boolean isTestDevice = adRequest.isTestDevice(activity);
            if (isTestDevice) {
                debugTestString += " (TEST_DEVICE_ID) ";
            }
            // For example, on a test device with debugLevel 2 the toast reads " (TEST_DEVICE_ID)
            // (debugTest: 2)".
            if (!debugTestString.isEmpty()) {
                Toast.makeText(activity, debugTestString + String.format("(debugTest: %d)", debugLevel), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Creates a new instance that replaces any earlier one, starts consent gathering, then stores
     * consentGiven once gatherConsent has returned.
     */
    public static void initialize(Activity activity, boolean consentGiven, List devIds, int debugTest, OnInitializationCompleteListener listener) {
        try {
            instance = new AdmobManager(activity, listener, devIds, debugTest);
            instance.gatherConsent();
            instance.consentGiven = consentGiven;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports true while ads are disabled or not initialized, so callers treat that state as a
     * failure; with no instance it reports false.
     */
    public static boolean isInterstitialFailed() {
        try {
            if (!adsEnabled ||  !adsInitialized) {
                return true;
            }
            if (instance == null) {
                return false;
            }
            return instance.interstitialFailed;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * False whenever the license check fails, ads are off or uninitialized, or no instance exists.
     */
    public static boolean isInterstitialLoading() {
        try {
            if (!NPLApplication.isLicenseFree()) {
                return false;
            }
            if (!adsEnabled ||  !adsInitialized) {
                return false;
            }
             if (instance == null) {
                return false;
            }
            return instance.interstitialLoading;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }


    /**
     * Same scheme as isInterstitialFailed for the rewarded failure flag.
     */
    public static boolean isRewardedFailed() {
        try {
            if (!adsEnabled ||  !adsInitialized) {
                return true;
            }
            if (instance == null) {
                return false;
            }
            return instance.rewardedFailed;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * False while ads are off or uninitialized or no instance exists; otherwise the current
     * rewarded loading flag.
     */
    public static boolean isRewardedLoading() {
        try {
            if (!adsEnabled ||  !adsInitialized) {
                return false;
            }
            if (instance == null) {
                return false;
            }

            return instance.rewardedLoading;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * An error is only logged; whether the SDK starts depends solely on canRequestAds, and
     * onConsentGathered is called last, after any initialization call.
     */
    private void onConsentResult(ConsentError error) {
        if (error != null) {
            // Consent not obtained in current session.
            Log.w("NPLAdmobManager", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
        if (consentManager.canRequestAds()) {
            initializeAds();
        }
        consentManager.onConsentGathered();
    }

    /**
     * The license check comes first; a loaded interstitial that is neither loading nor marked
     * failed is required. Returns true once show has been requested, with the outcome reported
     * through the callback.
     */
    public static boolean showInterstitialAd(InterstitialShowCallback callback) {
        try {
            if (!NPLApplication.isLicenseFree()) {
                return false;
            }
            if (adsEnabled && adsInitialized && instance != null && instance.interstitialAd != null && !isInterstitialLoading() && !isInterstitialFailed() && canShowInterstitial()) {
                AdmobManager manager = instance;

                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The ad is read before the field is cleared so the callback gets
                                // it, and the null field lets loadInterstitial load again.
                                InterstitialAd ad = manager.interstitialAd;
                                manager.interstitialAd = null;

                                if (callback != null) {
                                    callback.onInterstitialDismissed(ad);
                                }

                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                InterstitialAd ad = manager.interstitialAd;
                                manager.interstitialAd = null;
                                // Marks the failure, so isInterstitialFailed reports true until
                                // the next load or resetInterstitial.
                                manager.interstitialFailed = true;

                                if (callback != null) {
                                    callback.onInterstitialShowFailed(ad, adError);
                                }

                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                if (callback != null) {
                                    // The field still holds the shown ad here, since it is cleared
                                    // only on dismissal or show failure.
                                    callback.onInterstitialShown(manager.interstitialAd);
                                }
                                Log.d("TAG", "The ad was shown.");
                            }
                        };

                manager.interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);

                if (manager.interstitialAd != null) {
                    manager.interstitialAd.show(manager.activity);
                    return true;
                }
            }
            return false;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * Allows one rewarded load at a time: with loading true or an ad held it returns. For example,
     * two quick calls: the first sets rewardedLoading, the second returns at the guard, and after
     * onAdLoaded the held ad keeps blocking loads until it is dismissed or fails to show.
     */
    public static void loadRewarded(String adUnitId, RewardedLoadCallback callback) {
        try {
            if (!adsEnabled ||  !adsInitialized) {
                return;
            }
            AdmobManager manager = instance;
            Activity activity = manager.activity;

            if (manager.rewardedLoading == true || manager.rewardedAd != null) {
                return;
            }

            manager.rewardedLoading = true;
            manager.rewardedFailed = false;

            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(
                    activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.

                            if (callback != null) {
                                // The callback runs before the fields change, so inside it
                                // isRewardedLoading is still true and isRewardedFailed still
                                // false.
                                callback.onRewardedLoadFailed(manager.rewardedAd, loadAdError);
                            }
                            Log.i("NPLAdmobManager", loadAdError.getMessage());
                            manager.rewardedAd = null;
                            manager.rewardedLoading = false;
                            manager.rewardedFailed = true;

                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            if (callback != null) {
                                // The callback runs before the ad is stored, so a showRewardedAd
                                // call made inside it returns false because rewardedAd is still
                                // null.
                                callback.onRewardedLoaded(ad);
                            }
                            manager.rewardedAd = ad;
                            manager.rewardedLoading = false;
                            Log.i("NPLAdmobManager", "onAdLoaded");
                        }
                    });
        }
        catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Same one-at-a-time scheme as loadRewarded, with the license check first; loading starts only
     * when no interstitial is loading or held.
     */
    public static void loadInterstitial(String adUnitId, InterstitialLoadCallback callback) {
        try {
            if (!NPLApplication.isLicenseFree()) {
                return;
            }
            if (!adsEnabled ||  !adsInitialized) {
                return;
            }
            AdmobManager manager = instance;
            Activity activity = manager.activity;

            if (manager.interstitialLoading == true || manager.interstitialAd != null) {
                return;
            }

            manager.interstitialLoading = true;
            manager.interstitialFailed = false;

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(
                    activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // The interstitialAd reference will be null until
                            // an ad is loaded.
                            manager.interstitialAd = ad;
                            // Loading ends only once the ad is stored, so the show method's checks
                            // pass from here on.
                            manager.interstitialLoading = false;
                            Log.i("NPLAdmobManager", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i("NPLAdmobManager", loadAdError.getMessage());
                            manager.interstitialAd = null;
                            manager.interstitialLoading = false;
                            // Stays true until the next load starts or resetInterstitial runs, and
                            // the show method refuses to show meanwhile.
                            manager.interstitialFailed = true;
                        }
                    });
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
