// Stand-in for the Google Mobile Ads SDK's NativeAd, which is not served here. AdmobManager never
// loads one, so only its release is declared.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
