/*
 * Sets up an Android application object that acts as a process-wide singleton and hub for
 * licensing, billing, ads, media picking and per-activity deferred work. onCreate stores the
 * instance in a static, runs a one-time startup that reads version codes, creates the bundle and
 * resume-queue maps, opens the preference store and restores the saved license type, and then
 * starts billing. The license is an int kept in the preference store; billing callbacks and
 * restore move it to LICENSE_PRO. Static @Keep entry points let native code purchase, restore,
 * read the price or show an interstitial, and the ad outcome is reported back through a native
 * method. Work for an activity can be queued by class and runs when an activity of that class is
 * resumed.
 */
package com.lorvotix.npl;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.joanzapata.iconify.Iconify;
import com.lorvotix.ads.AdmobManager;

import util.DeviceInfo;
import util.PreferenceStore;

import media.MediaActivity;

import base.BaseApplication;

import icons.IconFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import log.ErrorLogger;

import picker.CancelListener;
import picker.FileSelectListener;
import picker.PickerDialog;
import picker.PickerItem;
import picker.PickerOptions;

import billing.BillingEventListener;
import billing.BillingManager;

import model.BillingError;
import model.ProductInfo;
import model.PurchaseInfo;

import product.ProductType;

public class NPLApplication extends BaseApplication {
    public final String TAG = "SPLApplication";
    /**
     * Returns null until onCreate has run, so every static accessor below that goes through it
     * fails with a NullPointerException if called earlier.
     */
    public static NPLApplication getSharedInstance() {
        return sharedInstance;
    }
    static public void setSharedInstance(NPLApplication sharedInstance_){
        sharedInstance = sharedInstance_;
    }
    static private NPLApplication sharedInstance = null;

    /**
     * Code elsewhere compares license values only for equality, never by order.
     */
    public static int LICENSE_NONE = 0;
    public static int LICENSE_FREE = 1;
    public static int LICENSE_TRIAL = 2;
    public static int LICENSE_PRO = 3;
    public static int LICENSE_PREMIUM = 4;
    /**
     * When true, initBilling registers the product as consumable, and the default billing-error
     * branch shows the raw error text.
     */
    public static boolean IS_TEST_MODE = false;

    public static int getVersionCode() {
        return getSharedInstance().versionCode;
    }
    public static void setVersionCode(int versionCode_) {
        getSharedInstance().versionCode = versionCode_;
    }

    /**
     * onStartup sets this to the installed version code, so isNewVersionAvailable stays false
     * until something calls setNewVersionCode with a higher value.
     */
    public static int getNewVersionCode() {
        return getSharedInstance().newVersionCode;
    }
    public static void setNewVersionCode(int newVersionCode_) {
        getSharedInstance().newVersionCode = newVersionCode_;
    }

    private int versionCode = 0;
    private int newVersionCode = 0;

    /**
     * Created in onStartup and set to null in onCleanup, so getPref returns null outside that
     * window.
     */
    private PreferenceStore pref = null;
    public static PreferenceStore getPref() {
        return getSharedInstance().pref;
    }

    /**
     * Starts as LICENSE_FREE and is overwritten in onStartup with the value saved under
     * PREF_KEY_CURRENT_LICENSE_TYPE.
     */
    protected int licenseType = LICENSE_FREE;

    public int getLicenseType() {
        return licenseType;
    }
    /**
     * Every change, even to the same value, also resets the trial timestamp to 0 and saves the new
     * type at once, so the next process start restores it.
     */
    public void setLicenseType(int licenseType_) {
        licenseType = licenseType_;
        NPLApplication.getPref().putLong(PREF_KEY_TRIAL_LAST_TIME, 0L);
        NPLApplication.getPref().putInt(PREF_KEY_CURRENT_LICENSE_TYPE, licenseType);
    }

    public static boolean isLicenseFree() {
        return getSharedInstance().getLicenseType() == LICENSE_FREE;
    }

