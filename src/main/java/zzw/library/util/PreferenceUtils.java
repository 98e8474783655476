/*
 * Wraps one private SharedPreferences file with static typed getters and setters. Each call
 * fetches the file again through the context that Utils holds, so Utils.init must run first.
 * Writes use apply(), which updates the in-memory values at once and saves them to disk in the
 * background.
 */
package zzw.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file ("config"). Getters return "", 0 or the given
 * default for an absent key.
 */
public class PreferenceUtils {

    private static final String NAME = "config";

    private static SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static long getLong(String key) {
        return sp().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * After a remove, getString answers "" and getLong answers 0, so a removed key reads the same
     * as a key that was never set.
     */
    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
