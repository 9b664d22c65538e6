/*
 * Robolectric tests that log in through the main activity, tap catalogue rows and pick "download"
 * or "listen", then check the saved file, the service's download count, toasts, the progress
 * notification and the My Library page. startLoggedIn, chooseDownload and download are the shared
 * steps, and each test starts from startLoggedIn. Several tests catch AsyncTask work by pointing
 * ShadowPausedAsyncTask's executor at a list, start those tasks on threads until
 * TALibraryFragment.countStack holds an entry, and release what is left later, so a download can
 * be seen mid-flight. tearDown puts back the executor, the saved files, the login data and the
 * Wi-Fi-only flag, since all of these outlive a single test.
 */
package com.quasatix.anytime.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrivia.app.R;
import com.quasatix.anytime.AppHost;
import com.quasatix.anytime.app.DisplayProgreshActivity;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.fragments.TALibraryFragment;
import com.quasatix.anytime.fragments.videoplayer.TAAudioPlayerActivity;
import com.quasatix.anytime.fragments.videoplayer.TALoginFragment;
import com.quasatix.anytime.musicplayer.MusicService;
import com.quasatix.anytime.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Downloads from the "download" choice, and My Library: list, play, delete, progress. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * The exact toast text of a finished download; download() and several tests wait for it, so
     * any change to the app's wording makes them time out.
     */
    private static final String COMPLETE = "Download complete! You can access the newly downloaded lecture from the My Library section.";
    private static final int TONE_BYTES = 160044; // the stand-in's media file

    /**
     * The activity of the running test, set by startLoggedIn (and replaced on relaunch); page()
     * and rowTitle() read from it.
     */
    private TAMainActivity main;

    @Test
    public void downloadChoiceSavesTheLectureOnceAndCountsIt() throws Exception {
        main = startLoggedIn();
        String title = rowTitle(2);
        // The count is read before downloading so the check is relative: a count of 5 must become
        // 6 after one download, whatever the server held before.
        int counted = downloadsCounted(idOf(title));

        download(2);
        assertEquals(TONE_BYTES, savedFile(title).length());
        assertEquals(counted + 1, downloadsCounted(idOf(title)));

        // The same lecture again: nothing is fetched or counted.
        int toasts = ShadowToast.shownToastCount();
        // The second choice of the same row; the idle gives any task a second to run, and an
        // unchanged toast count shows that neither a completion nor a failure toast came.
        chooseDownload(2);
        AppHost.idle(1000);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(counted + 1, downloadsCounted(idOf(title)));
    }

    @Test
    public void audioPlayerDownloadItemSavesTheLectureAndTurnsOff() {
        // Row 7 is opened in the audio player through the "listen" choice, and its menu's download
        // item is used instead of the row dialog.
        main = startLoggedIn();
        String title = rowTitle(7);
        ListView list = page();
        list.performItemClick(list.getAdapter().getView(7, null, list), 7, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.listen).performClick();
        ActivityController<TAAudioPlayerActivity> first = Robolectric.buildActivity(TAAudioPlayerActivity.class, AppHost.started(TAAudioPlayerActivity.class)).setup().visible();
        TAAudioPlayerActivity player = first.get();
        // Reset so that the wait below can only be satisfied by this download's completion toast.
        ShadowToast.reset();

        assertTrue(shadowOf(player).clickMenuItem(R.id.action_download));
        assertTrue(AppHost.waitFor(() -> COMPLETE.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(TONE_BYTES, savedFile(title).length());
        // The menu is rebuilt so the download item reflects the file now saved; before the rebuild
        // its old enabled state would still show.
        player.invalidateOptionsMenu();
        AppHost.idle(100);
        assertFalse(shadowOf(player).getOptionsMenu().findItem(R.id.action_download).isEnabled());

        // A player left mid-download, and a third lecture opened while the file is held back: My Library gets the one downloaded.
        first.pause().stop().destroy();
        String left = rowTitle(8);
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.listen).performClick();
        ActivityController<TAAudioPlayerActivity> leaving = Robolectric.buildActivity(TAAudioPlayerActivity.class, AppHost.started(TAAudioPlayerActivity.class)).setup().visible();
        assertTrue(AppHost.waitFor(() -> !AppHost.text(leaving.get().findViewById(R.id.textViewVideoTop)).isEmpty()));
        // From here AsyncTask work is collected instead of run, so row 8's download can be started
        // and then left unfinished.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        assertTrue(shadowOf(leaving.get()).clickMenuItem(R.id.action_download));
        // At most 100 rounds of 100 ms: each round starts every held task on its own thread, and
        // the loop ends once countStack records the download.
        for (int i = 0; i < 100 && TALibraryFragment.countStack.isEmpty(); i++) {
            while (!held.isEmpty()) new Thread(held.remove(0)).start();
            AppHost.idle(100);
        }
        // The player is closed while the download's later tasks are still held; the executor is
        // then restored so row 9's work runs normally.
        leaving.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        list.performItemClick(list.getAdapter().getView(9, null, list), 9, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.listen).performClick();
        assertTrue(AppHost.started(TAAudioPlayerActivity.class) != null);
        // Only tasks queued after the loop remain in held, since the loop removed the ones it
        // started; they now finish row 8's download.
        for (Runnable task : held) new Thread(task).start();
        assertTrue(AppHost.waitFor(() -> TALibraryFragment.countStack.isEmpty()));
        main.selectItem(11, null);
        // Two rows, rows 7 and 8, with row 8's lecture first because the page lists newest first;
        // row 9 was only opened, never downloaded.
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 2 && AppHost.pageRows(main).get(0).startsWith(left)));
    }

    @Test
    public void myLibraryListsNewestFirstPlaysTheSavedFileAndDeletes() {
        main = startLoggedIn();
        String older = rowTitle(3), newer = rowTitle(4);
        // Order matters: row 4 is downloaded last, so it must head the list that follows.
        download(3);
        download(4);

        // Position 11 opens the page whose rows are the saved lectures.
        main.selectItem(11, null);
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 2));
        assertTrue(AppHost.pageRows(main).get(0).startsWith(newer));
        assertTrue(AppHost.pageRows(main).get(1).startsWith(older));

        // A tap opens the audio player on the saved file, which the music service then plays.
        ListView list = page();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(TAAudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://localaudio" + savedFile(newer).getPath(), player.getDataString());
        Robolectric.buildActivity(TAAudioPlayerActivity.class, player).setup().visible();
        Intent play = null;
        // Up to 40 rounds of 100 ms drain the started services, keeping the last one seen, until
        // one carries ACTION_URL.
        for (int i = 0; i < 40 && (play == null || !MusicService.ACTION_URL.equals(play.getAction())); i++) {
            AppHost.idle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            play = next != null ? next : play;
        }
        assertEquals(player.getDataString(), play.getDataString());
        // Robolectric only records service starts, so the service is built and given the recorded
        // intent by hand.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        assertTrue(AppHost.waitFor(() -> MusicService.mPlayer != null && MusicService.mPlayer.isPlaying()));
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(savedFile(newer))),
                shadowOf(MusicService.mPlayer).getDataSource());
        service.destroy();

        // Delete: the file and the entry go.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertFalse(savedFile(newer).exists());
        assertEquals(1, AppHost.pageRows(main).size());
        assertTrue(AppHost.pageRows(main).get(0).startsWith(older));

        // Without a connection the app starts on My Library.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = AppHost.launch();
        assertEquals(1, AppHost.pageRows(main).size());
        assertTrue(AppHost.pageRows(main).get(0).startsWith(older));
    }

    /** Issue 19: an entry whose file is gone still deletes; a download made while My Library is away shows on its return. */
    @Test
    public void myLibraryDeletesAnEntryWithoutItsFileAndShowsALaterDownload() {
        main = startLoggedIn();
        String gone = rowTitle(3), later = rowTitle(4);
        // This download completes normally; row 4's download below is held partway.
        download(3);
        // The next download is held, so it is still running when My Library shows.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        chooseDownload(4);
        // Same hold loop as above: at most 100 rounds until countStack shows row 4's download
        // running.
        for (int i = 0; i < 100 && TALibraryFragment.countStack.isEmpty(); i++) {
            while (!held.isEmpty()) new Thread(held.remove(0)).start();
            AppHost.idle(100);
        }

        main.selectItem(11, null);
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 1));
        // The file is removed behind the app's back, so the delete below must still drop the entry
        // when there is no file.
        assertTrue(savedFile(gone).delete());
        ListView list = page();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertTrue(AppHost.pageRows(main).isEmpty());
        // An empty library shows error_text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_text).getVisibility());

        // My Library is paused, as under the progress screen, while the download completes.
        Fragment library = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Capping the fragment at STARTED pauses it while it stays attached, as when another
        // screen covers it.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(library, Lifecycle.State.STARTED).commitNow();
        ShadowToast.reset();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held tasks now finish row 4's download while the library is paused.
        for (Runnable task : held) new Thread(task).start();
        assertTrue(AppHost.waitFor(() -> COMPLETE.equals(ShadowToast.getTextOfLatestToast())));
        // Resuming must reload the list: the later download appears and error_text hides again.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(library, Lifecycle.State.RESUMED).commitNow();
        assertEquals(1, AppHost.pageRows(main).size());
        assertTrue(AppHost.pageRows(main).get(0).startsWith(later));
        assertEquals(View.GONE, main.findViewById(R.id.error_text).getVisibility());
    }

    @Test
    public void downloadCounterRowOpensProgressWhileDownloadsRun() {
        main = startLoggedIn();
        // Background work waits here until released, so the download is seen while it runs.
        List<Runnable> held = new ArrayList<>();
        // Background work is held here and released below, so the download is seen while it runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        chooseDownload(5);
        for (int i = 0; i < 100 && TALibraryFragment.countStack.isEmpty(); i++) {
            while (!held.isEmpty()) new Thread(held.remove(0)).start();
            AppHost.idle(100);
        }
        // The queued entry is the lecture id, which the progress screen shows as "Lecture <id>".
        String id = TALibraryFragment.countStack.get(0);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(downloadNotified(notifications));

        main.selectItem(11, null);
        AppHost.idle(500);
        TextView count = main.findViewById(R.id.downloadCount);
        assertEquals("1 Downloads in progress", count.getText().toString());
        main.findViewById(R.id.downloadInfo).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        DisplayProgreshActivity progress = Robolectric.buildActivity(DisplayProgreshActivity.class, next).setup().get();
        ListView rows = progress.findViewById(R.id.listViewDownloads);
        // Rows are joined with " | " and their line breaks turned into " | ", so a row "Lecture
        // 42" over "Waiting" reads "Lecture 42 | Waiting".
        assertEquals("Lecture " + id + " | Waiting", String.join(" | ", AppHost.rows(rows)).replace("\n", " | "));
        // every row the screen shows on its way, percents before the end
        List<String> shown = new ArrayList<>();
        // Every adapter change is recorded, so a percent row is caught even though the list ends
        // empty.
        rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.addAll(AppHost.rows(rows));
            }
        });

        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) new Thread(task).start();
        assertTrue(AppHost.waitFor(() -> TALibraryFragment.countStack.isEmpty()));
        AppHost.idle(500);
        // (?s) lets "." span line breaks; a row must end in two spaces, digits and "%", such as
        // "...  37%".
        assertTrue(shown.toString(), shown.stream().anyMatch(row -> row.matches("(?s).+  \\d+%")));
        assertTrue(AppHost.rows(progress.findViewById(R.id.listViewDownloads)).isEmpty());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.textViewNoDownloads).getVisibility());
        assertEquals("No Downloads in progress", count.getText().toString());
        assertFalse(downloadNotified(notifications));
    }

    /**
     * Looks through every posted notification for one whose main text is "Download in progress";
     * String.valueOf turns a missing text into "null", which never matches.
     */
    private static boolean downloadNotified(NotificationManager notifications) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("Download in progress".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    @Test
    public void wifiOnlyAndFailedDownloadsSaySoAndCanBeTriedAgain() throws Exception {
        main = startLoggedIn();
        String title = rowTitle(6);
        // Utils.downloadOnWifi is static and no Wi-Fi network is set yet, so the app refuses the
        // download and only shows the toast.
        Utils.downloadOnWifi = true;
        chooseDownload(6);
        AppHost.idle(500);
        assertEquals("Download on WIFI only enabled. You may change this from Settings.", ShadowToast.getTextOfLatestToast());

        // On Wi-Fi, with the lecture's file blocked, the download fails and says so.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network lets the next download start.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File blocked = savedFile(title);
        // A directory at the file's path makes writing the file fail; the app reports that with
        // its "connection lost" toast.
        assertTrue(blocked.mkdir());
        chooseDownload(6);
        assertTrue(AppHost.waitFor(() -> "Download Failed. Network Connection Lost".equals(ShadowToast.getTextOfLatestToast())));
        // A failed download leaves no entry in countStack.
        assertTrue(TALibraryFragment.countStack.isEmpty());

        // With the directory gone the same row downloads in full.
        assertTrue(blocked.delete());
        download(6);
        assertEquals(TONE_BYTES, savedFile(title).length());
    }

    private TAMainActivity startLoggedIn() {
        TAMainActivity main = AppHost.launch();
        // Position 9 shows the login fragment, which is then found among the activity's fragments.
        main.selectItem(9, null);
        AppHost.idle(200);
        TALoginFragment login = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TALoginFragment) login = (TALoginFragment) f;
        }
        ((EditText) login.getView().findViewById(R.id.editTextLoginUsername)).setText("demo@lectures.example");
        login.getView().findViewById(R.id.imageButtonLoginButton).performClick();
        assertTrue(AppHost.waitFor(() -> Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()));
        // Waits for more than six rows without asserting; the tests then use rows up to 9.
        AppHost.waitFor(() -> AppHost.pageRows(main).size() > 6);
        return main;
    }

    private ListView page() {
        return (ListView) AppHost.firstList(main.findViewById(R.id.content_frame));
    }

    /**
     * The row's text up to the first " | " is taken as the lecture title, which idOf looks up.
     */
    private String rowTitle(int row) {
        return AppHost.text(page().getAdapter().getView(row, null, page())).split(" \\| ")[0];
    }

    /** Taps a row of the page and picks "download" in the choice dialog. */
    private void chooseDownload(int row) {
        ListView list = page();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
    }

    private void download(int row) {
        // Reset first, so a completion toast left from an earlier download cannot end the wait at
        // once.
        ShadowToast.reset();
        chooseDownload(row);
        assertTrue(AppHost.waitFor(() -> COMPLETE.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Reads stubs/catalogue.json from the working directory and returns the id of the lecture with
     * exactly this title, or fails naming the title.
     */
    private static String idOf(String title) throws Exception {
        try (FileReader reader = new FileReader("stubs/catalogue.json")) {
            for (JsonElement l : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("lectures")) {
                if (l.getAsJsonObject().get("title").getAsString().equals(title)) return l.getAsJsonObject().get("id").getAsString();
            }
        }
        throw new AssertionError(title);
    }

    /**
     * The path where the app keeps a lecture's download: its saved folder plus the file name Utils
     * derives from the id; checked exceptions become assertion failures.
     */
    private static File savedFile(String title) {
        try {
            return new File(Utils.getSavedFolderPath(), Utils.getFileName(idOf(title)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The service's download count of a lecture, as its details give it. */
    private static int downloadsCounted(String id) throws Exception {
        // POSTs {"video_id": id} as JSON and reads "downloads" from the first element of
        // VideoInfo.videoinfo in the reply.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.lectures.example/android_webservice_2.php?action=getVideoDetails").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"video_id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject details = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return details.getAsJsonObject("VideoInfo").getAsJsonArray("videoinfo").get(0).getAsJsonObject().get("downloads").getAsInt();
    }

    @After
    public void tearDown() {
        // The executor override and the static flags below outlive the test, so each is put back
        // here.
        ShadowPausedAsyncTask.overrideExecutor(null);
        File[] files = new File(Utils.getSavedFolderPath()).listFiles();
        for (File f : files) f.delete();
        Utils.setLoginData(null);
        Utils.downloadOnWifi = false;
    }
}
