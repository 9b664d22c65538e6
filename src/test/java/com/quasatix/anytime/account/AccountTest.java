/*
 * Drives the account features as a user would. Each test starts the app with AppHost.launch, taps
 * drawer rows or calls selectItem with a drawer row number, types into dialogs and forms, and
 * checks toasts, page rows, drawer labels and the saved login. Login state lives in Utils and the
 * preference store across tests, so loggedOut clears it around each one. Answers arrive in the
 * background, so their results are polled with waitFor. Refusals made in a dialog itself are read
 * straight after a click's short idle.
 */
package com.quasatix.anytime.account;

import static com.quasatix.anytime.AppHost.idle;
import static com.quasatix.anytime.AppHost.pageRows;
import static com.quasatix.anytime.AppHost.text;
import static com.quasatix.anytime.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixrivia.app.R;
import com.quasatix.anytime.AppHost;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.app.TAProfileEditActivity;
import com.quasatix.anytime.app.TASignUpActivity2;
import com.quasatix.anytime.fragments.TAFollowingFragment;
import com.quasatix.anytime.fragments.videoplayer.TALoginFragment;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Issue 5: log in and out, pages behind login, forgotten password, registration, profile, following. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The account that logs in; its answer carries user id "1", and its profile holds First Name
     * Demo and City Brooklyn.
     */
    private static final String DEMO = "demo@lectures.example";

    /**
     * Runs before and after every test so that no test inherits a login or a toast from another.
     * It empties the in-memory login, stores an empty string under the saved-login key and forgets
     * earlier toasts.
     */
    @Before
    @After
    public void loggedOut() {
        Utils.setLoginData(null);
        // An empty string, not a removed key, is also what logout leaves, as the check with
        // default "x" in the first test shows.
        new PreferenceStorage(RuntimeEnvironment.getApplication()).saveData(TALoginFragment.TA_LOGINED_USER_DEATILS_KEY, "");
        ShadowToast.reset();
    }

    /**
     * Drawer row 9 reads Login while logged out and Logout while logged in. Clicking it opens the
     * login dialog in the first case and logs out in the second.
     */
    @Test
    public void drawerRow9LogsInAndOut() {
        TAMainActivity main = AppHost.launch();
        PreferenceStorage prefs = new PreferenceStorage(main);
        assertEquals("Login", drawerRow(main, 9));

        clickDrawer(main, 9);
        logInThroughDialog(main, main.loginFragment, DEMO);
        // The login answer arrives in the background, so the toast is polled; the saved login JSON
        // must then contain the email typed.
        assertTrue(waitFor(() -> "Logged in successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", Utils.getLoginData().getLogin().getID());
        assertTrue(prefs.getData(TALoginFragment.TA_LOGINED_USER_DEATILS_KEY, "").contains(DEMO));
        assertEquals("Logout", drawerRow(main, 9));

        // No dialog this time, because the click logs out; a fixed 200 ms idle is given before the
        // toast is read.
        clickDrawer(main, 9);
        idle(200);
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", drawerRow(main, 9));
        // The default "x" shows the key still exists and holds an empty string rather than being
        // absent.
        assertEquals("", prefs.getData(TALoginFragment.TA_LOGINED_USER_DEATILS_KEY, "x"));
        // the page open before stays, with no login dialog, and back keeps its title
        assertFalse(main.loginFragment.isAdded());
        // Back from the page that was open before logout must keep the Recent title.
        main.onBackPressed();
        assertEquals("Recent", main.getActionBar().getTitle());
    }

    @Test
    public void loginRefusesEmptyEmailAndShowsWrongPasswordAnswer() {
        TAMainActivity main = AppHost.launch();
        clickDrawer(main, 9);
        // An empty email is refused in the dialog itself, so the toast is read with no wait,
        // straight after the click's 100 ms idle.
        logInThroughDialog(main, main.loginFragment, "");
        assertEquals("Please fill in your Email", ShadowToast.getTextOfLatestToast());

        // sam's password is not the one the dialog sends
        logInThroughDialog(main, main.loginFragment, "sam@lectures.example");
        // A refused password still stores an answer: getLoginData is non-null with loginStatus
        // false, and the drawer keeps reading Login.
        assertTrue(waitFor(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Utils.getLoginData().getLoginStatus());
        assertEquals("Login", drawerRow(main, 9));
    }

    @Test
    public void pageBehindLoginAsksForItAndOpensAfterLogin() {
        TAMainActivity main = AppHost.launch();
        // Row 12, Following Speakers, needs a login. While logged out it shows this toast and the
        // login dialog instead of the page, and after login the page opens by itself.
        main.selectItem(12, null);
        idle(200);
        assertEquals("Please log in to access Following Speakers list.", ShadowToast.getTextOfLatestToast());

        logInThroughDialog(main, main.loginFragment, DEMO);
        assertTrue(waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof TAFollowingFragment));
        assertEquals("Following Speakers", main.getActionBar().getTitle());
    }

    @Test
    public void forgottenPasswordFromLoginDialog() {
        TAMainActivity main = AppHost.launch();
        clickDrawer(main, 9);
        // The Forgot button of the login dialog opens the forgot-password dialog, which is awaited
        // before use.
        click(main.loginFragment.getDialog(), R.id.buttonLoginForgotPass);
        assertTrue(waitFor(() -> main.forgotPassFragment.getDialog() != null
                && main.forgotPassFragment.getDialog().isShowing()));
        Dialog forgot = main.forgotPassFragment.getDialog();
        EditText email = forgot.findViewById(R.id.editTextForgotPassEmail);

        // Three submissions are made in order. First empty, then an address without "@", both
        // refused at once with their own toast, then a valid one whose answer is waited for.
        click(forgot, R.id.imageButtonForgotPassSubmit);
        assertEquals("Please fill in your Email address", ShadowToast.getTextOfLatestToast());
        email.setText("demo.lectures.example");
        click(forgot, R.id.imageButtonForgotPassSubmit);
        assertEquals("Please enter a valid Email address", ShadowToast.getTextOfLatestToast());

        email.setText(DEMO);
        click(forgot, R.id.imageButtonForgotPassSubmit);
        assertTrue(waitFor(() -> ("A link to reset your password has been sent to " + DEMO)
                .equals(ShadowToast.getTextOfLatestToast())));
        // A sent link also empties the email field.
        assertEquals("", email.getText().toString());
    }

    @Test
    public void signUpFromLoginDialogShowsTheFormsOptions() {
        TAMainActivity main = AppHost.launch();
        clickDrawer(main, 9);
        click(main.loginFragment.getDialog(), R.id.buttonLoginSignUp);
        // Robolectric records the started activity instead of launching it, so the test takes the
        // intent and builds the sign-up screen itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TASignUpActivity2.class.getName(), next.getComponent().getClassName());

        TASignUpActivity2 signUp = Robolectric.buildActivity(TASignUpActivity2.class, next).setup().visible().get();
        Spinner hearAbout = signUp.findViewById(R.id.spinnerSignUpHearAbout);
        // An adapter on the hear-about spinner marks the form as loaded, and the other spinners
        // are then read without waiting.
        assertTrue(waitFor(() -> hearAbout.getAdapter() != null));
        assertEquals("[Under 18, 18-29, 30-44, 45-64, 65+]", options(signUp, R.id.spinnerSignUpAgeRange));
        assertEquals("[Male, Female]", options(signUp, R.id.spinnerSignUpGender));
        assertEquals("[United States, Canada, Israel, United Kingdom, France]", options(signUp, R.id.spinnerSignUpCountry));
        assertEquals("[New York, New Jersey, California, Florida, Other]", options(signUp, R.id.spinnerSignUpState));
        assertEquals("[Website, Search Engine, Facebook, Newspaper/Magazine, Radio Station, Friend or Family Member]",
                options(signUp, R.id.spinnerSignUpHearAbout));
    }

    @Test
    public void profileShowsTheUserAndTheEditOnReturn() {
        TAMainActivity main = AppHost.launch();
        logIn(main);
        // Row 10 is the profile. Each row reads as label and value joined by " | ", and no row may
        // mention Password.
        main.selectItem(10, null);
        assertTrue(waitFor(() -> pageRows(main).contains("First Name: | Demo")));
        assertTrue(pageRows(main).contains("City: | Brooklyn"));
        assertFalse(pageRows(main).toString().contains("Password"));

        // Save an edit, then restore it. The service keeps changed users for as long as it runs,
        // so Brooklyn is put back for later checks and tests.
        saved(main, edit(main, "City", "Queens"));
        assertTrue(waitFor(() -> pageRows(main).contains("City: | Queens")));
        saved(main, edit(main, "City", "Brooklyn")); // the stand-in keeps users while it runs
        assertTrue(waitFor(() -> pageRows(main).contains("City: | Brooklyn")));

        // another user's email is refused: the reason shows and the edit stays open as typed
        Activity refused = edit(main, "Email", "sam@lectures.example");
        // Another user's email is refused: the reason is toasted, the edit screen does not finish,
        // and its fields still show what was typed.
        assertTrue(waitFor(() -> "That email address can't be used".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(refused.isFinishing());
        assertTrue(text(refused.findViewById(R.id.linearLayoutProfileEditFields)).contains("sam@lectures.example"));
    }

    @Test
    public void followingSpeakersWithUnfollowAndFollowingLectures() {
        TAMainActivity main = AppHost.launch();
        logIn(main);
        // Row 2 is the speakers list. Follow Aaron Adler there and wait for the toast, then idle
        // while the list reloads.
        main.selectItem(2, null);
        assertTrue(waitFor(() -> main.findViewById(R.id.stickyListViewSpeakersMain) != null
                && !pageRows(main).isEmpty()));
        StickyListHeadersListView speakers = main.findViewById(R.id.stickyListViewSpeakersMain);
        tapFollowButton(speakers.getAdapter(), speakers.getWrappedList(), "Aaron Adler");
        assertTrue(waitFor(() -> "Speaker added to your following list".equals(ShadowToast.getTextOfLatestToast())));
        idle(1000); // the list reloads after a follow

        // Row 4, Following Lectures, must then list only rows that name Aaron Adler, among them
        // the lecture awaited by title.
        main.selectItem(4, null);
        assertTrue(waitFor(() -> pageRows(main).toString().contains("Creation and the First Shabbat")));
        for (String row : pageRows(main)) {
            assertTrue(row, row.contains("Aaron Adler"));
        }

        // Row 12 lists Aaron Adler with 3 lectures; tapping his follow button there unfollows him,
        // and his row must go.
        main.selectItem(12, null);
        assertTrue(waitFor(() -> pageRows(main).contains("Aaron Adler | Lectures: 3")));
        ListView following = (ListView) AppHost.firstList(main.findViewById(R.id.content_frame));
        tapFollowButton(following.getAdapter(), following, "Aaron Adler");
        assertTrue(waitFor(() -> !pageRows(main).toString().contains("Aaron Adler")));
    }

    /** Issue 12: pages left before their answers arrive let them arrive, and the page gone to shows. */
    @Test
    public void leavingPagesMidRequestShowsThePageGoneTo() {
        TAMainActivity main = AppHost.launch();
        logIn(main);
        FragmentManager pages = main.getSupportFragmentManager();
        // Each page is committed at once so its request starts, then left before its answer, which
        // needs the main thread, is handled. Page 7, opened last, must still show its "Now
        // Showing" row once all those answers arrive.
        for (int page : new int[] {1, 2, 3, 5, 6, 8, 21, 4}) {
            main.selectItem(page, null);
            pages.executePendingTransactions(); // its request starts; its answer waits for the main thread
        }
        main.selectItem(7, null);
        // 2500 ms covers the pending answers and the banner request that Following Lectures makes
        // two seconds after opening.
        idle(2500); // the answers, and Following Lectures' banner request two seconds on
        assertTrue(waitFor(() -> pageRows(main).contains("Now Showing")));
    }

    // ---- steps a user takes ----

    private static void logIn(TAMainActivity main) {
        // Opens the login dialog through selectItem rather than a drawer click, then waits until
        // the stored answer reports a successful login.
        main.selectItem(9, null);
        logInThroughDialog(main, main.loginFragment, DEMO);
        assertTrue(waitFor(() -> Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()));
    }

    /** Types the email into the showing login dialog and taps Log in; a refused login leaves it open. */
    private static void logInThroughDialog(TAMainActivity main, DialogFragment login, String email) {
        // The dialog may still be opening, so it is awaited before typing; click then idles 100 ms
        // after tapping Log in.
        assertTrue(waitFor(() -> login.getDialog() != null && login.getDialog().isShowing()));
        ((EditText) login.getDialog().findViewById(R.id.editTextLoginUsername)).setText(email);
        click(login.getDialog(), R.id.imageButtonLoginButton);
    }

    /** Opens the profile's edit screen, types the value into the labelled field and saves. */
    private static Activity edit(TAMainActivity main, String label, String value) {
        // Position 0 of the profile list is a header view, and it holds the edit button.
        ListView list = (ListView) AppHost.firstList(main.findViewById(R.id.content_frame));
        ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).findViewById(R.id.imageButtonEdit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(TAProfileEditActivity.class, next).setup().visible().get();
        ViewGroup fields = edit.findViewById(R.id.linearLayoutProfileEditFields);
        assertTrue(waitFor(() -> fields.getChildCount() > 0));
        // The fields alternate a label view and the EditText after it. The loop stops one short of
        // the end so i + 1 stays in range, and the view after a matching label must be an EditText
        // or the cast throws. Only exact label text matches, so "City" would not match "City:".
        for (int i = 0; i < fields.getChildCount() - 1; i++) {
            if (!(fields.getChildAt(i) instanceof EditText) && label.equals(text(fields.getChildAt(i)))) {
                ((EditText) fields.getChildAt(i + 1)).setText(value);
            }
        }
        // Save is tapped without waiting; the caller checks the outcome.
        edit.findViewById(R.id.buttonProfileEditSave).performClick();
        return edit;
    }

    /** The edit is accepted: its screen closes and the main screen is back. */
    private static void saved(TAMainActivity main, Activity edit) {
        // The edit screen finishing and the "Profile updated" toast mark success. Pausing and
        // resuming the main screen by reflection then plays the return to it, after which the
        // caller waits for the profile rows to show the saved value.
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "return"));
    }

    /**
     * Each row is built fresh from the adapter with no recycled view, so it is not the row on
     * screen. Every row whose text starts with the speaker's name gets its follow button clicked.
     */
    private static void tapFollowButton(Adapter adapter, ViewGroup list, String speaker) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (text(row).startsWith(speaker)) {
                row.findViewById(R.id.imageButtonSpeakersFollow).performClick();
            }
        }
    }

    private static void clickDrawer(TAMainActivity main, int row) {
        ListView drawer = ((StickyListHeadersListView) main.findViewById(R.id.left_drawer)).getWrappedList();
        // Row numbers count from the first drawer item, so the header views are added to the
        // position; the row number is passed as the id.
        drawer.performItemClick(null, row + drawer.getHeaderViewsCount(), row);
        idle(100);
    }

    private static String drawerRow(TAMainActivity main, int row) {
        // Reads a row straight from the static drawer adapter, its texts joined by " | ".
        return text(TAMainActivity.drawerAdapter.getView(row, null, main.findViewById(R.id.left_drawer)));
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Lists the spinner's items in the form "[a, b]"; with no adapter yet it gives "[]".
     */
    private static String options(Activity activity, int spinner) {
        SpinnerAdapter adapter = ((Spinner) activity.findViewById(spinner)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items.toString();
    }
}
