/*
 * Robolectric tests that drive the Settings and Donate screens of the running app through AppHost,
 * which launches the main activity. Each test opens Settings with a tap on the drawer, acts on its
 * check boxes, dialogs and rows, and leaves for Recent so that the settings get saved. It then
 * simulates a restart by clearing the in-memory fields in Utils and running App.onCreate again.
 * Utils' static fields are shared by all the tests, so the @After method and some test endings put
 * them back to their defaults.
 */
package com.quasatix.anytime.settings;

import static com.quasatix.anytime.AppHost.idle;
import static com.quasatix.anytime.AppHost.pageRows;
import static com.quasatix.anytime.AppHost.rows;
import static com.quasatix.anytime.AppHost.text;
import static com.quasatix.anytime.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.ixrivia.app.R;
import com.quasatix.anytime.AppHost;
import com.quasatix.anytime.app.App;
import com.quasatix.anytime.app.TADonateActivity;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.fragments.videoplayer.TAAudioPlayerActivity;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings (drawer row 8) and the Donate screen, from the running app against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettings or AppHost.launch, so grid(), click and leaveSettings work only after
     * one of those has run.
     */
    private TAMainActivity main;

    /** Opening Settings turns "no languages chosen" into all of them: back to none, as found. */
    @After
    public void chooseNoLanguages() {
        // Clearing alone changes only memory. Saving afterwards writes the empty choice, so a
        // later read of the saved settings also gets no languages.
        Utils.languages.clear();
        Utils.saveUserSettings(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and opens Settings from the drawer; returns once the language boxes are in. */
    private void openSettings() {
        main = AppHost.launch();
        // The item click goes to the inner ListView, whose positions count the drawer's header
        // row.
        ListView drawer = ((StickyListHeadersListView) main.findViewById(R.id.left_drawer)).getWrappedList();
        // the search box is the drawer's header row, so drawer row 8 is list position 9
        drawer.performItemClick(null, 9, 9);
        // The languages arrive by request, so this waits for the grid to exist and to hold all
        // four boxes; chosenLanguagesAreWhatRecentSends names those four.
        assertTrue(waitFor(() -> main.findViewById(R.id.gridLayoutLanguages) != null
                && grid().getChildCount() == 4));
    }

    private GridLayout grid() {
        return (GridLayout) main.findViewById(R.id.gridLayoutLanguages);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(50);
    }

    /** Leaves Settings (its onPause saves the settings) for Recent. */
    private void leaveSettings() {
        main.selectItem(1, null);
        // Both conditions are checked: the grid must be gone and Recent must show rows, so
        // Settings has truly paused and saved before the caller goes on.
        assertTrue(waitFor(() -> main.findViewById(R.id.gridLayoutLanguages) == null && !pageRows(main).isEmpty()));
    }

    /** A restart: the in-memory settings are gone, and App.onCreate reads back what was saved. */
    private void restart() {
        // The three fields are cleared first, so any value seen after onCreate can only have come
        // from what was saved.
        Utils.hqMode = false;
        Utils.downloadOnWifi = false;
        Utils.languages.clear();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void highQualityAndWifiOnlyAreKeptAcrossARestart() {
        openSettings();
        CheckBox hq = (CheckBox) main.findViewById(R.id.checkBoxHqmode);
        CheckBox wifi = (CheckBox) main.findViewById(R.id.checkBoxDownloadOnWIFI);
        // A fresh install starts with both settings off.
        assertFalse(hq.isChecked() || wifi.isChecked());
        hq.performClick();
        // Ticking High Quality pops exactly one warning. warnings() counts every matching dialog
        // shown so far in the test.
        assertEquals(1, warnings());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the warning keeps the box ticked; the restart below then shows hqMode as true.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wifi.performClick();
        leaveSettings();

        restart();
        // Both fields are true only if leaving Settings saved them and onCreate read them back.
        assertTrue(Utils.hqMode && Utils.downloadOnWifi);
        openSettings();
        hq = (CheckBox) main.findViewById(R.id.checkBoxHqmode);
        wifi = (CheckBox) main.findViewById(R.id.checkBoxDownloadOnWIFI);
        assertTrue(hq.isChecked() && wifi.isChecked());
        // restoring the saved state pops no second warning
        assertEquals(1, warnings());

        // Unticking both and saving again shows that false is kept as well as true.
        hq.performClick();
        wifi.performClick();
        leaveSettings();
        restart();
        assertFalse(Utils.hqMode || Utils.downloadOnWifi);
    }

    private static int warnings() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a dialog with no message into the text "null", so it is skipped
            // without a NullPointerException.
            if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage())
                    .startsWith("High Quality videos will use more bandwidth")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void chosenLanguagesAreWhatRecentSends() {
        openSettings();
        List<String> names = new ArrayList<>();
        // Goes through the boxes in grid order, keeps Hebrew and unticks the other three.
        for (int i = 0; i < 4; i++) {
            CheckBox box = (CheckBox) grid().getChildAt(i);
            names.add(box.getText().toString());
            // with none chosen yet, every box starts checked
            assertTrue(box.isChecked());
            if (!box.getText().toString().equals("Hebrew")) {
                box.performClick();
            }
        }
        assertEquals(Arrays.asList("English", "Hebrew", "Russian", "French"), names);
        // After the three clicks only Hebrew is left, and the app stores it as the id "2".
        assertEquals(Arrays.asList("2"), Utils.languages);
        leaveSettings();
        List<String> recent = pageRows(main);
        assertTrue(recent.toString().contains("Bereshit: Beginnings"));
        for (String row : recent) {
            // Every Recent row carries " | Hebrew | ", so the list was fetched with only the
            // chosen language.
            assertTrue(row, row.contains(" | Hebrew | "));
        }
    }

    @Test
    public void lectureTapChoiceIsKeptAndUsedOnTheNextTap() {
        openSettings();
        TextView hint = (TextView) main.findViewById(R.id.settingWhenLactureSelectedTextViewHint);
        assertEquals("Ask every time", hint.getText().toString());
        // Position 2 is "Listen to audio" in the four choices checked in chooseOnLectureTap.
        chooseOnLectureTap(2);
        assertEquals("Listen to audio", hint.getText().toString());
        leaveSettings();

        ListView recent = (ListView) AppHost.firstList(main.findViewById(R.id.content_frame));
        // Taps the first Recent lecture, passing a freshly built view for row 0.
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        // no asking: the audio player opens at once
        assertTrue(waitFor(() -> started(main, TAAudioPlayerActivity.class) != null));

        openSettings();
        hint = (TextView) main.findViewById(R.id.settingWhenLactureSelectedTextViewHint);
        assertEquals("Listen to audio", hint.getText().toString());
        // Puts the choice back to "Ask every time"; the @After method resets only the languages.
        chooseOnLectureTap(0);
        assertEquals("Ask every time", hint.getText().toString());
    }

    private void chooseOnLectureTap(int position) {
        click(R.id.settingWhenLactureSelected);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.settingWhenLactureSelectedDialogList);
        assertEquals(Arrays.asList("Ask every time", "Watch video", "Listen to audio", "Download audio"), rows(choices));
        // The pick alone does not close the dialog. The tap on settingWhenLactureSelectedTextView
        // that follows confirms it, and the dialog must be closed afterwards.
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        dialog.findViewById(R.id.settingWhenLactureSelectedTextView).performClick();
        idle(50);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpMessageCenterAndVersion() {
        openSettings();
        // The badge shows the unread count that Apptentive reports. The count is set back to 0
        // below so it does not carry over.
        Apptentive.setUnreadMessageCount(2);
        assertEquals("2", ((TextView) main.findViewById(R.id.notificationCount)).getText().toString());
        // Compares against the count before the click, because other tests may already have opened
        // the message center.
        int shown = Apptentive.getMessageCenterShownCount();
        click(R.id.settingsNotification);
        assertEquals(shown + 1, Apptentive.getMessageCenterShownCount());
        Apptentive.setUnreadMessageCount(0);

        click(R.id.settingsVersion);
        assertTrue(waitFor(() -> "Application Version 1.8".equals(ShadowToast.getTextOfLatestToast())));

        click(R.id.settingsHelp);
        assertTrue(waitFor(() -> main.findViewById(R.id.helpMain) != null
                && text(main.findViewById(R.id.helpMain)).contains("How do I download a lecture?")));
    }

    @Test
    public void failedRequestsShowTheirToasts() {
        main = AppHost.launch();
        // The original network info is kept so the finally block can restore it even when an
        // assertion fails.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, both the languages request and the version request fail and show
        // their toasts.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // Settings is opened directly rather than through openSettings, whose wait for four
            // boxes would never succeed here.
            main.selectItem(8, null);
            assertTrue(waitFor(() -> ShadowToast.showedToast("Not able to load languages. Please try again later.")));
            assertEquals(0, grid().getChildCount());
            click(R.id.settingsVersion);
            assertTrue(waitFor(() -> ShadowToast.showedToast("Not able to fetch application version. Please try again later.")));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        // Runs after the network is restored, because leaveSettings waits for Recent to load rows.
        leaveSettings();
    }

    @Test
    public void donateOpensFromTheActionBarAndSettings() {
        openSettings();
        // the action bar's donate item is a custom view that takes the tap
        shadowOf(main).getOptionsMenu().findItem(R.id.action_donate).getActionView().performClick();
        // Each call to started() uses up the intents it reads, so the second check at the next
        // step can only match a newly started Donate screen.
        assertNotNull(started(main, TADonateActivity.class));
        click(R.id.settingsDonate);
        assertNotNull(started(main, TADonateActivity.class));


        // Robolectric only records started intents and does not run them, so the Donate screen is
        // built and set up here as its own activity.
        ActivityController<TADonateActivity> donate = Robolectric.buildActivity(TADonateActivity.class,
                new Intent(main, TADonateActivity.class)).setup();
        assertTrue(text(donate.get().getWindow().getDecorView()).contains("Donations cannot be taken"));
        donate.get().findViewById(R.id.buttonDonateClose).performClick();
        // Closing the Donate screen finishes the activity.
        assertTrue(donate.get().isFinishing());
    }

    /** The intent that started the given screen since last asked, or null (other started intents are passed over). */
    private static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes each intent as it returns it. The loop therefore drops
        // every intent up to and including the match, and later calls see only newer ones.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents with no component set are passed over.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }
}
