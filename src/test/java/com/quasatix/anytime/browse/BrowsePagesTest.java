/*
 * Drives the app's drawer pages under Robolectric: each test launches the main activity through
 * AppHost, opens a page by its drawer position, and reads the rows back as " | "-joined strings
 * from AppHost.pageRows. The helpers open a page, tap a row, go back and fetch the lecture-choice
 * dialog, and each one idles or waits so the page's requests settle before the next assertion. The
 * failure cases cut the active network through the ConnectivityManager shadow only after the
 * page's first request is already out. The network is put back in a finally block, so the first
 * answer still arrives and only the follow-up request fails.
 */
package com.quasatix.anytime.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixrivia.app.R;
import com.quasatix.anytime.AppHost;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.app.live.HTML5WebView;
import com.quasatix.anytime.app.live.LiveVideoActivity;
import com.quasatix.anytime.fragments.TASpeakersFragment;
import com.quasatix.anytime.fragments.TASpeakersMainListAdapter;
import com.quasatix.anytime.fragments.videoplayer.TALoginFragment;
import com.quasatix.anytime.utils.AudioVideoListClickDialog;
import com.quasatix.anytime.utils.Sidebar;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersListView;
import com.quasatix.anytime.web.model.TASpeakersModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The drawer's browse pages against the lecture-service stand-in (stubs/catalogue.json). */
@RunWith(RobolectricTestRunner.class)
public class BrowsePagesTest {

    /**
     * Speakers in the order the index page must list them, sorted by the second word of each name;
     * the index test relies on this order for row positions and header letters.
     */
    private static final List<String> SPEAKERS = Arrays.asList("Aaron Adler", "Miriam Berman", "David Cohen",
            "Yosef Feldman", "Sarah Klein", "Eli Levi", "Natan Rosen", "Chana Stern");

    /** Opens a drawer page and waits for its list. */
    private static List<String> open(TAMainActivity main, int position) {
        // Switches the drawer page, then idles and waits until the new page has at least one row;
        // the waitFor result is not checked here, so an empty page shows up as an empty returned
        // list.
        main.selectItem(position, null);
        AppHost.idle(300);
        AppHost.waitFor(() -> !AppHost.pageRows(main).isEmpty());
        return AppHost.pageRows(main);
    }

    /**
     * The page's list is the first AdapterView found under the content frame, so it follows
     * whatever fragment currently fills that frame.
     */
    private static AdapterView<?> pageList(Activity main) {
        return AppHost.firstList(main.findViewById(R.id.content_frame));
    }

    private static String heading(Activity main) {
        return ((TextView) main.findViewById(R.id.textViewHeading)).getText().toString();
    }

    /**
     * A null view and id 0 are enough because the page's item listeners go by position; the idle
     * lets the resulting transaction or request run.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(null, position, 0);
        AppHost.idle(300);
    }

    /**
     * Like open, back waits for rows, so it returns only once the previous page has been rebuilt
     * or shown again.
     */
    private static void back(TAMainActivity main) {
        main.onBackPressed();
        AppHost.idle(300);
        AppHost.waitFor(() -> !AppHost.pageRows(main).isEmpty());
    }

    /** The lecture-choice dialog the "ask every time" setting shows on a tap. */
    private static AudioVideoListClickDialog askDialog() {
        // Only the most recent dialog is checked; String.valueOf puts whatever dialog was found,
        // or null, into the failure message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof AudioVideoListClickDialog && dialog.isShowing());
        return (AudioVideoListClickDialog) dialog;
    }

    @Test
    public void recentShowsBannerAndPagesTwentyMore() {
        TAMainActivity main = AppHost.launch();
        ListView list = (ListView) pageList(main);
        // The first request fills exactly one page of 20 rows, and the banner image loads on its
        // own, so its drawable is polled rather than checked at once.
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(AppHost.waitFor(() -> ((ImageView) main.findViewById(R.id.imageViewDedBanner2)).getDrawable() != null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewDedBanner2).getVisibility());

        // scrolling to the end asks for 20 more: the stand-in has 26 lectures
        list.setSelection(19);
        // Selecting row 19, the last of the first page, reaches the end of the list and triggers
        // the next request; 26 rows means 6 were appended, and index 25 is the last of them.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 26));
        AppHost.idle(500);
        assertEquals("The Maccabees Then and Now | Yosef Feldman | History | French | 2024-12-18 | 52:00",
                AppHost.pageRows(main).get(25));
    }