    public static boolean isLicensePro() {
        return getSharedInstance().getLicenseType() == LICENSE_PRO;
    }

    public static boolean isLicensePremium() {
        return getSharedInstance().getLicenseType() == LICENSE_PREMIUM;
    }

    public static void setLicenseFree() {
        getSharedInstance().setLicenseType(LICENSE_FREE);
    }

    public static void setLicenseTrial() {
        getSharedInstance().setLicenseType(LICENSE_TRIAL);
    }

    public static void setLicensePro() {
        getSharedInstance().setLicenseType(LICENSE_PRO);
    }

    public static void setLicensePremium() {
        getSharedInstance().setLicenseType(LICENSE_PREMIUM);
    }

    public static boolean isLicenseTrial() {
        return getSharedInstance().getLicenseType() == LICENSE_TRIAL;
    }

    /**
     * Empty until onStartup sets it to the package name plus a fixed suffix.
     */
    public static String FILE_PROVIDER_AUTHORITY = "";

    // Holds runnables for an activity class until that activity is resumed.
    public static class PendingRunnableQueue {
        /**
         * Runnables are kept in the order they were added and run in that order.
         */
        public List<Runnable> pendingRunnables = null;
        public Handler handler;

        public PendingRunnableQueue() {
            pendingRunnables = new ArrayList<>();
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Drains the list through the main-looper handler instead of inline, so queued work runs
         * after the current resume callback returns. The activity argument is not used. If one
         * runnable throws, the rest are not run, clear is skipped and they stay in the list.
         */
        public void runPending(final AppCompatActivity activity) {
            postWithDelay(new Runnable() {
                @Override
                public void run() {
                    if (pendingRunnables != null) {
                        Iterator<Runnable> it = pendingRunnables.iterator();
                        while (it.hasNext()) {
                            it.next().run();
                        }
                        pendingRunnables.clear();
                    }
                }
            }, 0);
        }

        /**
         * A null activity, or one not yet RESUMED, means the runnable is queued. Otherwise it runs
         * at once on the caller's thread.
         */
        public void runWhenResumed(AppCompatActivity activity, Runnable run) {
            if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                run.run();
            } else {
                pendingRunnables.add(run);
            }
        }

        /**
         * A delay of zero or less posts for the next loop pass; a positive delay uses postDelayed.
         */
        public void postWithDelay(Runnable runnable, int delayMs) {
            if (handler != null) {
                if (delayMs <= 0) {
                    handler.post(runnable);
                } else {
                    handler.postDelayed(runnable, delayMs);
                }
            }
        }

    }

    /**
     * Maps canonical class names to queues. Created in onStartup and set to null in onCleanup.
     */
    private static Map<String, PendingRunnableQueue> resumeQueues = null;

    /**
     * Only the queue for the activity's exact runtime class is drained; a queue stored under a
     * superclass name is not.
     */
    public static void execRunableListResumed(AppCompatActivity activity) {
        if (activity != null && resumeQueues != null) {
            String classKey = activity.getClass().getCanonicalName();
            PendingRunnableQueue queue = resumeQueues.get(classKey);
            if (queue != null) {
                queue.runPending(activity);
            }
        }
    }

    /**
     * The key is the activity's runtime class if an activity is given, else defaultClass. With a
     * null activity the runnable is always queued and waits for an activity of defaultClass to
     * resume. For anonymous or local classes getCanonicalName returns null, so they all share the
     * null key. resumeQueues must already exist, meaning startup has run.
     */
    public static void postRunableResumed(final Class<?> defaultClass, final AppCompatActivity activity, Runnable run) {
        if (run == null) return;

        Class<?> theClass;

        if (activity != null) {
            theClass = activity.getClass();
        } else {
            theClass = defaultClass;
        }
        String classKey = theClass.getCanonicalName();

        PendingRunnableQueue queue = resumeQueues.get(classKey);

        if (queue == null) {
            queue = new PendingRunnableQueue();
            resumeQueues.put(classKey, queue);
        }

        queue.runWhenResumed(activity, run);
    }

