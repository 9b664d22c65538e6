package com.quasatix.anytime.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ixrivia.app.R;

/**
 * Donate screen opened from the action bar, Settings, the players and a push popup. It only tells
 * about donating: no payment is taken here.
 */
public class TADonateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        getActionBar().setIcon(R.drawable.logo);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Donate");

        findViewById(R.id.buttonDonateClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
