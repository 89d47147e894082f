/*
 * getInstance opens the app's private preference file of that name through Utils.getApp, so
 * Utils.init must already have run, as BaseApplication.onCreate does. Each call returns a new
 * wrapper. Writes use apply, so they return at once and are saved in the background, while reads
 * see them immediately.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/** A named preference file of the app. */
public class PreferenceStore {
    private final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore getInstance(String name) {
        // The same name always reaches the same file, so wrappers opened separately share values.
        return new PreferenceStore(Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
}
