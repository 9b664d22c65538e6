/*
 * Handles incoming push-message intents on the IntentService worker thread and turns each one into
 * either a status-bar notification or a popup activity, chosen by the PushOption for the
 * "tempoption" extra. onHandleIntent reads the message, template, button text and speaker ID, and
 * puts "No message" in place of an empty message. It then passes them to operate, which dispatches
 * and afterwards also posts a second, content-less notification with the default sound and a short
 * vibration. The message notification opens the splash or the main activity, depending on whether
 * the app's process is in the foreground. Speaker IDs and messages can also be kept in shared
 * preferences as dash-joined lists, with a static reader and a reset.
 */
package com.quasatix.anytime.app.notification.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.app.TASplashActivity;
import com.quasatix.anytime.utils.SharedPreferencesUtil;
import com.ixrivia.app.R;

import java.util.List;

public class GCMIntentService extends IntentService {
    public static final String TAG = GCMIntentService.class.getName();

    /**
     * The message notification and the alert-sound notification use different IDs, so posting one
     * does not replace the other, while a repeat post under the same ID replaces the earlier one.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_ID_2 = 2;
    private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {

            Log.i(TAG, "Working...  @ " + SystemClock.elapsedRealtime());
            try {
                // Blocks the worker for one second between the two log lines; because
                // IntentService handles intents one at a time, each queued message waits behind
                // this delay.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
            Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

            String msg = extras.getString("message");
            String push = extras.getString("tempoption");
            String buttonText = extras.getString("buttontxt");
            String speakerPage = extras.getString("speakerid");

            if (TextUtils.isEmpty(msg)) {
                msg = "No message";
            }

            operate(msg, push, buttonText, speakerPage);
            Log.i(TAG, "Received: " + msg);
        }
        // Runs whether or not the intent carried extras, so every delivered intent reaches the
        // receiver's completion call.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void operate(String msg, String push, String buttonText, String speakerPage) {
        // ONE posts the tappable notification; TWO through EIGHT open the popup and pass on the
        // raw template string, so PushAlertActivity can derive the option again itself.
        switch (PushOption.getOption(push)) {
            case ONE:
                sendNotification(msg, speakerPage);
                break;
            case TWO:
            case THREE:
            case FOUR:
            case FIVE:
            case SIX:
            case SEVEN:
            case EIGHT:
                openTextPopup(msg, push, buttonText);
                break;
        }

        // Whichever branch ran above, this posts a notification with only an icon and the default
        // notification sound under NOTIFICATION_ID_2, and vibrates for 500 ms.
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setSound(alarmSound);

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);

        mNotificationManager.notify(NOTIFICATION_ID_2, builder.build());
    }

    private void openTextPopup(String msg, String push, String buttonText) {
        Intent dialogIntent = new Intent(getApplicationContext(), PushAlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("msg", msg);
        dialogIntent.putExtra("template", push);
        dialogIntent.putExtra("buttontxt", buttonText);
        startActivity(dialogIntent);
    }

    private void sendNotification(String msg, String speakerPage) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent mainIntent;
        // Foreground app: open TAMainActivity directly; otherwise go through TASplashActivity.
        boolean isForeground = isApplicationRunning();
        if (!isForeground) {
            mainIntent = new Intent(this, TASplashActivity.class);
        } else {
            mainIntent = new Intent(this, TAMainActivity.class);
        }
        mainIntent.setAction("newLaunch");
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.putExtra("speakerPage", speakerPage);

        // With request code 0, FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // tapping the notification delivers this message's speakerPage extra rather than an older
        // one.
        PendingIntent mainPI = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Auto-cancel removes the notification when it is tapped, and BigTextStyle shows the whole
        // message when the notification is expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        builder.setContentIntent(mainPI);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * True only when a process named exactly as this package is at foreground importance; a
     * backgrounded or absent process gives false.
     */
    private boolean isApplicationRunning() {
        String packageName = getPackageName();
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
            if (procInfo.processName.equals(packageName)) {
                if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Preference keys whose values are dash-joined lists, such as "12-15" for IDs and the matching
     * messages.
     */
    private static final String PUSH_SPEAKER_IDS = "push_speaker_ids";
    private static final String PUSH_SPEAKER_MSGS = "push_speaker_msgs";

    public static String getIds(Context ctx) {
        return SharedPreferencesUtil.getStringPreferences(ctx, PUSH_SPEAKER_IDS);
    }

    /**
     * Example: the stored IDs are "12-15". Page "15" is already present, so the stored messages
     * come back with each dash turned into a newline and nothing is saved. Page "20" saves the IDs
     * as "12-15-20", appends the message to the stored messages the same way, and returns the
     * combined messages split into lines.
     */
    private String storePushData(Context context, String spkPage, String msg) {
        String spkPrefs = SharedPreferencesUtil.getStringPreferences(context, PUSH_SPEAKER_IDS);
        String msgPrefs = SharedPreferencesUtil.getStringPreferences(context, PUSH_SPEAKER_MSGS);

        if (!TextUtils.isEmpty(spkPrefs)) {
            String[] spks = spkPrefs.split("-");
            for (String spk : spks) {
                if (spk.equals(spkPage)) {
                    return msgPrefs.replace("-", "\n");
                }
            }
            spkPage = spkPrefs + "-" + spkPage;
        }
        if (!TextUtils.isEmpty(msgPrefs)) {
            msg = msgPrefs + "-" + msg;
        }
        SharedPreferencesUtil.saveStringPreferences(context, PUSH_SPEAKER_IDS, spkPage);
        SharedPreferencesUtil.saveStringPreferences(context, PUSH_SPEAKER_MSGS, msg);

        return msg.replace("-", "\n");
    }

    /**
     * Empty strings are what storePushData treats as no stored data, so the next call starts fresh
     * lists.
     */
    public static void clearNotificationData(Context context) {
        SharedPreferencesUtil.saveStringPreferences(context, PUSH_SPEAKER_IDS, "");
        SharedPreferencesUtil.saveStringPreferences(context, PUSH_SPEAKER_MSGS, "");
    }

}
