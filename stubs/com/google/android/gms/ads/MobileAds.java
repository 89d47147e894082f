// Stand-in for the Google Mobile Ads SDK's MobileAds, which is not served here. It answers on the
// main looper. A shown full-screen ad stays open until closeAd(), the user closing it, is called.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    static RequestConfiguration configuration = new RequestConfiguration.Builder().build();
    /**
     * Only recorded here; no ad in these stubs plays sound.
     */
    static boolean appMuted = false;
    private static FullScreenContentCallback openAd = null;

    public static String getVersion() {
        return "23.6.0";
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.uptimeMillis();
        post(() -> {
            Map<String, AdapterStatus> statusMap = new HashMap<>();
            // One entry keyed by this class's name stands in for the SDK's per-adapter map, with
            // latency measured from initialize to this post.
            statusMap.put(MobileAds.class.getName(), new AdapterStatus("Ready", (int) (SystemClock.uptimeMillis() - start)));
            listener.onInitializationComplete(new InitializationStatus(statusMap));
        });
    }

    /**
     * Stand-in only: shows a full-screen ad, or reports a show failure when it was shown before,
     * and then calls reward (if any). Returns true: the ad counts as shown from now on.
     */
    public static boolean show(FullScreenContentCallback callback, boolean shownBefore, Runnable reward) {
        post(() -> {
            if (shownBefore) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            openAd = callback;
            callback.onAdShowedFullScreenContent();
            if (reward != null) {
                reward.run();
            }
        });
        // Always true, even when the show then fails.
        return true;
    }

    /** Stand-in only: the user closes the open ad, which reports it dismissed. */
    public static void closeAd() {
        FullScreenContentCallback callback = openAd;
        openAd = null;
        post(callback::onAdDismissedFullScreenContent);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
