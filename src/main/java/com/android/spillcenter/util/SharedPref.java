/*
 * Wraps one private SharedPreferences file, named after the package, in static string read and
 * write helpers that the whole app shares.
 */
package com.android.spillcenter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store over one SharedPreferences file. init must run once with the
 * application context (SpillCenterApp does it) before any read or write.
 */
public class SharedPref {

    /**
     * Null until init runs, so a read or write before that cannot reach any preferences.
     */
    private static SharedPreferences mSharedPref;

    public static void init(Context context) {
        mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static void write(String key, String value) {
        // apply writes to disk in the background, but a read made right after it returns already
        // sees the new value.
        mSharedPref.edit().putString(key, value).apply();
    }
}
