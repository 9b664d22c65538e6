package com.quasatix.anytime.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept across restarts: the logged-in user's JSON, the saved lectures and the
 * per-video download marks.
 */
public class PreferenceStorage {

    private static final String PREFERENCES_NAME = "TA_PREFERENCE_STORAGE";
    private SharedPreferences mPreferences;

    public PreferenceStorage(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public String getData(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void removeData(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
