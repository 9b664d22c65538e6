/*
 * Checks under Robolectric how the app registers for push messages and how a received push becomes
 * a notification or a popup. push sends the broadcast a push delivers, lets the app's receiver
 * start GCMIntentService, runs that service itself and returns the notification posted under the
 * given id. popupButton then opens the popup activity, checks its dialog and presses the button.
 * Notifications are cleared before each push so that a lookup by id finds only what that push
 * posted. Tee copies standard output so the registration test can read what the app printed while
 * launching.
 */
package com.quasatix.anytime.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.apptentive.android.sdk.Apptentive;
import com.quasatix.anytime.AppHost;
import com.quasatix.anytime.app.TADonateActivity;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.app.TASignUpActivity2;
import com.quasatix.anytime.app.TASplashActivity;
import com.quasatix.anytime.app.notification.gcm.GCMIntentService;
import com.quasatix.anytime.app.notification.gcm.GCMUtils;
import com.quasatix.anytime.app.notification.gcm.PushAlertActivity;
import com.ixrivia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;

/** Registering the device for pushes, and a pushed message's notification or popup. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read after each push to find the posted notification by id.
     */
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void startRegistersTheDeviceAndRecentSendsItsToken() {
        // what the app posts, as it prints it
        PrintStream out = System.out;
        ByteArrayOutputStream posted = new ByteArrayOutputStream();
        // Output goes both to the console and to the buffer, and the original stream is put back
        // in the finally block even if the launch fails.
        System.setOut(new PrintStream(new Tee(out, posted), true));
        try {
            AppHost.launch();
        } finally {
            System.setOut(out);
        }

        // Registration must have stored a non-empty token, and the printed requests must carry it
        // twice: in the registration body with user id 0, and in the request for 20 recent
        // lectures.
        String token = GCMUtils.getRegistrationId(app);
        assertTrue(token, token.length() > 0);
        String sent = posted.toString();
        assertTrue(sent, sent.contains("{\"userid\":\"0\",\"device_id\":\"" + token + "\",\"platform\":\"android\",\"version\":\"1.8\"}"));
        assertTrue(sent, sent.contains("\"limit\":\"20\",\"device_id\":\"" + token + "\""));
        // The API response log must report the device as registered.
        assertTrue(ShadowLog.getLogsForTag("API response").stream().anyMatch(l -> l.msg.contains("Device registered")));
    }

    @Test
    public void speakerPushOpensTheSpeakerPageFromTheNotification() {
        TAMainActivity main = AppHost.launch();

        // the app in front: the tap goes to the main screen
        Notification shown = push("tempone", "New lectures from Aaron Adler", "1", GCMIntentService.NOTIFICATION_ID);
        assertEquals("Anytime", shadowOf(shown).getContentTitle());
        assertEquals("New lectures from Aaron Adler", shadowOf(shown).getContentText());
        // With the app in front, the notification's saved intent targets the main activity and is
        // delivered as a new intent to the running one.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TAMainActivity.class.getName(), tap.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        assertSpeakerPage(main, "Aaron Adler", "The Binding of Isaac");

        // the app in the background: the tap goes through the splash
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // Marking the app's only process as cached makes the app count as in the background, so
        // the next notification's intent targets the splash instead.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        tap = shadowOf(push("tempone", "Miriam Berman's new lecture", "2", GCMIntentService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(TASplashActivity.class.getName(), tap.getComponent().getClassName());
        // The splash starts the main screen and finishes; a main screen built from that intent
        // must open the speaker's page.
        Activity splash = Robolectric.buildActivity(TASplashActivity.class, tap).setup().get();
        Intent next = AppHost.started(TAMainActivity.class);
        assertTrue(splash.isFinishing());
        assertSpeakerPage(Robolectric.buildActivity(TAMainActivity.class, next).setup().get(), "Miriam Berman", "Adam, Eve and Choice");
    }

    @Test
    public void popupButtonsOpenWhatThePushOffers() {
        AppHost.launch();
        // The message-center count is read before the pushes so that the one message-center button
        // can be checked by a rise of exactly one.
        int messageCenterShown = Apptentive.getMessageCenterShownCount();

        // The plain message popup's OK starts nothing.
        assertNull(popupButton("temptwo", "OK"));
        assertEquals("market://details?id=com.ixrivia.app", popupButton("tempthree", "UPDATE").getDataString());
        assertEquals(TADonateActivity.class.getName(), popupButton("tempfour", "DONATE NOW").getComponent().getClassName());
        // Targets on the main screen are opened so that their action bar title shows which page
        // the button chose.
        assertEquals("Settings", openMain(popupButton("tempfive", "Message Center")).getActionBar().getTitle());
        assertEquals(messageCenterShown + 1, Apptentive.getMessageCenterShownCount());
        assertEquals("Live", openMain(popupButton("tempsix", "Live Page")).getActionBar().getTitle());
        assertEquals(TASignUpActivity2.class.getName(), popupButton("tempseven", "SIGN UP").getComponent().getClassName());
        assertEquals("Help", openMain(popupButton("tempeight", "HELP")).getActionBar().getTitle());
    }

    /** Pushes the option, checks the popup's message and button, presses it, and returns what it starts. */
    private Intent popupButton(String option, String label) {
        // A popup push carries no speaker id and is posted under the second notification id.
        push(option, "A message for " + option, null, GCMIntentService.NOTIFICATION_ID_2);
        // The popup activity is built from the very intent the push started, and the dialog it
        // shows on setup becomes the latest one.
        Activity popup = Robolectric.buildActivity(PushAlertActivity.class, AppHost.started(PushAlertActivity.class)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A message for " + option, shadowOf(dialog).getMessage().toString());
        assertEquals(label, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Empties the queue of activities started so far, so that what is read after the press
        // comes only from the press.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what was started before the press
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        // Pressing the button must also finish the popup.
        assertTrue(popup.isFinishing());
        return shadowOf(popup).getNextStartedActivity();
    }

    private static TAMainActivity openMain(Intent intent) {
        assertEquals(TAMainActivity.class.getName(), intent.getComponent().getClassName());
        // Idled after setup so that the page the intent asks for has been shown before its title
        // is read.
        TAMainActivity main = Robolectric.buildActivity(TAMainActivity.class, intent).setup().get();
        AppHost.idle(100);
        return main;
    }

    /** Sends the push broadcast as Google's push service does, runs the service it starts, and returns the notification posted under the id. */
    private Notification push(String option, String message, String speaker, int id) {
        // Clears earlier notifications so that the lookup by id below cannot return one from a
        // previous push.
        notifications.cancelAll();
        // The receive action with the app's package as both category and target package reaches
        // only the app's own receiver; message and tempoption are the extras read from the push.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ixrivia.app")
                .setPackage("com.ixrivia.app").putExtra("message", message).putExtra("tempoption", option);
        // The speaker id is added only for speaker pushes; a null speaker leaves the extra absent
        // rather than empty.
        if (speaker != null) {
            push.putExtra("speakerid", speaker);
        }
        app.sendBroadcast(push);
        AppHost.idle(50);
        // The receiver must have started GCMIntentService; the test then creates and starts that
        // service with the same intent, since the started service is not run on its own here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        assertTrue(AppHost.waitFor(() -> shadowOf(notifications).getNotification(GCMIntentService.NOTIFICATION_ID_2) != null));
        // May return null if nothing was posted under the requested id.
        return shadowOf(notifications).getNotification(id);
    }

    private static void assertSpeakerPage(TAMainActivity main, String speaker, String newestLecture) {
        // Waits until the page's first row starts with the newest lecture followed by the " |"
        // separator, then checks that the content frame's text is just the speaker's name.
        assertTrue(AppHost.waitFor(() -> !AppHost.pageRows(main).isEmpty()
                && AppHost.pageRows(main).get(0).startsWith(newestLecture + " |")));
        assertEquals(speaker, AppHost.text(main.findViewById(R.id.content_frame)));
    }

    /**
     * Writes each byte or range to both streams in turn; the methods are synchronized so that
     * writes from different threads cannot interleave differently in the two copies.
     */
    private static class Tee extends OutputStream {
        private final OutputStream a, b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
