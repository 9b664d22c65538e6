package com.quasatix.anytime.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closes the app: clears the task down to a new TAMainActivity, whose onCreate sees setEndFlag,
 * resets it and finishes.
 */
public class TAEndApplicationActivity extends Activity {

    public static boolean setEndFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEndFlag = true;
        startActivity(new Intent(this, TAMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
