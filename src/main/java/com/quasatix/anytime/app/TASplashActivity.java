package com.quasatix.anytime.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.quasatix.anytime.app.notification.gcm.GCMUtils;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAWebServiceConstants;
import com.quasatix.anytime.web.model.DeepLinkingModel;
import com.ixrivia.app.R;

/**
 * The launcher: shows the splash image, then opens TAMainActivity with the extras this screen was
 * started with (a push's speakerPage, for one).
 */
public class TASplashActivity extends Activity {

    private static final int SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Registers the device for pushes once; the token is sent with SaveMobi and stored.
        if (GCMUtils.checkPlayServices(this) && GCMUtils.getRegistrationId(this).isEmpty()) {
            GCMUtils.registerInBackground(this);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMain();
            }
        }, SPLASH_TIME_OUT);
    }

    private void startMain() {
        Intent intent = new Intent(this, TAMainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // TAMainActivity opens My Library instead of Recent when this is set.
        if (!Utils.isNetworkAvailable(this)) {
            intent.putExtra(TAWebServiceConstants.TA_NO_INTERNET_CONNECTION, true);
        }
        // A lecture's share link: its last path segment is the lecture id, and a link whose path
        // names "audio" plays as audio, any other as video.
        Uri link = getIntent().getData();
        if (link != null && link.getLastPathSegment() != null) {
            intent.putExtra("DEEP_LINKED", new DeepLinkingModel(link.getLastPathSegment(),
                    !link.getPath().contains("audio")));
        }
        startActivity(intent);
        finish();
    }
}
