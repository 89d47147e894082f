// Stand-in for the consent SDK's consent service, which is not served here. The user's answer is
// kept in the app's preferences: once given it is not asked again, and canRequestAds() reads it at
// once. The user consents unless a test sets userConsents or requestError, each for one request.
package consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class ConsentInformation {
    /** What the user answers when next asked. */
    public static boolean userConsents = true;
    /** When set, the next request fails with it. */
    public static ConsentError requestError = null;

    private static final String KEY = "consent_given";
    private final SharedPreferences prefs;

    public ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public boolean canRequestAds() {
        return prefs.getBoolean(KEY, false);
    }

    /** Asks the user unless an answer is kept; the listener gets the error, or null, on the main looper. */
    public void requestConsent(Consumer<ConsentError> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentError error = requestError;
            requestError = null;
            if (error == null && !prefs.contains(KEY)) {
                prefs.edit().putBoolean(KEY, userConsents).apply();
                userConsents = true;
            }
            listener.accept(error);
        });
    }
}
