package com.evlatra.sjc.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in the private SharedPreferences file named by name, under key.
 * AppPref passes one file name per value type, so a key never holds two types.
 */
public class PrefUtil {

    public static boolean read(Context context, String key, String name, boolean def) {
        return getPreferences(context, name).getBoolean(key, def);
    }

    public static String read(Context context, String key, String name, String def) {
        return getPreferences(context, name).getString(key, def);
    }

    public static void write(Context context, String key, String name, boolean value) {
        getPreferences(context, name).edit().putBoolean(key, value).apply();
    }

    /**
     * A null value removes the key, so the next read gives the default.
     */
    public static void write(Context context, String key, String name, String value) {
        getPreferences(context, name).edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