    @Test
    public void speakersIndexSearchAndSpeakerPage() {
        TAMainActivity main = AppHost.launch();
        List<String> rows = open(main, 2);
        assertEquals("Speakers", main.getActionBar().getTitle());
        // one row a speaker in last-name order, each under the header of its first letter
        assertEquals(SPEAKERS.size(), rows.size());
        for (int i = 0; i < SPEAKERS.size(); i++) {
            // The second word of each name is taken as the surname, so the row must end with that
            // word's first letter, which is its section header.
            String last = SPEAKERS.get(i).split(" ")[1];
            assertTrue(rows.get(i), rows.get(i).startsWith(SPEAKERS.get(i) + " | Lectures: "));
            assertTrue(rows.get(i), rows.get(i).endsWith(" | " + last.charAt(0)));
        }

        // the index: touching R jumps to Rosen and shows the letter
        Sidebar index = main.findViewById(R.id.sideBar);
        StickyListHeadersListView list = main.findViewById(R.id.stickyListViewSpeakersMain);
        assertEquals(View.VISIBLE, index.getVisibility());
        // The strip holds 27 equal slots: "#" at slot 0, then A at 1 through Z at 26, so R is slot
        // 18, and adding 0.5 aims at its middle; for a 270-pixel strip y is 270 × 18.5 / 27 = 185.
        float y = index.getHeight() * (18 + 0.5f) / 27f; // "#ABC...": R is the 19th letter
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        AppHost.idle(200);
        assertEquals("R", TASpeakersFragment.indexScroller.getText().toString());
        assertEquals(View.VISIBLE, TASpeakersFragment.indexScroller.getVisibility());
        // scrolled down as far as the list goes towards Rosen's row, which shows
        int rosen = SPEAKERS.indexOf("Natan Rosen");
        // With eight rows the list cannot put the R row at the very top, so the test only requires
        // that it scrolled away from row 0 and that the R row lies within the visible range.
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= rosen
                && rosen <= list.getLastVisiblePosition());
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the finger hides the letter overlay again.
        assertFalse(TASpeakersFragment.indexScroller.isShown());
        // a speaker the service gives no last name, or an empty one, has no letter; R still finds Rosen
        TASpeakersModel unnamed = new Gson().fromJson("{\"speakers\":[{\"speakerName\":\"Rav Ashi\"},"
                + "{\"speakerName\":\"Rabbi Akiva\",\"lastname\":\"\"},{\"speakerName\":\"Natan Rosen\",\"lastname\":\"Rosen\"}]}", TASpeakersModel.class);
        // The first entry has no lastname field and the second an empty one, so neither gets a
        // section; the only R surname is the third entry, at position 2.
        assertEquals(2, new TASpeakersMainListAdapter(main, unnamed).getPositionForSection('R'));

