/*
 * A static field keeps one ConsentManager per context, each wrapping a ConsentInformation built
 * for that context. gatherConsent sets a busy flag and hands the listener to requestConsent. The
 * flag stays set until the caller calls onConsentGathered, so the caller must call it when
 * gathering completes or every later request is ignored. canRequestAds asks the same
 * ConsentInformation.
 */
package com.lorvotix.ads;

import android.app.Activity;
import android.content.Context;

import consent.ConsentError;
import consent.ConsentInformation;

import java.util.List;

/** Gathers the user's consent to ads through the consent service, one gathering at a time. */
public class ConsentManager {
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(ConsentError error);
    }

    private static ConsentManager instance = null;
    private final Context context;
    private final ConsentInformation consentInformation;
    /**
     * The busy flag read by gatherConsent and cleared only by onConsentGathered.
     */
    private boolean gathering = false;

    private ConsentManager(Context context) {
        this.context = context;
        consentInformation = new ConsentInformation(context);
    }

    /** One per application context, so a new application gets its own. */
    public static ConsentManager getInstance(Context context) {
        // Compared by identity, so passing another context replaces the instance, along with its
        // ConsentInformation and its busy flag.
        if (instance == null || instance.context != context) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /** Asks for consent unless a gathering is in progress; the listener gets the error, or null. */
    public void gatherConsent(Activity activity, List testDeviceIds, OnConsentGatheringCompleteListener listener) {
        if (gathering) {
            // A request while busy is dropped silently, and its listener is never called.
            return;
        }
        gathering = true;
        consentInformation.requestConsent(listener::consentGatheringComplete);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /** Ends the gathering, so the next gatherConsent asks again. */
    public void onConsentGathered() {
        gathering = false;
    }
}
