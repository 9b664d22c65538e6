package com.quasatix.anytime.utils;

import android.util.Log;

/**
 * Writes caught exceptions to the log.
 */
public class Logger {

    private static final String TAG = "TA";

    public static void logException(Throwable e) {
        Log.e(TAG, "" + e.getMessage(), e);
    }
}
