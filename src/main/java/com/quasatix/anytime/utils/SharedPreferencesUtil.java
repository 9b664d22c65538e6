package com.quasatix.anytime.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single values kept across restarts: the lecture-tap setting, the seek position, the launch
 * count and the pushed speakers. A missing int reads as 0 and a missing string as "".
 */
public class SharedPreferencesUtil {

    private static final String PREFERENCES_NAME = "TA_SHARED_PREFERENCES";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveIntegerPreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getIntegerPreferences(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getStringPreferences(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