    /**
     * The flags are static, so onStartup runs at most once per process until shutdownOnce resets
     * them.
     */
    private void startupOnce() {
        if (startupDone == false) {
            onStartup();
            startupDone = true;
            cleanupDone = false;
        }
    }

    /**
     * Cleanup runs only after a startup, and only once per startup.
     */
    private void shutdownOnce() {
        if (startupDone == true && cleanupDone == false) {
            onCleanup();
            startupDone = false;
            cleanupDone = true;
        }
    }

    private static boolean startupDone = false;
    private static boolean cleanupDone = false;

    /**
     * The instance is stored first because onStartup and initBilling reach state through the
     * static accessors. initBilling comes after startupOnce because it needs the license type that
     * onStartup restores.
     */
    @Override
    public void onCreate() {
        setSharedInstance(this);
        super.onCreate();
        startupOnce();
        initBilling();
    }

    /**
     * Both version codes start at the installed version. Preferences use a store named after the
     * package, and the license defaults to LICENSE_FREE on first run. Every IconFont is registered
     * with Iconify so that "{icon-...}" tokens in the picker labels render as icons.
     */
    public void onStartup() {
        int verCode = AppUtils.getAppVersionCode();
        setVersionCode(verCode);
        setNewVersionCode(verCode);
        bundles = new HashMap<String, Bundle>();
        resumeQueues = new HashMap<String, PendingRunnableQueue>();

        String packageName = AppUtils.getAppPackageName();

        FILE_PROVIDER_AUTHORITY = packageName + ".spl_fileprovider";

        pref = PreferenceStore.getInstance(packageName + ".SPLApplication.mainPref");
        licenseType = pref.getInt(PREF_KEY_CURRENT_LICENSE_TYPE, LICENSE_FREE);
        ErrorLogger.init(this, true);

        for(IconFont icon : IconFont.values()) {
            Iconify.with(icon.getDescriptor());
        }
    }

    /**
     * After this the bundle and resume-queue methods dereference null maps, so they must not be
     * called until startup runs again.
     */
    public void onCleanup() {
        bundles.clear();
        bundles = null;

        resumeQueues.clear();
        resumeQueues = null;

        pref = null;
    }

    /**
     * The Pre hook runs before the framework handling and the Internal hook runs after it. Both
     * are empty here, and overriding them is how work is added around super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        onConfigurationChangedPre(newConfig);
        super.onConfigurationChanged(newConfig);
        onConfigurationChangedInternal(newConfig);
    }

    protected void onConfigurationChangedPre(Configuration newConfig) {
    }
    protected void onConfigurationChangedInternal(Configuration newConfig) {
    }

    /**
     * The toast is shown before either hook and before the framework handling.
     */
    @Override
    public void onLowMemory() {
        Toast.makeText(this, getString(R.string.low_memory), Toast.LENGTH_SHORT).show();
        onLowMemoryPre();
        super.onLowMemory();
        onLowMemoryInternal();
    }

    protected void onLowMemoryPre() {
    }

    protected void onLowMemoryInternal() {
    }

    /**
     * Android does not call onTerminate on production devices, so shutdownOnce normally runs only
     * in emulated processes.
     */
    @Override
    public void onTerminate() {
        shutdownOnce();
        super.onTerminate();
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        super.onActivityStarted(activity);
    }

    /**
     * This is where queued runnables are drained. Activities that are not AppCompatActivity are
     * ignored.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activity instanceof AppCompatActivity) {
            execRunableListResumed((AppCompatActivity) activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    public static String sharedPreferences_getString(SharedPreferences sharedPref, String key, String defaultValue) {
        return sharedPref.getString(key, defaultValue);
    }

    /**
     * commit writes synchronously and returns only after the write completes.
     */
    public static void sharedPreferences_putString(SharedPreferences sharedPref, String key, String data) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public static boolean sharedPreferences_getBoolean(SharedPreferences sharedPref, String key, boolean defaultValue) {
        return sharedPref.getBoolean(key, defaultValue);
    }

