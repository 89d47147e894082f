package com.lorvotix.npl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Size;

import com.joanzapata.iconify.Iconify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NPLApplicationTest {
    private final NPLApplication app = NPLApplication.getSharedInstance();

    @Test
    public void startsFromTheManifestAndRestoresTheSavedLicence() {
        assertEquals(1, NPLApplication.getVersionCode());
        assertEquals("com.lorvotix.npl.spl_fileprovider", NPLApplication.FILE_PROVIDER_AUTHORITY);
        assertNotNull(Iconify.findIconForKey("icon-camera"));
        assertTrue(NPLApplication.isLicenseFree());

        NPLApplication.setLicensePro();
        app.onTerminate();
        app.licenseType = NPLApplication.LICENSE_NONE;
        app.onCreate();
        assertTrue(NPLApplication.isLicensePro());
    }

    @Test
    public void runsQueuedWorkWhenTheActivityResumes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        List<String> ran = new ArrayList<>();
        NPLApplication.postRunableResumed(MainActivity.class, controller.get(), () -> ran.add("queued"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());

        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        NPLApplication.postRunableResumed(MainActivity.class, controller.get(), () -> ran.add("direct"));
        assertEquals(List.of("queued", "direct"), ran);
    }

    @Test
    public void keepsBundlesByKeyAndByObject() {
        Bundle bundle = new Bundle();
        NPLApplication.setBundleForObject(this, bundle);
        assertSame(bundle, NPLApplication.getBundleForKey(NPLApplicationTest.class.getCanonicalName()));
        Bundle made = NPLApplication.getBundleForKey("other");
        assertSame(made, NPLApplication.getBundleForKey("other"));
        NPLApplication.removeBundleForKey("other");
        assertNotSame(made, NPLApplication.getBundleForKey("other"));
    }

    @Test
    public void describesTheAppAndTheDevice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("NPL 1.0.1 Android", NPLApplication.getAppDescription());
        assertTrue(NPLApplication.getDeviceDescription().endsWith("API:35)"));
        assertEquals("Camera", NPLApplication.getAppString(R.string.camera));
        assertFalse(NPLApplication.isNewVersionAvailable());
        NPLApplication.setNewVersionCode(2);
        assertTrue(NPLApplication.isNewVersionAvailable());

        Size size = NPLApplication.getDisplySize(activity);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.getWidth());
        assertEquals(Math.max(size.getWidth(), size.getHeight()), NPLApplication.getDisplyMaxSize(activity));
    }

    @Test
    public void opensTheStoreOrFallsBackToAnyViewer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String link = "market://details?id=com.lorvotix.npl";
        shadowOf(app).checkActivities(true);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.VIEW", Uri.parse(link)), viewer);

        NPLApplication.goAppMarket(activity, link);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getPackage());
        assertEquals(link, started.getDataString());
    }

    @Test
    public void givesPermissionsByApiLevel() {
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO}, NPLApplication.getPermissions());
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
            assertEquals(2, NPLApplication.getPermissions().length);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
            assertTrue(List.of(NPLApplication.getPermissions()).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void keepsSharedPreferencesAndWarnsOnLowMemory() {
        SharedPreferences prefs = NPLApplication.getSharedPref();
        NPLApplication.sharedPreferences_putString(prefs, "name", "value");
        NPLApplication.sharedPreferences_putString(prefs, "flag", true);
        assertEquals("value", NPLApplication.sharedPreferences_getString(prefs, "name", ""));
        assertTrue(NPLApplication.sharedPreferences_getBoolean(prefs, "flag", false));

        app.onLowMemory();
        assertEquals("Memory is low", ShadowToast.getTextOfLatestToast());
    }
}
