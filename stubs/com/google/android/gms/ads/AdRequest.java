// Stand-in for the Google Mobile Ads SDK's AdRequest, which is not served here. It also answers
// loads: the ad for a well-formed ad unit id (ca-app-pub-<digits>/<digits>), else a LoadAdError.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** True when the test device ids hold this device's id: the uppercase MD5 hex of ANDROID_ID. */
    public boolean isTestDevice(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            return MobileAds.configuration.testDeviceIds.contains(String.format("%032X", new BigInteger(1, md5)));
        } catch (Exception e) {
            return false;
        }
    }

    /** Stand-in only: answers a load of ad for adUnitId on the main looper. */
    public static <AdT> void answerLoad(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        MobileAds.post(() -> {
            // Only the id's form is checked and no request is sent, so ca-app-pub-123/456 loads
            // and ca-app-pub-123 fails with code 1.
            if (adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: '" + adUnitId + "'"));
            }
        });
    }
}
