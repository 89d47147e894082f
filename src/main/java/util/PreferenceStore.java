package util;

import com.blankj.utilcode.util.SPUtils;

/** A named preference file. */
public class PreferenceStore {
    private final SPUtils prefs;

    private PreferenceStore(SPUtils prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore getInstance(String name) {
        return new PreferenceStore(SPUtils.getInstance(name));
    }

    public void putBoolean(String key, boolean value) {
        prefs.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.put(key, value);
    }

    public void putInt(String key, int value) {
        prefs.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
}
