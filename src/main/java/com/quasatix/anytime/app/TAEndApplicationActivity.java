package com.quasatix.anytime.app;

import android.app.Activity;

/**
 * Holds the flag that TAMainActivity's onCreate reads: when set, that launch finishes at once.
 */
public class TAEndApplicationActivity extends Activity {

    public static boolean setEndFlag = false;
}
