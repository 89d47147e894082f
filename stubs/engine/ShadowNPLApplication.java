// Stand-in for the engine's native side of NPLApplication, which is not served here: a Robolectric
// shadow that records each native callback as "name(message)" in calls.
package engine;

import com.lorvotix.npl.NPLApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@Implements(NPLApplication.class)
public class ShadowNPLApplication extends ShadowApplication {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void nativeOnJniShowInterstitialAd(String callbackName, String msg) {
        calls.add(callbackName + "(" + msg + ")");
    }
}