    /**
     * Overloaded by the boolean argument; this version stores a boolean under the key.
     */
    public static void sharedPreferences_putString(SharedPreferences sharedPref, String key, boolean data) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    /**
     * Chooses the permission set by API level. For example, API 31 gets permissionsApi30 (camera
     * and read storage), API 33+ gets the media read permissions, and older versions also ask for
     * write storage.
     */
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return permissionsApi33;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return permissionsApi30;
        } else {
            return permissionsLegacy;
        }
    }

    public static final String PREF_KEY_CURRENT_LICENSE_TYPE = "PREF_KEY_CURRENT_LICENSE_TYPE";
    public static final String PREF_KEY_TRIAL_LAST_TIME = "PREF_KEY_TRIAL_LAST_TIME";

    /**
     * Request codes that let permission results be told apart by the caller that asked.
     */
    public static final int PERMISSION_REQUEST_CODE__FIRST_RUN = 1;
    public static final int PERMISSION_REQUEST_CODE__OPEN_CAMERA = 2;
    public static final int PERMISSION_REQUEST_CODE__OPEN_GALLERY = 3;

    private static final String[] permissionsLegacy = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] permissionsApi30 = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] permissionsApi33 = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Builds "package#versionName", for example "a.b#1.2".
     */
    public static String getAppKey() {
        return AppUtils.getAppPackageName() + "#" + AppUtils.getAppVersionName();
    }

    public static String getAppName() {
        return AppUtils.getAppName();
    }

    public static String getAppNameLowerCase() {
        return AppUtils.getAppName().toLowerCase();
    }

    public static String getAppDescriptionWithCompany() {
        return AppUtils.getAppName() + " " + AppUtils.getAppVersionName() + " Android by Example Corp";
    }

    /**
     * For name "X", version name "1.2" and code 15 this gives "X 1.2.15 Android".
     */
    public static String getAppDescription() {
        return AppUtils.getAppName() + " " + AppUtils.getAppVersionName() + "." + AppUtils.getAppVersionCode() + " Android";
    }

    public static String getAppNameWithoutVersion() {
        return AppUtils.getAppName() + " Android";
    }

    public static String getAppSimpleDescription() {
        return AppUtils.getAppVersionName() + "." + AppUtils.getAppVersionCode() + " Android";
    }

    public static String getAppVersionNameCode() {
        return AppUtils.getAppVersionName() + "(" + AppUtils.getAppVersionCode() + ")";
    }

    /**
     * Uses the main activity's resources, so getMainActivity must return a non-null activity.
     */
    public static String getAppString(int resId) {
        return getSharedInstance().getMainActivity().getString(resId);
    }

    public static String getAppVersion() {
        return AppUtils.getAppVersionName() + "." + AppUtils.getAppVersionCode();
    }

    public static int getAppVersionCode() {
        return AppUtils.getAppVersionCode();
    }

    public static String getAppVersionName() {
        return AppUtils.getAppVersionName();
    }

    public static String getAppVersionName(String prefix, String suffix) {
        return prefix + AppUtils.getAppVersionName() + suffix;
    }

    public static String getAppPackageName() {
        return AppUtils.getAppPackageName();
    }

    public static int getAppUid() {
        return AppUtils.getAppUid();
    }

    /**
     * First tries the store app by pinning the intent package. If no activity handles that, it
     * retries without a package so any handler of the link opens it. An ActivityNotFoundException
     * from the second attempt reaches the caller.
     */
    public static void goAppMarket(AppCompatActivity activity, String linkUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Store app not installed: open the link with any handler
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            activity.startActivity(intent);
        }
    }

    /**
     * Produces text such as "brand model(android:13, API:33)".
     */
    public static String getDeviceDescription() {
        String osVersion = DeviceInfo.getOsVersion();
        int apiVersion = DeviceInfo.getApiVersion();
        String deviceBrand = DeviceInfo.getDeviceBrand();
        String deviceModel = DeviceInfo.getDeviceModel();

        return String.format("%s %s(android:%s, API:%d)", deviceBrand, deviceModel, osVersion, apiVersion);
    }

    /**
     * The default shared preferences, separate from the PreferenceStore used for license data.
     */
    public static SharedPreferences getSharedPref() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.getApp());
    }

    /**
     * All bundle methods lock on the class, so reads and writes from different threads are
     * serialized.
     */
    public static synchronized void setBundleForKey(String theKey, Bundle bundle) {
        bundles.put(theKey, bundle);
    }

    /**
     * All instances of a class share one bundle, because the key is the class's canonical name.
     */
    public static synchronized void setBundleForObject(Object obj, Bundle bundle) {
        String theKey = obj.getClass().getCanonicalName();

        setBundleForKey(theKey, bundle);
    }

    public static synchronized void removeBundleForKey(String theKey) {
        bundles.remove(theKey);
    }

    /**
     * A missing key creates an empty bundle and stores it, so later callers get the same instance
     * and see each other's writes. This method never returns null.
     */
    public static synchronized Bundle getBundleForKey(String theKey) {
        Bundle bundle = bundles.get(theKey);
        if (bundle == null) {
            bundle = new Bundle();
            bundles.put(theKey, bundle);
        }
        return bundle;
    }

    private static Map<String, Bundle> bundles;

    public static synchronized Bundle getBundleForObject(Object obj) {
        String theKey = obj.getClass().getCanonicalName();

        return getBundleForKey(theKey);
    }

    /**
     * The larger side of the display, for example 2400 for 1080x2400.
     */
    static public int getDisplyMaxSize(Activity activity) {
        Size displySize = getDisplySize(activity);

        return Math.max(displySize.getWidth(), displySize.getHeight());
    }

    static public Size getDisplySize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * With versionCode 15, newVersionCode 0 gives false and newVersionCode 17 gives true.
     */
    public static boolean isNewVersionAvailable() {
        return getNewVersionCode() > 0 && getNewVersionCode() > getVersionCode();
    }

    @Keep
    static public void billingPurchaseJNI() {
        getSharedInstance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSharedInstance().launchPurchase();
            }
        });
    }

    @Keep
    static public void billingRestoreJNI() {
        getSharedInstance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSharedInstance().launchRestore();
            }
        });
    }

    /**
     * Runs on the calling thread. It returns an empty string if product details have not been
     * fetched yet, or if any exception occurs.
     */
    @Keep
    static public String billingGetPriceJNI() {
        try {
            NPLApplication app = getSharedInstance();
            ProductInfo productInfo = app.getProductInfo(app.getBillingProductId());
            if (productInfo != null) {
                return productInfo.getPrice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Exceptions, such as a null main activity, are printed and swallowed. The ad outcome reaches
     * native code through nativeOnJniShowInterstitialAd.
     */
    @Keep
    static public void jniShowInterstitialAd() {
        try {
            getSharedInstance().getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSharedInstance().showInterstitialIfAllowed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A trial license is switched to free first, so calling this ends any trial. An ad is then
     * loaded only for a free license, and only when AdmobManager allows an interstitial.
     */
    public static void requestInterstitialAdIfNeeded() {
        try {
            NPLApplication app = getSharedInstance();
            if (app.isLicenseTrial()) {
                NPLApplication.setLicenseFree();
            }
            if (!app.isLicenseFree()) {
                return;
            }
            if (!AdmobManager.canShowInterstitial()) {
                return;
            }
            AdmobManager.loadInterstitial(AdmobManager.interstitialAdUnitId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the callback names sent from showInterstitialIfAllowed along with an error text or
     * an empty message.
     */
    @Keep
    public static native void nativeOnJniShowInterstitialAd(@NonNull String callbackName, @NonNull String msg);

    /**
     * Returns silently when billingManager is null, which happens when initBilling skipped setup
     * for Pro or Premium. purchasePending is set only after the flow starts, and the default
     * billing-error branch reads it.
     */
    public static void purchase(Activity activity, String kProdID) {
        NPLApplication app = getSharedInstance();
        if (app.billingManager == null) {
            return;
        }
        if (!app.billingManager.isReady()) {
            Toast.makeText(activity, activity.getString(R.string.billing_not_ready), Toast.LENGTH_SHORT).show();
        } else {
            app.billingManager.purchase(activity, kProdID);
            app.purchasePending = true;
        }
    }

    private void launchPurchase() {
        NPLApplication app = getSharedInstance();
        purchase(getSharedInstance().getMainActivity(), app.getBillingProductId());
    }

    private void launchRestore() {
        NPLApplication app = getSharedInstance();

        restorePurchase(getSharedInstance().getMainActivity(), app.getBillingProductId());
    }

    /**
     * Stops a second history query while one is running. handlePurchaseHistory clears it.
     */
    private boolean restorePending = false;
    /**
     * Queries in-app purchase history and passes the response to the activity's UI thread before
     * any toast or license change.
     */
    public static void restorePurchase(Activity activity, String kProdID) {
        NPLApplication app = getSharedInstance();
        if (app.restorePending) return;
        app.restorePending = true;

        BillingClient client = app.billingManager.getBillingClient();

        if (client.isReady()) {
            client.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult result, List purchases) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handlePurchaseHistory(activity, kProdID, result, purchases);
                                }
                            });
                        }
                    }
            );
        }
    }
    /**
     * The flag is cleared first so that a failed restore can be retried. A null list, or a code
     * other than OK or ITEM_ALREADY_OWNED, shows the failure toast with the code.
     * ITEM_ALREADY_OWNED counts as success even if the list does not contain the product. Success
     * saves the product flag and sets LICENSE_PRO, which is persisted.
     */
    static void handlePurchaseHistory(Activity activity, String kProdID, BillingResult result, List purchases) {
        getSharedInstance().restorePending = false;


        if (purchases == null || (result.getResponseCode() != BillingClient.BillingResponseCode.OK && result.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) {
            Toast.makeText(
                    activity,
                    activity.getString(R.string.restore_failed) + "errCode: " + result.getResponseCode(), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean handled = false;

        handled = getSharedInstance().billingManager.isPurchased(kProdID, purchases);

        if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            handled = true;
        }

        if (handled == false) {
            Toast.makeText(activity, activity.getString(R.string.purchase_not_found), Toast.LENGTH_SHORT).show();
        } else {
            getPref().putBoolean(kProdID, true);

            getSharedInstance().setLicenseType(LICENSE_PRO);
            Toast.makeText(activity, activity.getString(R.string.purchase_restored), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The single product id used for purchase, restore, price lookup and matching in every billing
     * callback.
     */
    public String getBillingProductId() {
        return "";
    }

    public String getBillingAppLicenseKey() {
        return "";
    }

    private boolean purchasePending = false;
    private BillingManager billingManager = null;
    /**
     * Skipped for Pro and Premium, which leaves billingManager null. Test mode registers the
     * product as consumable with auto-consume so it can be bought again. Otherwise it is
     * non-consumable and auto-acknowledged.
     */
    protected void initBilling() {
        if (getLicenseType() == LICENSE_PRO || getLicenseType() == LICENSE_PREMIUM) return;

        NPLApplication app = getSharedInstance();
        final NPLApplication app_ = getSharedInstance();

        if (IS_TEST_MODE) {
            Toast.makeText(app, "Test-Billing-Consumable!!", Toast.LENGTH_LONG).show();
            List kProdIDs = new ArrayList<String>();
            kProdIDs.add(app_.getBillingProductId());
            billingManager = (new BillingManager(this, app_.getBillingAppLicenseKey()))
                    .setConsumableIds(kProdIDs)
                    .autoAcknowledge()
                    .autoConsume()
                    .enableLogging()
                    .connect();
        } else {
            List kProdIDs = new ArrayList<String>();
            kProdIDs.add(app_.getBillingProductId());
            billingManager = (new BillingManager(this, app_.getBillingAppLicenseKey()))
                    .setNonConsumableIds(kProdIDs)
                    .autoAcknowledge()
                    .enableLogging()
                    .connect();
        }
        billingManager.setBillingEventListener(new BillingEventListener() {
            @Override
            public void onProductsPurchased(List purchases) {
                Log.d("", "onProductsPurchased");
            }

            // Product ids are matched case-insensitively. A match saves the product flag, grants
            // LICENSE_PRO and shows a success toast.
            @Override
            public void onPurchaseAcknowledged(PurchaseInfo purchaseInfo) {
                Context context = getSharedInstance();
                if (purchaseInfo.getProductId().equalsIgnoreCase(app_.getBillingProductId())) {
                    getPref().putBoolean(app_.getBillingProductId(), true);

                    getSharedInstance().setLicenseType(LICENSE_PRO);
                    Toast.makeText(context, context.getString(R.string.purchase_success), Toast.LENGTH_SHORT).show();
                }
            }

            // Replaces the whole cached list, which getProductInfo searches.
            @Override
            public void onProductsFetched(List skuDetails) {
                productInfos = skuDetails;
            }

            // Grants PRO only when the saved flag is still false, the id matches and the purchase
            // is acknowledged. Unacknowledged purchases are left alone. Once the flag is true,
            // every later purchase is skipped.
            @Override
            public void onPurchasedProductsFetched(ProductType productType, List purchases) {
                getSharedInstance();

                Iterator it = purchases.iterator();
                while (it.hasNext()) {
                    PurchaseInfo purchase = (PurchaseInfo) it.next();
                    String sku = purchase.getProductId();
                    boolean isAcknowledged = purchase.isAcknowledged();

                    if (!getPref().getBoolean(app_.getBillingProductId(), false) && sku.equalsIgnoreCase(app_.getBillingProductId())) {
                        if (isAcknowledged) {
                            getPref().putBoolean(app_.getBillingProductId(), true);
                            app_.setLicenseType(LICENSE_PRO);
                        }
                    }
                }
            }

            @Override
            public void onPurchaseConsumed(PurchaseInfo purchaseInfo) {
                Log.d("tag", "onPurchaseConsumed");
                getSharedInstance();

                purchaseInfo.getProductId();

            }

            // Every listed error clears purchasePending. ITEM_ALREADY_OWNED is treated as a
            // restore and grants PRO. The default branch only clears a pending purchase and shows
            // the error in test mode, so errors with no purchase in flight are silent.
            @Override
            public void onBillingError(BillingManager billingManager, BillingError billingError) {
                final Context context = getSharedInstance();

                switch (billingError.getErrorType()) {
                    case BILLING_UNAVAILABLE:
                    case SERVICE_UNAVAILABLE:
                        purchasePending = false;
                        Toast.makeText(context, context.getString(R.string.billing_unavailable), Toast.LENGTH_SHORT).show();
                        break;
                    case ITEM_ALREADY_OWNED:
                        purchasePending = false;
                        getPref().putBoolean(app_.getBillingProductId(), true);
                        getSharedInstance().setLicenseType(LICENSE_PRO);
                        Toast.makeText(context, context.getString(R.string.purchase_restored), Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR:
                        purchasePending = false;
                        Toast.makeText(context, context.getString(R.string.billing_error), Toast.LENGTH_SHORT).show();
                        break;
                    case ACKNOWLEDGE_WARNING:
                        purchasePending = false;
                        Toast.makeText(context, context.getString(R.string.acknowledge_warning), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        if (purchasePending) {
                            purchasePending = false;

                            if (IS_TEST_MODE) {
                                Toast.makeText(context, billingError.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Untyped list of ProductInfo objects, null until products are fetched.
     */
    private List productInfos;
    /**
     * Linear, case-insensitive search. sku must be non-null because equalsIgnoreCase is called on
     * it. For example, "PRO_ITEM" matches a product whose id is "pro_item".
     */
    public ProductInfo getProductInfo(String sku) {
        if (productInfos != null) {
            int size = productInfos.size();

            for (int i = 0; i < size; i++) {
                ProductInfo skuDetail = (ProductInfo) productInfos.get(i);
                String productId = skuDetail.getProductId();

                if (sku.equalsIgnoreCase(productId)) {
                    return skuDetail;
                }
            }
        }
        return null;
    }

    /**
     * Goes through the resume queue so the camera starts only once the activity is resumed; if it
     * is already resumed, it runs immediately.
     */
    public static void openCamera(MediaActivity activity, boolean useCrop, FileSelectListener fileSelectListener) {
        try {
            postRunableResumed(activity.getClass(), activity, new Runnable() {
                @Override
                public void run() {
                    activity.openCamera(useCrop, fileSelectListener);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logException(e, true);
        }
    }

    public static void openGallery(MediaActivity activity, boolean useCrop, FileSelectListener fileSelectListener) {
        try {
            postRunableResumed(activity.getClass(), activity, new Runnable() {
                @Override
                public void run() {
                    activity.openGallery(useCrop, fileSelectListener);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logException(e, true);
        }
    }

    /**
     * Limits picked images to 1920x1920. Labels start with Iconify markup, which depends on the
     * icon fonts registered in onStartup. The dialog is shown only after the activity resumes.
     */
    public static void showOpenDialog(AppCompatActivity activity, FileSelectListener fileCallback, CancelListener cancelCallback, boolean useCrop) {
        try {
            postRunableResumed(activity.getClass(), activity, new Runnable() {
                @Override
                public void run() {
                    PickerOptions options = new PickerOptions();
                    options.setMaxWidth(1920);
                    options.setMaxHeight(1920);
                    options.setCrop(useCrop);
                    options.setItems(
                            new PickerItem(PickerItem.CAMERA, "{icon-camera 25dp} " + activity.getString(R.string.picker_prefix) + activity.getString(R.string.camera)),
                            new PickerItem(PickerItem.GALLERY, "{icon-picture 25dp} " + activity.getString(R.string.picker_prefix) + activity.getString(R.string.gallery))
                    );
                    options.setGalleryName("DefaultGallery");
                    options.setUseIconify(true);
                    PickerDialog.newInstance(options, fileCallback).setCancelListener(cancelCallback).show(activity);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logException(e, true);
        }
    }

    /**
     * Forwards each ad lifecycle event to native code under a fixed callback name. A false return,
     * meaning no ad was shown, is reported as "showInterstitialAd_return_false". Exceptions are
     * printed and swallowed.
     */
    private void showInterstitialIfAllowed() {
        try {
            if (AdmobManager.showInterstitialAd(new AdmobManager.InterstitialShowCallback() {
                @Override
                public void onInterstitialShown(@NonNull InterstitialAd interstitialAd) {
                    nativeOnJniShowInterstitialAd("onAdShowedFullScreenContent", "");
                }

                @Override
                public void onInterstitialShowFailed(@NonNull InterstitialAd interstitialAd, @NonNull AdError adError) {
                    nativeOnJniShowInterstitialAd("onAdFailedToShowFullScreenContent", adError.toString());
                }

                @Override
                public void onInterstitialDismissed(@NonNull InterstitialAd interstitialAd) {
                    nativeOnJniShowInterstitialAd("onAdDismissedFullScreenContent", "");
                }
            }) == false) {
                nativeOnJniShowInterstitialAd("showInterstitialAd_return_false",  "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
