// Billing as the app joins it: NPLApplication from the manifest connects at start (answered on the main looper,
// so hooks called before start() are what the service holds then); the launcher activity buys and restores.
package billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.lorvotix.npl.MainActivity;
import com.lorvotix.npl.NPLApplication;
import com.lorvotix.npl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Before
    public void setUp() {
        // BillingClient keeps its settings in static state, so it is reset first to keep one
        // test's products, purchases and codes out of the next.
        BillingClient.reset();
    }

    private static void start() {
        // setup creates, starts and resumes the activity; idling then runs the queued connection,
        // product and owned-purchase answers.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void purchase() {
        // Idling after the call lets the purchase's queued callbacks run before any assertion.
        NPLApplication.billingPurchaseJNI();
        idle();
    }

    private static void restore() {
        NPLApplication.billingRestoreJNI();
        idle();
    }

    private static void assertToast(int id) {
        assertEquals(NPLApplication.getSharedInstance().getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseWarnsWhileNotConnected() {
        BillingClient.setResponseCode(SERVICE_UNAVAILABLE);
        start();
        // No idle here: the not-ready toast comes straight from the call.
        NPLApplication.billingPurchaseJNI();
        assertToast(R.string.billing_not_ready);
    }

    @Test
    public void purchaseMakesTheLicenceProOnlyWhenPaid() {
        BillingClient.listProduct("", "1,99 €");
        start();
        // An unpaid purchase leaves the licence free; after payNextPurchase, the following
        // purchase makes it pro and shows the success toast.
        purchase();
        assertTrue(NPLApplication.isLicenseFree());

        BillingClient.payNextPurchase();
        purchase();
        assertTrue(NPLApplication.isLicensePro());
        assertToast(R.string.purchase_success);
    }

    @Test
    public void restoreFindsOnlyOwnedPurchases() {
        start();
        restore();
        // With nothing owned, a restore shows purchase_not_found.
        assertToast(R.string.purchase_not_found);

        BillingClient.setResponseCode(ERROR);
        restore();
        // A failed restore shows restore_failed followed by "errCode: " and the response code.
        assertEquals(NPLApplication.getSharedInstance().getString(R.string.restore_failed) + "errCode: " + ERROR,
                ShadowToast.getTextOfLatestToast());

        BillingClient.setResponseCode(OK);
        // Once a purchase is owned, a restore makes the licence pro and shows purchase_restored.
        BillingClient.own("");
        restore();
        assertTrue(NPLApplication.isLicensePro());
        assertToast(R.string.purchase_restored);
    }

    @Test
    public void priceIsTheListedProductsOrNone() {
        BillingClient.listProduct("", "1,99 €");
        assertEquals("", NPLApplication.billingGetPriceJNI()); // not fetched yet
        start();
        assertEquals("1,99 €", NPLApplication.billingGetPriceJNI());
    }

    @Test
    public void anOwnedAcknowledgedPurchaseAtStartMakesTheLicencePro() {
        // The owned-purchase query at start alone is enough to make the licence pro.
        BillingClient.own("");
        start();
        assertTrue(NPLApplication.isLicensePro());
    }

    @Test
    public void eachBillingErrorShowsItsToast() {
        BillingClient.listProduct("", "1,99 €");
        start();
        // Both unavailable codes share one toast; any other failure shows billing_error.
        int[][] toasts = {{BILLING_UNAVAILABLE, R.string.billing_unavailable},
                {SERVICE_UNAVAILABLE, R.string.billing_unavailable}, {ERROR, R.string.billing_error}};
        for (int[] toast : toasts) {
            BillingClient.setResponseCode(toast[0]);
            purchase();
            assertToast(toast[1]);
        }

        BillingClient.setResponseCode(OK);
        BillingClient.payNextPurchase();
        // No idle yet, so the response code can change before the queued callbacks run.
        NPLApplication.billingPurchaseJNI();
        BillingClient.setResponseCode(ERROR); // paid, but the acknowledgement fails
        idle();
        assertToast(R.string.acknowledge_warning);

        BillingClient.setResponseCode(OK);
        purchase(); // owned already
        // An item already owned is reported as restored, not as an error.
        assertToast(R.string.purchase_restored);
        assertTrue(NPLApplication.isLicensePro());
    }
}