        // search: the matches only; no match says so and keeps the list
        EditText search = main.findViewById(R.id.editTextSpeakerMainSearch);
        search.setText("coh");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search action filters to the one name containing "coh"; clearing the text restores all
        // rows without a further search action.
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 1));
        assertTrue(AppHost.pageRows(main).get(0).startsWith("David Cohen"));
        search.setText("");
        assertEquals(SPEAKERS.size(), AppHost.pageRows(main).size());
        ShadowToast.reset();
        search.setText("nobody");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Toasts are reset first so that the latest toast can only come from this search; the full
        // list stays in place after the miss.
        assertTrue(AppHost.waitFor(() -> "No results found".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(SPEAKERS.size(), AppHost.pageRows(main).size());
        search.setText("");

        // a tap opens the speaker's page with the speaker's lectures; back returns to the list
        tap(list.getWrappedList(), SPEAKERS.indexOf("David Cohen"));
        // The speaker's page replaces the index and lists that speaker's four lectures, without
        // the speaker column that index rows have.
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 4));
        assertEquals("David Cohen", heading(main));
        assertEquals("Noah and the Flood | Torah Portion | English | 2025-10-25 | 39:30", AppHost.pageRows(main).get(0));
        tap(pageList(main), 0);
        // With the ask-every-time setting a lecture tap opens the choice dialog; it is dismissed
        // so that back reaches the page rather than the dialog.
        askDialog().dismiss();
        back(main);
        assertEquals(SPEAKERS.size(), AppHost.pageRows(main).size());
        AppHost.idle(300);
    }

    /** Issue 19: a failed request for more of a speaker's lectures takes its spinner away. */
    @Test
    public void speakerPageHidesItsSpinnerWhenMoreLecturesFail() {
        TAMainActivity main = AppHost.launch();
        open(main, 2);
        StickyListHeadersListView list = main.findViewById(R.id.stickyListViewSpeakersMain);
        list.getWrappedList().performItemClick(null, SPEAKERS.indexOf("David Cohen"), 0);
        // Running pending transactions starts the speaker page, so its first request is sent while
        // the network is still up.
        main.getSupportFragmentManager().executePendingTransactions(); // the page's first request is out
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info the app treats itself as offline, and only requests sent
        // after this point see that.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // the lectures show; scrolling to their end asks for more, which fails
            assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 4));
            ((ListView) pageList(main)).setSelection(3);
            assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("No internet connection.")));
            AppHost.idle(300);
            // After the failure the spinner must be GONE and not merely INVISIBLE.
            assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
        } finally {
            // Putting the original network info back in finally keeps a failed assertion from
            // leaving the app offline.
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void followAsksALoggedOutUserToLogInThenFollowsAndUnfollows() {
        // Clearing the login data first makes the follow tap take the logged-out path whatever
        // earlier tests left behind.
        Utils.setLoginData(null);
        TAMainActivity main = AppHost.launch();
        open(main, 2);
        StickyListHeadersListView list = main.findViewById(R.id.stickyListViewSpeakersMain);

        // logged out: the follow button asks to log in
        list.findViewWithTag("2").performClick(); // Miriam Berman
        AppHost.idle(300);
        TALoginFragment login = null;
        // The last TALoginFragment found among the fragments is kept, so a stale one earlier in
        // the list does not hide the new one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TALoginFragment) {
                login = (TALoginFragment) f;
            }
        }
        assertNotNull(login);
        assertTrue(login.getDialog().isShowing());

        // logging in carries the follow out
        ((EditText) login.getDialog().findViewById(R.id.editTextLoginUsername)).setText("demo@lectures.example");
        // Only the username is filled in before the login button is pressed; success completes the
        // pending follow and shows the follow toast.
        login.getDialog().findViewById(R.id.imageButtonLoginButton).performClick();
        assertTrue(AppHost.waitFor(() -> "Speaker added to your following list".equals(ShadowToast.getTextOfLatestToast())));
        AppHost.idle(500);
        assertTrue(Utils.getLoginData().getLoginStatus());
        View button = list.findViewWithTag("2");
        // The row's button is looked up again and must now carry the shared unfollow listener
        // itself, compared by identity.
        assertSame(TASpeakersFragment.unfollowSpeakerEvent, shadowOf(button).getOnClickListener());

        // and the button now unfollows
        button.performClick();
        assertTrue(AppHost.waitFor(() -> "Speaker removed from your following list".equals(ShadowToast.getTextOfLatestToast())));
        AppHost.idle(500);
        // The button is looked up afresh because the list may have rebuilt its rows; it must be
        // back on the follow listener.
        assertSame(TASpeakersFragment.followSpeakerEvent, shadowOf((View) list.findViewWithTag("2")).getOnClickListener());

        // Drawer position 9 logs out, which clears the login data so that later tests start logged
        // out.
        main.selectItem(9, null); // log out
        AppHost.idle(500);
        assertNull(Utils.getLoginData());
    }

    @Test
    public void topicsGoDownToSubTopicsAndLecturesAndBackALevel() {
        TAMainActivity main = AppHost.launch();
        List<String> topics = open(main, 3);
        // Each topic row shows its name and lecture count in drawer order.
        assertEquals(Arrays.asList("Torah Portion | 10 videos", "Jewish Law | 6 videos", "Holidays | 5 videos",
                "Ethics | 2 videos", "History | 3 videos"), topics);

        tap(pageList(main), 0);
        // A topic with sub-topics opens a sub-topic list, and the heading names the parent topic.
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).equals(Arrays.asList("Genesis | 9 videos", "Exodus | 1 videos"))));
        assertEquals("Torah Portion", heading(main));

        tap(pageList(main), 1);
        // A sub-topic's lecture page is headed "Topic (Sub-topic)".
        assertTrue(AppHost.waitFor(() -> "Torah Portion (Exodus)".equals(heading(main))));
        assertEquals(Arrays.asList("Leaving Egypt | Miriam Berman | English | 2025-04-10 | 40:40"), AppHost.pageRows(main));
        tap(pageList(main), 0);
        askDialog().dismiss();

        back(main);
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 2));
        // Two backs climb two levels, from lectures to sub-topics and then to the topic list.
        back(main);
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).equals(topics)));

        // a topic without sub-topics opens its lectures; back returns to the topics
        tap(pageList(main), 3);
        // Ethics has no sub-topics, so the tap goes straight to its two lectures with only the
        // topic as the heading.
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 2 && "Ethics".equals(heading(main))));
        back(main);
        AppHost.idle(500);
        assertEquals(topics, AppHost.pageRows(main));
        // Back from a topic's lectures leaves no entries on the fragment back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // a topic left before its answer comes: the late answer does not make the next topic's
        // sub-topics skip themselves when back returns to them
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks started now are collected into held instead of run, so the Ethics page's
        // requests never answer while it is open.
        ShadowPausedAsyncTask.overrideExecutor(held::add); // Ethics' requests wait until Torah Portion shows
        pageList(main).performItemClick(null, 3, 0);
        // Executing the pending transactions makes the Ethics page start its requests while the
        // collecting executor is in place; the normal executor is restored right after.
        main.getSupportFragmentManager().executePendingTransactions();
        ShadowPausedAsyncTask.overrideExecutor(null);
        back(main);
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).equals(topics)));
        tap(pageList(main), 0);
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 2));
        // The held Ethics requests run only after the Torah Portion sub-topics are showing, so
        // their answers arrive late, for a page already left.
        held.forEach(Runnable::run);
        AppHost.idle(300);
        tap(pageList(main), 1);
        assertTrue(AppHost.waitFor(() -> "Torah Portion (Exodus)".equals(heading(main))));
        back(main);
        // Going back from the sub-topic's lectures must show the sub-topic list again, not skip
        // past it because of the late Ethics answer.
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).equals(Arrays.asList("Genesis | 9 videos", "Exodus | 1 videos"))));
    }

    @Test
    public void weeklyParashaListsThisWeeksLectures() {
        // The parasha shown varies, so every portion this map covers is accepted, and the first
        // row must be that portion's listed lecture.
        Map<String, String> newest = Map.of("Bereshit", "Creation and the First Shabbat", "Noach", "Noah and the Flood",
                "Lech Lecha", "Abraham Leaves Home", "Vayera", "Hospitality of Abraham");
        TAMainActivity main = AppHost.launch();
        List<String> rows = open(main, 5);
        assertEquals("Weekly Parasha", main.getActionBar().getTitle());
        // The heading reads "Parashat " plus the portion name, and the prefix is stripped to get
        // the map key.
        String parasha = heading(main).replace("Parashat ", "");
        assertTrue(heading(main), newest.containsKey(parasha));
        assertTrue(rows.get(0), rows.get(0).startsWith(newest.get(parasha) + " | "));
        tap(pageList(main), 0);
        askDialog().dismiss();
    }

    @Test
    public void upcomingHolidaysListsLecturesFromTheNearestHoliday() {
        // Each holiday this map covers is accepted, and the first row must be that holiday's
        // listed lecture.
        Map<String, String> newest = Map.of("Passover", "Leaving Egypt", "Shavuot", "Receiving the Torah",
                "Rosh Hashanah", "The Shofar's Call", "Chanukah", "Lights of Chanukah");
        TAMainActivity main = AppHost.launch();
        List<String> rows = open(main, 6);
        assertEquals("Upcoming Holidays", main.getActionBar().getTitle());
        // A trailing parenthesised part of the heading is removed to leave the holiday name as the
        // map key.
        String holiday = heading(main).replaceAll(" \\(.*\\)$", "");
        assertTrue(heading(main), newest.containsKey(holiday));
        assertTrue(rows.get(0), rows.get(0).startsWith(newest.get(holiday) + " | "));
        assertEquals(7, rows.size()); // every holiday lecture, nearest holiday first
        tap(pageList(main), 0);
        askDialog().dismiss();
    }

    /** A page request that fails hides the spinner: a sub-topic's lectures, search, weekly parasha, holidays. */
    @Test
    public void aFailedPageRequestHidesTheSpinner() {
        TAMainActivity main = AppHost.launch();
        open(main, 3);
        tap(pageList(main), 0);
        // The Torah Portion sub-topics must show before the failing request starts from row 0.
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() == 2));
        // Each case is started while the network is up and is checked by its own "shown" condition
        // and failure toast; the search page words its failure toast differently from the others.
        pageRequestFails(main, () -> pageList(main).performItemClick(null, 0, 0),
                () -> !AppHost.pageRows(main).isEmpty(), "No results found");
        EditText search = main.findViewById(R.id.editTextMenuSearch);
        pageRequestFails(main, () -> {
            search.setText("abraham");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }, () -> "abraham".contentEquals(main.getActionBar().getTitle()) && AppHost.pageRows(main).size() == 2, "No result found");
        // Drawer positions 5 and 6 are the weekly parasha and holiday pages opened in the tests
        // above.
        pageRequestFails(main, () -> main.selectItem(5, null), () -> !AppHost.pageRows(main).isEmpty(), "No results found");
        pageRequestFails(main, () -> main.selectItem(6, null), () -> !AppHost.pageRows(main).isEmpty(), "No results found");
    }

    /** Starts a page, the network going before its answer comes; at the list's end the page request fails. */
    private static void pageRequestFails(TAMainActivity main, Runnable start, BooleanSupplier shown, String failure) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Resetting toasts here means that showedToast can only match a toast from this case.
        ShadowToast.reset();
        start.run();
        // Running transactions before cutting the network lets the new page send its first request
        // while online.
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            assertTrue(AppHost.waitFor(shown));
            ListView list = (ListView) pageList(main);
            // Selecting the last row reaches the list's end, which sends a further request that
            // fails offline.
            list.setSelection(list.getCount() - 1);
            assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast(failure)));
            AppHost.idle(300);
            assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void liveOpensTheCurrentEventsPage() {
        TAMainActivity main = AppHost.launch();
        List<String> rows = open(main, 7);
        // Six rows: a "Now Showing" header, two live events, an "Upcoming Live Lectures" header,
        // then upcoming events.
        assertEquals(6, rows.size());
        assertEquals("Now Showing", rows.get(0));
        assertEquals("Live: Weekly Torah Study | Aaron Adler | Join the Live Lecture", rows.get(1));
        assertEquals("Live: Questions on Shabbat | Sarah Klein | Join the Live Lecture", rows.get(2));
        assertEquals("Upcoming Live Lectures", rows.get(3));
        assertTrue(rows.get(4), rows.get(4).startsWith("Live: Hebrew Evening Class | Eli Levi | "));

        // an upcoming event does not open
        shadowOf(main).clearNextStartedActivities();
        tap(pageList(main), 4);
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(pageList(main), 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The live activity is built from the very intent the tap started, so it reads its title
        // and page address from that intent's extras.
        ActivityController<LiveVideoActivity> controller = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup();
        LiveVideoActivity live = controller.get();
        assertEquals("Live: Questions on Shabbat", live.getTitle().toString());
        // The web view is the first child of the content view's first child.
        View page = ((ViewGroup) ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(page instanceof HTML5WebView);
        assertEquals("http://www.lectures.example/live/2", shadowOf((WebView) page).getLastLoadedUrl());

        // as the renderer (the host) loads it, the activity's client shows "Loading..." until the page is done
        WebViewClient client = shadowOf((WebView) page).getWebViewClient();
        assertTrue(client instanceof LiveVideoActivity.LocalWebViewClient);
        // Any resource load raises the activity's loading dialog, and finishing the page dismisses
        // it.
        client.onLoadResource((WebView) page, "http://www.lectures.example/media/live-2.mp4");
        ProgressDialog loading = live.progrDialog;
        assertTrue(loading.isShowing());
        client.onPageFinished((WebView) page, "http://www.lectures.example/live/2");
        assertFalse(loading.isShowing());

        // turned, the recreated screen shows the same page
        shadowOf((WebView) page).pushEntryToHistory("http://www.lectures.example/live/2");
        live = controller.recreate().get();
        page = ((ViewGroup) ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The recreated activity must load the same address again.
        assertEquals("http://www.lectures.example/live/2", shadowOf((WebView) page).getLastLoadedUrl());
    }

    @Test
    public void helpTapOpensAndClosesAnAnswer() {
        TAMainActivity main = AppHost.launch();
        // Drawer position 21 opens Help; the page is ready once a help item view exists.
        main.selectItem(21, null);
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.helpitem) != null));
        // AppHost.text joins the content frame's visible texts with " | "; the last entry is the
        // support contact row.
        assertEquals("How do I download a lecture? | Can I listen without video? | How do I follow a speaker? | "
                + "Which languages are available? | Contact Support", AppHost.text(main.findViewById(R.id.content_frame)));
        View item = main.findViewById(R.id.helpitem);
        TextView answer = main.findViewById(R.id.textViewHelpBody);
        // Each click on the first item toggles its answer: the first shows it, the second hides
        // it.
        item.performClick();
        assertTrue(answer.isShown());
        assertEquals("Open the lecture and tap the download button. It is saved in My Library.", answer.getText().toString());
        item.performClick();
        assertFalse(answer.isShown());

        // Settings' Help row opens the same page
        main.selectItem(8, null);
        AppHost.idle(300);
        // Settings, at drawer position 8, has its own Help row that opens the same page, seen by
        // the same item id appearing.
        main.findViewById(R.id.settingsHelp).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.helpitem) != null));
        AppHost.idle(300);
    }

    @Test
    public void drawerSearchListsMatchesBackReturnsAndNoMatchSaysSo() {
        TAMainActivity main = AppHost.launch();
        EditText search = main.findViewById(R.id.editTextMenuSearch);
        // The drawer search field is focused before the action so that the search runs as it would
        // from the drawer.
        search.requestFocus();
        search.setText("abraham");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The title switches to the query and two matches are listed, in the order the service
        // returns them.
        assertTrue(AppHost.waitFor(() -> "abraham".contentEquals(main.getActionBar().getTitle())
                && AppHost.pageRows(main).size() == 2));
        assertTrue(AppHost.pageRows(main).get(0).startsWith("Hospitality of Abraham | Sarah Klein"));
        assertTrue(AppHost.pageRows(main).get(1).startsWith("Abraham Leaves Home | Yosef Feldman"));
        AppHost.idle(300);

        back(main);
        assertEquals("Recent", main.getActionBar().getTitle());
        // Back restores the Recent page with its title and its first row, which is one of the two
        // search matches.
        assertTrue(AppHost.pageRows(main).get(0).startsWith("Hospitality of Abraham | Sarah Klein"));
        AppHost.idle(500);

        search.requestFocus();
        search.setText("no such lecture");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows the page's error text rather than an empty list or a toast.
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.error_text).isShown()));
        assertEquals("No videos found", ((TextView) main.findViewById(R.id.error_text)).getText().toString());
        AppHost.idle(300);
    }
}
