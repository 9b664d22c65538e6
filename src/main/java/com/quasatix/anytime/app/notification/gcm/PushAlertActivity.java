/*
 * Shows a non-cancelable alert built from the "msg", "template" and "buttontxt" extras that
 * GCMIntentService puts on its launch intent, then finishes once a button is pressed. The template
 * string maps to a PushOption, which picks both the default label for the positive button and what
 * that button does. The button can open the store listing, or launch the donate activity, the
 * sign-up activity, or the main activity with a page extra. The Cancel button carries a null
 * option, so it only closes the activity.
 */
package com.quasatix.anytime.app.notification.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.quasatix.anytime.app.TADonateActivity;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.app.TASignUpActivity2;
import com.ixrivia.app.R;

public class PushAlertActivity extends Activity {
    public static final String TAG = PushAlertActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alert);
        showDialog();
    }

    private void showDialog() {
        String intentMsg = getIntent().getStringExtra("msg");
        String push = getIntent().getStringExtra("template");
        PushOption option = PushOption.getOption(push);

        final String pushButtonText = getIntent().getStringExtra("buttontxt");

        // From Honeycomb on, the dialog uses the Holo light dialog theme; older devices get the
        // plain light no-title theme.
        ContextThemeWrapper ctw = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ContextThemeWrapper(
                PushAlertActivity.this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                : new ContextThemeWrapper(PushAlertActivity.this,
                android.R.style.Theme_Light_NoTitleBar);

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        String buttonText;
        // A pushed label always wins. Without one, the label follows the option: for example FOUR
        // gives "DONATE NOW", and ONE and TWO keep "OK".
        if (TextUtils.isEmpty(pushButtonText)) {
            buttonText = "OK";
            switch (option) {
                case THREE:
                    buttonText = "UPDATE";
                    break;
                case FOUR:
                    buttonText = "DONATE NOW";
                    break;
                case FIVE:
                    buttonText = "Message Center";
                    break;
                case SIX:
                    buttonText = "Live Page";
                    break;
                case SEVEN:
                    buttonText = "SIGN UP";
                    break;
                case EIGHT:
                    buttonText = "HELP";
                    break;
            }
        } else {
            buttonText = pushButtonText;
        }

        // Add the buttons
        builder.setPositiveButton(buttonText, new ButtonPressListener(option));

        // A non-cancelable dialog ignores back presses and outside taps, so the user has to pick a
        // button and the listener always runs finish.
        builder.setCancelable(false).setMessage(intentMsg)
                .setNegativeButton("Cancel", new ButtonPressListener(null));

        // Create the AlertDialog
        builder.show();
    }

    /**
     * Tries the market: URI first; if no app handles that scheme, it opens the https store page in
     * a browser instead.
     */
    private void openAppInPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * The option decides the positive button's action; a null option, as given to Cancel, makes
     * the click only close the activity.
     */
    private class ButtonPressListener implements DialogInterface.OnClickListener {
        private PushOption option;

        public ButtonPressListener(PushOption option) {
            this.option = option;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            Intent intent = null;
            // User clicked the positive button
            if (id == DialogInterface.BUTTON_POSITIVE && option != null) {
                // ONE and TWO have no action beyond closing; THREE opens the store directly and
                // leaves intent null.
                switch (option) {
                    case ONE:
                        break;
                    case TWO:
                        break;
                    case THREE:
                        openAppInPlayStore();
                        break;
                    case FOUR:
                        intent = new Intent(PushAlertActivity.this,
                                TADonateActivity.class);

                        break;
                    case FIVE:
                        intent = new Intent(PushAlertActivity.this,
                                TAMainActivity.class);
                        // FIVE, SIX and EIGHT all open TAMainActivity and differ only in the page
                        // extra they pass.
                        intent.putExtra("settingPage", "MessgaeCenter");
                        break;
                    case SIX:
                        intent = new Intent(PushAlertActivity.this,
                                TAMainActivity.class);
                        intent.putExtra("livePage", "LivePage");
                        break;
                    case SEVEN:
                        intent = new Intent(PushAlertActivity.this,
                                TASignUpActivity2.class);
                        break;
                    case EIGHT:
                        intent = new Intent(PushAlertActivity.this,
                                TAMainActivity.class);
                        intent.putExtra("helpPage", "HelpPage");
                        break;

                }
            }

            if (intent != null) {
                startActivity(intent);
            }
            // The activity always finishes after any click, so its empty host layout never stays
            // on screen once the dialog is gone.
            finish();
        }
    }

}
