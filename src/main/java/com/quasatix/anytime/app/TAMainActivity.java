/*
 * Runs the app's main screen: a navigation drawer whose rows and search box swap lecture-list
 * fragments into one content frame, plus the flows that play or download a lecture. Launch
 * intents, new intents, drawer clicks and the search box all end in selectItem or a direct
 * fragment transaction. Pages that need a login are parked in pendingPosition while the login
 * dialog shows, and are reopened when it reports a direct login. Playback and download read static
 * fields (lecture id, thumbnail, calling activity) set by openVideoPlayerActivity or a deep link,
 * then chain asynchronous POST requests. Lifecycle methods drive analytics sessions, launch-count
 * engagement prompts and the drawer toggle.
 */
package com.quasatix.anytime.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.notification.gcm.GCMIntentService;
import com.quasatix.anytime.fragments.TACategoryFragment;
import com.quasatix.anytime.fragments.TAFollowingFragment;
import com.quasatix.anytime.fragments.TAFollowingLecturesFragment;
import com.quasatix.anytime.fragments.TAHelpFragment;
import com.quasatix.anytime.fragments.TALibraryFragment;
import com.quasatix.anytime.fragments.TALiveVideosFragment;
import com.quasatix.anytime.fragments.TAProfileViewFragment;
import com.quasatix.anytime.fragments.TARecentVideosFragment;
import com.quasatix.anytime.fragments.TASearchedVideosFragment;
import com.quasatix.anytime.fragments.TASettingsFragment;
import com.quasatix.anytime.fragments.TASpeakerDetailFragment;
import com.quasatix.anytime.fragments.TASpeakersFragment;
import com.quasatix.anytime.fragments.TAUpcomingHolidaysFragment;
import com.quasatix.anytime.fragments.TAWeeklyParashaFragment;
import com.quasatix.anytime.fragments.videoplayer.TAAudioPlayerActivity;
import com.quasatix.anytime.fragments.videoplayer.TAForgotPasswordFragment;
import com.quasatix.anytime.fragments.videoplayer.TALoginFragment;
import com.quasatix.anytime.fragments.videoplayer.TAVideoPlayerActivity;
import com.quasatix.anytime.musicplayer.MusicService;
import com.quasatix.anytime.utils.AudioVideoListClickDialog;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.SharedPreferencesUtil;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersListView;
import com.quasatix.anytime.web.TADownloadFileAsyncTask;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.TAWebServiceConstants;
import com.quasatix.anytime.web.model.DeepLinkingModel;
import com.quasatix.anytime.web.model.DownloadUrlModel;
import com.quasatix.anytime.web.model.TAVideoDetailsModel;
import com.ixrivia.app.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is per instance, but the drawer adapter, the login-prompt flag and the lecture chosen
 * for playback are static, so they are shared by every instance of this activity.
 */
public class TAMainActivity extends FragmentActivity {

    private static final String TAG = TAMainActivity.class.getName();

    private DrawerLayout mDrawerLayout;
    private StickyListHeadersListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Last title passed to setTitle; the drawer-close callback puts it back on the action bar.
     */
    private CharSequence mTitle;
    /**
     * Drawer labels from resources, indexed by the same position as selectItem; they also label
     * stub pages and decide which positions change the title.
     */
    private String[] mFragmentTitles;

    /**
     * Last drawer page opened. Back and logout use it to restore the title and the page;
     * selectItem decides which positions may update it.
     */
    private int currentPosition;

    /**
     * When true, the next onResume shows the login dialog; it is reset before the dialog opens, so
     * the prompt appears once per setting.
     */
    public static boolean showLoginFragment;
    /**
     * Non-null only while a login-gated page waits for login. The login listener clears it and
     * calls selectItem(pendingPosition), which builds a new fragment, so the stored instance works
     * only as a marker.
     */
    private Fragment pendingFragment;
    private int pendingPosition;
    /**
     * Static so listeners created in field initializers and in the drawer toggle can redraw the
     * rows; setupDrawer creates a new one each time it runs.
     */
    public static TASlidingMenuListAdapter drawerAdapter;
    /**
     * Preference key holding the Gson JSON of the saved-lectures model that finished downloads are
     * prepended to.
     */
    private static final String SAVED_VIDEO_DETAIL_KEY = "SAVED_VIDEO_DETAIL_KEY";
    /**
     * Key prefix: the entry SAVED_VIDEO_ID + id holds the id itself once that lecture's audio has
     * downloaded, and downloadAudio compares against it to skip repeats.
     */
    private static final String SAVED_VIDEO_ID = "SAVED_VIDEO_ID";
    /**
     * Assigned in setupDrawer, so it stays null until onCreate reaches that step.
     */
    private PreferenceStorage prefs;


    /**
     * One forgot-password dialog per activity. Its listener routes the follow-up request by the
     * TA_REQ string: back to the login dialog, or on to the sign-up screen; any other value does
     * nothing.
     */
    public TAForgotPasswordFragment forgotPassFragment = TAForgotPasswordFragment
            .newInstance(7, new TAListener() {
                @Override
                public void onTaskFailed(Bundle argBundle) {
                }

                @Override
                public void onTaskCompleted(Bundle argBundle) {
                    if (argBundle.getString("TA_REQ").equalsIgnoreCase(
                            "TA_LOGIN_PASS_FRAG_REQ")) {
                        loginFragment.show(getSupportFragmentManager(),
                                null);
                    } else if (argBundle.getString("TA_REQ").equalsIgnoreCase(
                            "TA_SIGNUP_FRAG_REQ")) {
                        Intent intent = new Intent(
                                TAMainActivity.this,
                                TASignUpActivity2.class);
                        startActivity(intent);
                    }
                }
            });

    /**
     * Shared login dialog used by gated drawer pages, the login/logout row, onResume and the
     * forgot-password listener. Its listener treats a null bundle as a direct successful login and
     * a bundle carrying TA_REQ as a request to switch to another screen.
     */
    public TALoginFragment loginFragment = TALoginFragment
            .newInstance(7, new TAListener() {
                @Override
                public void onTaskFailed(Bundle argBundle) {

                }

                @Override
                public void onTaskCompleted(Bundle argBundle) {
                    // The drawer rows are redrawn on every completion, before the bundle is
                    // examined.
                    drawerAdapter.notifyDataSetChanged();
                    try {
                        // Direct login: confirm it, log the event and, when a gated page was
                        // waiting, open that page now.
                        if (argBundle == null) {
                            NotificationUtils.showNotificationToast(
                                    TAMainActivity.this,
                                    "Logged in successfully");
                            FlurryAgent.logEvent("Login");
                            if (pendingFragment != null) {
                                pendingFragment = null;
                                selectItem(pendingPosition);
                            }
                        }
                        // With a null bundle this getString call throws and the
                        // NullPointerException catch ends the callback, so the branches below only
                        // run for bundles; a TA_REQ matching neither request shows the success
                        // toast.
                        if (argBundle.getString("TA_REQ").equalsIgnoreCase(
                                "TA_FORGOT_PASS_FRAG_REQ")) {
                            forgotPassFragment.show(getSupportFragmentManager(),
                                    null);
                        } else if (argBundle.getString("TA_REQ")
                                .equalsIgnoreCase("TA_SIGNUP_FRAG_REQ")) {
                            Intent intent = new Intent(TAMainActivity.this,
                                    TASignUpActivity2.class);
                            startActivity(intent);
                        } else {
                            NotificationUtils.showNotificationToast(
                                    TAMainActivity.this,
                                    "Logged in successfully");
                        }
                    } catch (NullPointerException e) {
                    }
                }
            });

    /**
     * Player image URL of the selected lecture.
     */
    private static String mPlayerImage;

    /**
     * Selected Video ID for Video Player Activity
     */
    private static String mVideoID;

    /**
     * Activity that started the current play or download request. Dialogs, service stops and
     * player launches use it as their context, so it must be set before startVideoPlayer,
     * proceedToPlay or downloadAudio run.
     */
    private static FragmentActivity mActivity;

    private static final int READ_PHONE_STATE_PERMISSIONS_REQUEST = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts first, so it also covers the early-finish path below.
        Fabric.with(this, new Crashlytics());

        // A static flag set elsewhere asks the app to close. Here it is cleared and the activity
        // finishes without inflating its layout or opening any page.
        if (TAEndApplicationActivity.setEndFlag) {

            TAEndApplicationActivity.setEndFlag = false;
            finish();

        } else {

            // Order matters: setupDrawer looks up views in this layout, and openPage calls
            // selectItem, which needs the drawer, the titles and prefs that setupDrawer creates.
            setContentView(R.layout.activity_main);
            askPermission();
            setupDrawer();
            openPage(getIntent());
        }
    }

    /**
     * Plays a lecture carried as a DEEP_LINKED parcelable, skipping the play-mode chooser. The
     * shared static fields are set first, with an empty thumbnail, because the play chain reads
     * them. A video link calls startVideoPlayer(false, false) and opens the video player; any
     * other link calls startVideoPlayer(true, true) and opens the audio player.
     */
    private void checkDeepLinking(Intent argIntent) {
        DeepLinkingModel deepLinkingModel = argIntent
                .getParcelableExtra("DEEP_LINKED");
        if (deepLinkingModel != null) {
            mActivity = this;
            mVideoID = deepLinkingModel.getLecture();
            mPlayerImage = "";
            if (deepLinkingModel.isVideo()) {
                startVideoPlayer(false, !deepLinkingModel.isVideo());
            } else {
                startVideoPlayer(true, deepLinkingModel.isVideo());
            }
        }

    }

    /**
     * Setting up Drawer & Related View Components.
     */
    private void setupDrawer() {
        prefs = new PreferenceStorage(this);
        mFragmentTitles = getResources().getStringArray(
                R.array.drawer_items);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (StickyListHeadersListView) findViewById(R.id.left_drawer);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The search box becomes list header row 0, which shifts every adapter row down by one;
        // DrawerItemClickListener subtracts that offset again.
        View view = layoutInflater.inflate(R.layout.menu_search_layout,
                mDrawerList, false);
        addSideMenuSearch(view);
        mDrawerList.addHeaderView(view);

        // Set the adapter for the list view
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);
        drawerAdapter = new TASlidingMenuListAdapter(this);
        mDrawerList.setAdapter(drawerAdapter);
        // Set the list's click listener
        mDrawerList.setAreHeadersSticky(false);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // actionBar
        getActionBar().setIcon(R.drawable.logo);
        // Home-as-up plus an enabled home button send icon taps to onOptionsItemSelected, where
        // the drawer toggle handles them.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.actionbar_bg));

        // Closing the drawer restores the page title saved by setTitle. Opening it rebuilds the
        // menu, redraws the rows and scrolls the list toward its top, where the search header
        // sits.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                drawerAdapter.notifyDataSetChanged();
                // A negative distance scrolls up: 1000 pixels over 1000 ms.
                mDrawerList.smoothScrollBy(-1000, 1000);
            }
        };

        // Registers the toggle for slide events so it can animate the home indicator and run the
        // callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Picks the first page from intent extras, checked in a fixed order: library, settings (its
     * value passed on as the 'action' argument), live, help, speaker, then the no-internet flag;
     * with none of these it opens recent lectures (1). Called from onCreate and onNewIntent, it
     * always ends by checking for a deep-linked lecture, so a link plays on top of whichever page
     * opened.
     */
    private void openPage(Intent intent) {
        String myLibrary = intent.getStringExtra("startMyLibrary");
        String settingPage = intent.getStringExtra("settingPage");
        String livePage = intent.getStringExtra("livePage");
        String helpPage = intent.getStringExtra("helpPage");
        String speakerPage = intent.getStringExtra("speakerPage");
        if (myLibrary != null) {
            selectItem(11);
        } else if (settingPage != null) {
            Bundle bundle = new Bundle();
            bundle.putString("action", settingPage);
            selectItem(8, bundle);
        } else if (livePage != null) {
            selectItem(7);
        } else if (helpPage != null) {
            selectItem(21);
        } else if (!TextUtils.isEmpty(speakerPage)) {
            Bundle bundle = new Bundle();
            bundle.putString("speakerid", speakerPage);
            // A speaker value containing '-' opens the speakers list (24) with it as speakerid;
            // any other non-empty value, such as a plain number, opens that speaker's detail page
            // (23). The stored notification data is cleared in both cases.
            if (speakerPage.contains("-")) {
                selectItem(24, bundle);
            } else {
                selectItem(23, bundle);
            }
            GCMIntentService.clearNotificationData(TAMainActivity.this);
        } else {
            // Without a connection the library (11) opens in place of the recent list, together
            // with a toast.
            boolean noInternet = intent.getBooleanExtra(TAWebServiceConstants.TA_NO_INTERNET_CONNECTION, false);
            if (noInternet) {
                selectItem(11);
                NotificationUtils.showNotificationToast(getApplicationContext(),
                        "No internet connection.");
            } else {
                selectItem(1);
            }

        }
        checkDeepLinking(intent);

    }
    /**
     * Requests phone-state access when it is not yet granted and returns true either way; the
     * user's answer arrives later through the permission callback, so no code here can rely on the
     * grant.
     */
    private boolean askPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_PERMISSIONS_REQUEST);
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each time the window gains focus, a check delayed by 5 seconds engages an Apptentive
        // event chosen from the stored launch count.
        if (hasFocus) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    int count = SharedPreferencesUtil.getIntegerPreferences(getApplicationContext(), "app_open_count");
                    // Counts 1 and 3 have their own events. Counts 5, 15, 25 and so on satisfy
                    // (count - 5) % 10 == 0 and ask for a rating. Count 10 falls through to
                    // donate, since (10 - 5) % 10 is 5. Any other count engages nothing.
                    if (count == 1) {
                        Apptentive.engage(TAMainActivity.this, "app.launch.1");
                    } else if (count == 3) {
                        Apptentive.engage(TAMainActivity.this, "app.launch.3");
                    } else if ((count - 5) % 10 == 0) {
                        Apptentive.engage(TAMainActivity.this, "app.launch.rating");
                    } else if (count == 10) {
                        Apptentive.engage(TAMainActivity.this, "app.launch.donate");
                    }
                }
            }, 5000);

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance picks a page and a deep link just as at
        // launch; getIntent still returns the launch intent, because setIntent is not called.
        openPage(intent);
    }

    /**
     * Search field in Left Panel.
     *
     * @param view
     */
    private void addSideMenuSearch(View view) {
        EditText editText = (EditText) view
                .findViewById(R.id.editTextMenuSearch);
        // Only the keyboard's search action runs a query: it closes the drawer, hides the keyboard
        // and posts the typed text. Other actions return false, so the editor handles them as
        // usual.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                    // Hide Keyboard.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getWindow().getCurrentFocus().getWindowToken(), 0);
                    searchVideos(view.getText().toString());
                    return true;
                }
                return false;
            }

            // Posts the keyword with a limit of 20, the selected languages and, for a logged-in
            // user, the user id. A non-empty reply goes as a raw string to
            // TASearchedVideosFragment, which parses it itself; an empty reply changes nothing. A
            // failed request or a Gson syntax error shows a retry toast, and other exceptions are
            // dropped.
            private void searchVideos(final String argString) {
                try {
                    JSONObject tempJsonObject = new JSONObject();
                    if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
                        tempJsonObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
                    }
                    tempJsonObject.put("limit", "20");
                    tempJsonObject.accumulate("language", new JSONArray(Utils.languages));
                    tempJsonObject.put("keyword", argString);
                    new TAPOSTWebServiceAsyncTask(TAMainActivity.this, null,
                            new TAListener() {
                                @Override
                                public void onTaskFailed(Bundle argBundle) {
                                    NotificationUtils.showNotificationToast(
                                            TAMainActivity.this,
                                            "Not able to search. Please try again later");
                                }

                                @Override
                                public void onTaskCompleted(Bundle argBundle) {
                                    try {
                                        String mSerachedVideosString = argBundle.getString("LISTENER_BUNDLE_STRING");
                                        if (mSerachedVideosString != null && !TextUtils.isEmpty(mSerachedVideosString)) {
                                            FragmentManager fragmentManager = getSupportFragmentManager();
                                            Fragment fragment = new TASearchedVideosFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("searchedVideos", mSerachedVideosString);
                                            bundle.putString("searchstring", argString);
                                            fragment.setArguments(bundle);
                                            // Unlike drawer pages, search results go on the back
                                            // stack, so back returns to the page beneath.
                                            // commitAllowingStateLoss lets the transaction run
                                            // even when the reply arrives after the activity has
                                            // saved its state.
                                            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                                                    .addToBackStack(null).commitAllowingStateLoss();
                                        }
                                    } catch (JsonSyntaxException ex) {
                                        onTaskFailed(null);
                                    } catch (Exception ex) {
                                    }
                                }
                            },
                            "https://www.lectures.example/android_webservice_2.php?action=getSearchVideo",
                            tempJsonObject.toString()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The donate item uses a custom action view, and taps on such a view do not reach
        // onOptionsItemSelected by themselves; performIdentifierAction sends them there.
        final MenuItem item = menu.findItem(R.id.action_donate);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showLoginFragment) {
            showLoginFragment = false;
            loginFragment.show(getSupportFragmentManager(), null);
        }
        // Each return to the foreground resets the stored 'seek' preference to 0.
        SharedPreferencesUtil.saveIntegerPreferences(this, "seek", 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        if (item.getItemId() == R.id.action_donate) {
            Intent donateIntent = new Intent(this, TADonateActivity.class);
            startActivity(donateIntent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Drawer Items Click Listener
     */
    private class DrawerItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Removing the header offset maps the first entry under the search box to position 0,
            // Now Playing.
            selectItem(position - 1); // Position is increased by 1 already

            FlurryAgent.logEvent("Menu");
        }
    }

    /**
     * Swaps fragments in the main content view
     */
    private void selectItem(int position) {
        selectItem(position, null);// No bundle
    }

    /**
     * Central navigation. Positions 0 and 9 act without opening a page and return early. Positions
     * 4, 10 and 12 need a login; without one they open the login dialog and park the position.
     * Every other position builds a fragment, merges the caller's bundle into its arguments,
     * clears the back stack and shows the fragment in the content frame. Positions with no branch
     * of their own get a stub labelled with that drawer title.
     */
    public void selectItem(int position, Bundle bundle) {

        // Settings (8) is never stored as the current page, nor are Now Playing (0) and Login (9),
        // which open no page, so the title restored on back and the page reopened on logout stay
        // the last other page opened.
        if (position != 0 && position != 8 && position != 9) {
            currentPosition = position;
        }

        Fragment fragment = null;

        // With a live MusicService player, reopens the audio player in streaming mode for the
        // shared mVideoID; otherwise it only reports that nothing is playing.
        if (position == 0) {
            if (MusicService.mPlayer != null) {
                Intent intent = new Intent(this, TAAudioPlayerActivity.class);
                Bundle mVideoBundle = new Bundle();
                mVideoBundle.putString(TAAudioPlayerActivity.VIDEO_ID_KEY, mVideoID);
                mVideoBundle.putBoolean("isStreaming", true);
                intent.putExtras(mVideoBundle);
                startActivity(intent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(TAMainActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Currently no lecture is in progress.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            mDrawerLayout.closeDrawer(mDrawerList);
            return;
        } else if (position == 1) {
            fragment = new TARecentVideosFragment();
        } else if (position == 2) {
            fragment = new TASpeakersFragment();
        } else if (position == 3) {
            fragment = new TACategoryFragment();
        } else if (position == 12) {
            // Every gated page follows the same pattern: record it in pendingFragment and
            // pendingPosition, show the login dialog, toast the reason, close the drawer and
            // return. The login listener reopens the page after a direct login.
            if (Utils.getLoginData() != null
                    && Utils.getLoginData().getLoginStatus()) {
                fragment = new TAFollowingFragment();
            } else {
                pendingFragment = new TAFollowingFragment();
                pendingPosition = position;
                loginFragment
                        .show(getSupportFragmentManager(),
                                null);
                NotificationUtils
                        .showNotificationToast(TAMainActivity.this,
                                "Please log in to access Following Speakers list.");
                mDrawerLayout.closeDrawer(mDrawerList);
                return;
            }

        } else if (position == 4) {

            if (Utils.getLoginData() != null
                    && Utils.getLoginData().getLoginStatus()) {
                fragment = new TAFollowingLecturesFragment();
            } else {
                pendingFragment = new TAFollowingLecturesFragment();
                pendingPosition = position;
                loginFragment
                        .show(getSupportFragmentManager(),
                                null);
                NotificationUtils
                        .showNotificationToast(TAMainActivity.this,
                                "Please log in to access Following Lectures list.");
                mDrawerLayout.closeDrawer(mDrawerList);
                return;

            }
        } else if (position == 5) {
            fragment = new TAWeeklyParashaFragment();
        } else if (position == 6) {
            fragment = new TAUpcomingHolidaysFragment();
        } else if (position == 7) {
            fragment = new TALiveVideosFragment();
        } else if (position == 8) {
            fragment = new TASettingsFragment();
        } else if (position == 9) {
            // Login/logout toggle. Logout clears the in-memory login, redraws the drawer, reopens
            // the last page and blanks the saved login-details preference. A guest gets the login
            // dialog instead.
            if (Utils.getLoginData() != null
                    && Utils.getLoginData().getLoginStatus()) {
                Utils.setLoginData(null);
                NotificationUtils.showNotificationToast(this,
                        "Logged out successfully");
                drawerAdapter.notifyDataSetChanged();
                // currentPosition is never 9, so this call cannot re-enter the logout branch; it
                // runs before the saved login details are blanked.
                selectItem(currentPosition);
                prefs.saveData(TALoginFragment.TA_LOGINED_USER_DEATILS_KEY, "");
            } else {
                loginFragment.show(getSupportFragmentManager(),
                        null);
            }
            mDrawerLayout.closeDrawer(mDrawerList);
            return;

        } else if (position == 10) {
            if (Utils.getLoginData() != null
                    && Utils.getLoginData().getLoginStatus()) {
                fragment = new TAProfileViewFragment();
            } else {
                pendingFragment = new TAProfileViewFragment();
                pendingPosition = position;
                loginFragment
                        .show(getSupportFragmentManager(),
                                null);
                NotificationUtils
                        .showNotificationToast(TAMainActivity.this,
                                "Please log in to access your Profile.");
                mDrawerLayout.closeDrawer(mDrawerList);
                return;
            }
        } else if (position == 11) {
            fragment = new TALibraryFragment();
        } else if (position == 21) {
            fragment = new TAHelpFragment();
        } else if (position == 23) {
            fragment = new TASpeakerDetailFragment();
            fragment.setArguments(bundle);
        } else if (position == 24) {
            fragment = new TASpeakersFragment();
            fragment.setArguments(bundle);
        } else {
            // Fallback for positions without a branch, e.g. 13 shows a stub labelled
            // mFragmentTitles[13]; a position at or past the title count throws
            // ArrayIndexOutOfBoundsException here.
            fragment = new TAFragmentStub();
            Bundle argsInner = new Bundle();
            argsInner.putString("label",
                    mFragmentTitles[position]);
            fragment.setArguments(argsInner);
        }

        if (fragment == null) {
            return;
        }

        // The caller's bundle is merged over whatever the branch set, so openPage's 'action'
        // reaches TASettingsFragment, and a stub keeps its 'label' unless the bundle carries one
        // too.
        Bundle fragArgs = fragment.getArguments();
        if (fragArgs == null) {
            fragArgs = new Bundle();
        }

        if (bundle != null) {
            fragArgs.putAll(bundle);
        }

        fragment.setArguments(fragArgs);
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each drawer page first pops the whole back stack, so search results opened earlier do
        // not stay beneath it, and back from a drawer page leads to the exit prompt.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();

        // Highlight the selected item, update the title, and close the drawer
        mDrawerList.setItemChecked(position, true);
        // A position at or past the title count keeps the previous title instead of reading
        // outside the array.
        if (position < mFragmentTitles.length) {
            setTitle(mFragmentTitles[position]);
        }
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onBackPressed() {
        try {
            // Puts back the title of the last drawer page; if currentPosition is outside the title
            // array, the exception is only printed.
            setTitle(mFragmentTitles[currentPosition]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an empty back stack, back asks before finishing; otherwise the default handling
        // pops one entry, such as a search result.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage("Do you want to exit ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Saved so the drawer-close callback can put this title back on the action bar.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing here, after any state restore, lets the toggle show the indicator matching the
        // drawer's real open state.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle needs configuration changes so it can update its indicator for the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Entry point for playing a lecture from a list. The three static fields are set first because
     * every later step, dialog callbacks included, reads them instead of parameters; another call
     * made before a request returns overwrites them. The stored preference picks the action
     * directly, and a stored 0 opens a chooser; a stored value outside 0 to 3 does nothing.
     */
    public void openVideoPlayerActivity(FragmentActivity argActivity,
                                        String argVideoID, String argPlayerImage, View view,
                                        final boolean isMp3) {
        mActivity = argActivity;
        mVideoID = argVideoID;
        mPlayerImage = argPlayerImage;

        // 0: ask every time, 1: play video, 2: play as audio, 3: download audio
        int whenlactureSelected = SharedPreferencesUtil.getIntegerPreferences(argActivity, "whenlactureSelected");
        switch (whenlactureSelected) {
            case 1:
                startVideoPlayer(false, isMp3);
                break;
            case 2:
                startVideoPlayer(true, isMp3);
                break;
            case 3:
                downloadAudio();
                break;
            case 0:
                // The chooser reports 1, 2 or 3 with the same meaning as the stored preference;
                // any other reported value does nothing.
                new AudioVideoListClickDialog(mActivity, isMp3, new AudioVideoListClickDialog.OnWhenLactureSelectedDismiss() {
                    @Override
                    public void dismisTask(int argTaskType) {
                        switch (argTaskType) {
                            case 1:
                                startVideoPlayer(false, isMp3);
                                break;
                            case 2:
                                startVideoPlayer(true, isMp3);
                                break;
                            case 3:
                                downloadAudio();
                                break;
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * Protects playback in progress: when MusicService has a player, the user must confirm.
     * Continue stops the service with its ACTION_STOP intent and then starts the new lecture;
     * Cancel leaves the old one playing.
     */
    private void startVideoPlayer(final boolean isPlayVideoAsAudio, final boolean isMp3) {
        if (MusicService.mPlayer != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.app_name);
            builder.setMessage("You already have a lecture in 'Now Playing'. Do you want to continue with this new lecture and end the previous one?")
                    .setCancelable(false)
                    .setPositiveButton("Continue",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent stopIntent = new Intent(MusicService.ACTION_STOP);
                                    stopIntent.setClass(mActivity, MusicService.class);
                                    mActivity.stopService(stopIntent);
                                    proceedToPlay(isPlayVideoAsAudio, isMp3);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            proceedToPlay(isPlayVideoAsAudio, isMp3);
        }
    }

    /**
     * Looks up where a logged-in user stopped in this lecture, then calls the three-argument
     * overload with that offset. Guests skip the request and start at 0, and so does a failed
     * request, an empty reply, unparsable JSON or a null seektime. For example, a reply of
     * {"seektime":120} starts playback at 120.
     */
    private void proceedToPlay(final boolean isPlayVideoAsAudio, final boolean isMp3) {
        if (Utils.getLoginData() != null
                && Utils.getLoginData().getLoginStatus()) {

            JSONObject tempJsonObject = new JSONObject();
            try {
                tempJsonObject.put("userid", ""
                        + Utils.getLoginData().getLogin().getID());
                tempJsonObject.put("videoid", "" + mVideoID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new TAPOSTWebServiceAsyncTask(mActivity, null,
                    new TAListener() {

                        @Override
                        public void onTaskFailed(Bundle argBundle) {
                            proceedToPlay(isPlayVideoAsAudio, isMp3, 0);
                        }

                        @Override
                        public void onTaskCompleted(Bundle argBundle) {
                            String responseString = argBundle
                                    .getString("LISTENER_BUNDLE_STRING");
                            if (responseString != null
                                    && !TextUtils.isEmpty(responseString)) {

                                try {
                                    long seekTime = 0;
                                    JSONObject positionJson = new JSONObject(
                                            responseString);
                                    if (!positionJson.isNull("seektime")) {
                                        seekTime = positionJson
                                                .getLong("seektime");
                                    }

                                    proceedToPlay(isPlayVideoAsAudio, isMp3, seekTime);

                                } catch (Exception ex) {
                                    proceedToPlay(isPlayVideoAsAudio, isMp3, 0);
                                }

                            } else {
                                onTaskFailed(null);
                            }
                        }

                    }, "https://www.lectures.example/android_webservice_2.php?action=getposition",
                    tempJsonObject.toString()).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            proceedToPlay(isPlayVideoAsAudio, isMp3, 0);
        }

    }

    /**
     * Fetches the lecture details and opens the audio or video player at argSeekTime.
     * argIsPlayVideoAsAudio true plays a video as audio. The audio player is chosen when either
     * flag is true.
     */
    private void proceedToPlay(final boolean argIsPlayVideoAsAudio,
                               final boolean argIsMP3,
                               final long argSeekTime) {
        try {
            // The request body holds the user id only when logged in, the language list, the
            // lecture id and a quality flag: 'high' when Utils.hqMode is set, 'low' otherwise.
            JSONObject tempJsonObject = new JSONObject();
            if (Utils.getLoginData() != null
                    && Utils.getLoginData().getLoginStatus()) {
                tempJsonObject.put("userid", ""
                        + Utils.getLoginData().getLogin().getID());
            }
            tempJsonObject.accumulate("language", new JSONArray(
                    Utils.languages));
            tempJsonObject.put("video_id", mVideoID);
            if (!Utils.hqMode) {
                tempJsonObject.put("quality", "low");
            } else {
                tempJsonObject.put("quality", "high");
            }

            new TAPOSTWebServiceAsyncTask(mActivity, null,
                    new TAListener() {

                        @Override
                        public void onTaskFailed(Bundle argBundle) {
                            // A failed details request only prints the bundle: no player opens and
                            // no message is shown.
                            System.out.println("argBundle" + argBundle);

                        }

                        @Override
                        public void onTaskCompleted(Bundle argBundle) {
                            String responseString = argBundle
                                    .getString("LISTENER_BUNDLE_STRING");
                            if (responseString != null && !TextUtils.isEmpty(responseString)) {

                                JSONObject mainObject;
                                try {

                                    mainObject = new JSONObject(
                                            responseString);

                                    // The parsed details go into a static field on both player
                                    // activities at once, so whichever player starts below finds
                                    // them already loaded.
                                    TAAudioPlayerActivity.mVideoDetails = TAVideoPlayerActivity.mVideoDetails = new Gson()
                                            .fromJson(
                                                    mainObject.getJSONObject(
                                                            "VideoInfo")
                                                            .toString(),
                                                    TAVideoDetailsModel.class);
                                    // MP3 lectures and videos played as audio open the audio
                                    // player; everything else opens the video player. Both
                                    // branches first stop any MusicService playback, logging and
                                    // ignoring a failure, so earlier playback ends before the new
                                    // player starts.
                                    if (argIsMP3 || argIsPlayVideoAsAudio) {
                                        try {
                                            Intent stopIntent = new Intent(MusicService.ACTION_STOP);
                                            stopIntent.setClass(mActivity, MusicService.class);
                                            stopService(stopIntent);
                                        } catch (Exception e) {
                                            Log.e(TAG, "stopService", e);
                                        }
                                        Intent intent = new Intent(mActivity,
                                                TAAudioPlayerActivity.class);
                                        Bundle mVideoBundle = new Bundle();
                                        mVideoBundle.putLong(
                                                "SEEK_TIME",
                                                argSeekTime);
                                        mVideoBundle.putString(
                                                TAAudioPlayerActivity.VIDEO_ID_KEY, mVideoID);
                                        // A video played as audio gets the fixed MP3 artwork; an
                                        // MP3 lecture keeps mPlayerImage, which a deep link leaves
                                        // empty.
                                        if (argIsPlayVideoAsAudio) {
                                            mVideoBundle
                                                    .putString(
                                                            TAAudioPlayerActivity.VIDEO_THUMB_KEY,
                                                            "http://cdn.lectures.example/flash/thumbnail/mp3.jpg");
                                        } else {
                                            mVideoBundle.putString(
                                                    TAAudioPlayerActivity.VIDEO_THUMB_KEY,
                                                    mPlayerImage);
                                        }
                                        mVideoBundle.putBoolean("isStreaming",
                                                true);
                                        intent.putExtras(mVideoBundle);
                                        mActivity.startActivity(intent);
                                    } else {
                                        try {
                                            Intent stopIntent = new Intent(MusicService.ACTION_STOP);
                                            stopIntent.setClass(mActivity, MusicService.class);
                                            stopService(stopIntent);
                                        } catch (Exception e) {
                                            Log.e(TAG, "stopService", e);
                                        }
                                        Intent intent = new Intent(mActivity,
                                                TAVideoPlayerActivity.class);
                                        Bundle mVideoBundle = new Bundle();
                                        mVideoBundle.putString(
                                                TAVideoPlayerActivity.VIDEO_ID_KEY, mVideoID);
                                        mVideoBundle.putString(
                                                TAVideoPlayerActivity.VIDEO_THUMB_KEY, mPlayerImage);
                                        mVideoBundle
                                                .putLong(
                                                        TAVideoPlayerActivity.SEEK_TIME,
                                                        argSeekTime);
                                        intent.putExtras(mVideoBundle);
                                        mActivity.startActivity(intent);
                                    }
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                onTaskFailed(null);
                            }
                        }

                    },
                    "https://www.lectures.example/android_webservice_2.php?action=getVideoDetails",
                    tempJsonObject.toString()).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the audio of the shared mVideoID. It returns at once when the stored
     * SAVED_VIDEO_ID + id entry equals the id, meaning this lecture has already finished
     * downloading. A guest gets a new login dialog; a logged-in user must pass the Wi-Fi-only
     * check when that setting is on.
     */
    private void downloadAudio() {
        if (prefs.getData(SAVED_VIDEO_ID + mVideoID, "").equals(mVideoID)) {
            return;
        }
        if (Utils.getLoginData() != null
                && Utils.getLoginData().getLoginStatus()) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // With download-on-Wi-Fi on, only a connected Wi-Fi network continues, and other
            // networks get a toast pointing to Settings. The Flurry download event is logged only
            // on this Wi-Fi path.
            if (Utils.downloadOnWifi) {
                if (mWifi.isConnected()) {
                    downloadAudioTask();
                    FlurryAgent.logEvent("Download");
                } else {
                    NotificationUtils
                            .showNotificationToast(mActivity,
                                    "Download on WIFI only enabled. You may change this from Settings.");
                }
            } else {
                downloadAudioTask();
            }
        } else {
            TALoginFragment
                    .newInstance(7, new TAListener() {
                        @Override
                        public void onTaskFailed(Bundle argBundle) {
                        }

                        @Override
                        public void onTaskCompleted(Bundle argBundle) {
                            // Password-reset and sign-up requests switch screens and stop here. A
                            // null bundle, or one without TA_REQ, ends in the empty catch and
                            // falls through to the retry below.
                            try {
                                if (argBundle.getString("TA_REQ")
                                        .equalsIgnoreCase(
                                                "TA_FORGOT_PASS_FRAG_REQ")) {
                                    forgotPassFragment.show(
                                            getSupportFragmentManager(), null);
                                    return;
                                } else if (argBundle.getString("TA_REQ")
                                        .equalsIgnoreCase("TA_SIGNUP_FRAG_REQ")) {
                                    Intent intent = new Intent(
                                            TAMainActivity.this,
                                            TASignUpActivity2.class);
                                    startActivity(intent);
                                    return;
                                }
                            } catch (NullPointerException e) {
                            }
                            // Retries the whole check; if the user is still not logged in, the
                            // login dialog opens again.
                            drawerAdapter.notifyDataSetChanged();
                            downloadAudio();
                        }
                    })
                    .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * First stage of the download chain: asks for the lecture's download links, with the id in
     * both the URL query and the body, and hands the audio URL of the first link to the second
     * stage. A failed request or empty reply only prints; a missing or empty link list ends in the
     * caught exceptions with no message shown.
     */
    private void downloadAudioTask() {
        try {
            JSONObject tempJsonObject = new JSONObject();
            if (Utils.getLoginData() != null
                    && Utils.getLoginData().getLoginStatus()) {
                tempJsonObject.put("userid", ""
                        + Utils.getLoginData().getLogin().getID());
            }
            tempJsonObject.accumulate("language", new JSONArray(
                    Utils.languages));
            tempJsonObject.put("videoid", mVideoID);
            if (!Utils.hqMode) {
                tempJsonObject.put("quality", "low");
            } else {
                tempJsonObject.put("quality", "high");
            }
            new TAPOSTWebServiceAsyncTask(mActivity, null,
                    new TAListener() {

                        @Override
                        public void onTaskFailed(Bundle argBundle) {
                            System.out.println("argBundle" + argBundle);

                        }

                        @Override
                        public void onTaskCompleted(Bundle argBundle) {
                            String responseString = argBundle
                                    .getString("LISTENER_BUNDLE_STRING");
                            if (responseString != null && !TextUtils.isEmpty(responseString)) {
                                try {
                                    // Parsing with JSONObject first rejects a reply that is not
                                    // valid JSON through JSONException before Gson sees it.
                                    new JSONObject(responseString);
                                    DownloadUrlModel downloadUrlModel = new Gson().fromJson(responseString,
                                            DownloadUrlModel.class);
                                    downloadAudioTask(downloadUrlModel.getDownloadUrl().get(0).getAudioUrl());
                                } catch (NullPointerException | IndexOutOfBoundsException | JsonSyntaxException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                onTaskFailed(null);
                            }
                        }

                    },
                    "https://www.lectures.example/android_webservice_2.php?action=getDownloadurl&videoid=" + mVideoID,
                    tempJsonObject.toString()).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second stage: fetches the lecture details again for the shared mVideoID, then downloads
     * argUrl into a file named from the lecture id, passing the speaker and id along. Completion
     * records the lecture as saved, and failure clears that record.
     */
    private void downloadAudioTask(final String argUrl) {
        try {
            JSONObject tempJsonObject = new JSONObject();
            if (Utils.getLoginData() != null
                    && Utils.getLoginData().getLoginStatus()) {
                tempJsonObject.put("userid", ""
                        + Utils.getLoginData().getLogin().getID());
            }
            tempJsonObject.accumulate("language", new JSONArray(
                    Utils.languages));
            tempJsonObject.put("video_id", mVideoID);
            if (!Utils.hqMode) {
                tempJsonObject.put("quality", "low");
            } else {
                tempJsonObject.put("quality", "high");
            }
            new TAPOSTWebServiceAsyncTask(mActivity, null,
                    new TAListener() {

                        @Override
                        public void onTaskFailed(Bundle argBundle) {
                            System.out.println("argBundle" + argBundle);

                        }

                        @Override
                        public void onTaskCompleted(Bundle argBundle) {
                            String responseString = argBundle
                                    .getString("LISTENER_BUNDLE_STRING");
                            if (responseString != null && !TextUtils.isEmpty(responseString)) {


                                JSONObject mainObject;
                                try {

                                    mainObject = new JSONObject(
                                            responseString);
                                    final TAVideoDetailsModel mVideoDetails = new Gson()
                                            .fromJson(
                                                    mainObject.getJSONObject(
                                                            "VideoInfo")
                                                            .toString(),
                                                    TAVideoDetailsModel.class);

                                    final Gson gson = new Gson();
                                    // The id is taken from the first videoinfo entry of the reply;
                                    // the saved-record key uses this id, not mVideoID.
                                    final String videoId = mVideoDetails
                                            .getVideoinfo().get(0).getID();

                                    new TADownloadFileAsyncTask(mActivity,
                                            null, new TAListener() {
                                        @Override
                                        public void onTaskFailed(
                                                Bundle argBundle) {
                                            // Removing the record lets a later downloadAudio call
                                            // try again. A message containing 'cancelled'
                                            // suppresses the toast, while a missing message still
                                            // shows it.
                                            prefs.removeData(SAVED_VIDEO_ID
                                                    + videoId);
                                            try {
                                                String errorString = argBundle
                                                        .getString("LISTENER_BUNDLE_STRING");
                                                if (errorString == null
                                                        || !errorString
                                                        .contains("cancelled")) {
                                                    NotificationUtils
                                                            .showNotificationToast(
                                                                    mActivity,
                                                                    "Download Failed. Network Connection Lost");
                                                }
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onTaskCompleted(
                                                Bundle argBundle) {
                                            String tempVideoString = prefs
                                                    .getData(
                                                            SAVED_VIDEO_DETAIL_KEY,
                                                            "");
                                            try {
                                                // The lecture is marked as downloaded before the
                                                // list update, and both image URLs are replaced with
                                                // fixed MP3 images before it is stored.
                                                prefs.saveData(
                                                        SAVED_VIDEO_ID
                                                                + videoId,
                                                        videoId);

                                                mVideoDetails
                                                        .getVideoinfo()
                                                        .get(0)
                                                        .setImagepath(
                                                                "http://www.lectures.example/thumbs/mp3_small.jpg");
                                                mVideoDetails
                                                        .getVideoinfo()
                                                        .get(0)
                                                        .setPlayerimage(
                                                                "http://www.lectures.example/wp-content/uploads/videosnapshot/mp3.jpg");
                                                // With no stored list a new model is created;
                                                // otherwise the stored JSON is parsed. Either way
                                                // the lecture goes in at index 0, so the newest
                                                // download comes first, and the whole list is
                                                // written back as JSON. If the stored JSON fails to
                                                // parse, nothing is saved and no toast shows,
                                                // although the downloaded mark is already set.
                                                if (TextUtils
                                                        .isEmpty(tempVideoString)) {
                                                    TAVideoDetailsModel savedVideosModel = new TAVideoDetailsModel();
                                                    savedVideosModel
                                                            .getSavedVideos()
                                                            .add(0,
                                                                    mVideoDetails);
                                                    Toast.makeText(
                                                            mActivity,
                                                            "Download complete! You can access the newly downloaded lecture from the My Library section.",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    prefs.saveData(
                                                            SAVED_VIDEO_DETAIL_KEY,
                                                            gson.toJson(
                                                                    savedVideosModel));
                                                } else {
                                                    try {
                                                        TAVideoDetailsModel videoDetailsModel = gson
                                                                .fromJson(
                                                                        tempVideoString,
                                                                        TAVideoDetailsModel.class);
                                                        videoDetailsModel
                                                                .getSavedVideos()
                                                                .add(0,
                                                                        mVideoDetails);
                                                        Toast.makeText(
                                                                mActivity,
                                                                "Download complete! You can access the newly downloaded lecture from the My Library section.",
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                        prefs.saveData(
                                                                SAVED_VIDEO_DETAIL_KEY,
                                                                gson.toJson(
                                                                        videoDetailsModel));
                                                    } catch (JsonSyntaxException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }, argUrl, Utils
                                    .getFileName(
                                            mVideoDetails.getVideoinfo().get(0).getID()),
                                    mVideoDetails.getVideoinfo().get(0)
                                            .getSpeaker(),
                                    videoId).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            (Void[]) null);

                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                onTaskFailed(null);
                            }
                        }

                    },
                    "https://www.lectures.example/android_webservice_2.php?action=getVideoDetails",
                    tempJsonObject.toString()).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard when a touch ends outside the focused text field. The event is dispatched
     * first so the field still receives it, and focus is read again afterwards. Raw screen
     * coordinates are moved into the field's parent coordinates: x = rawX + left - screenX.
     * Example: a field with left 20 drawn at screen x 100 and touched at raw x 90 gives x = 10,
     * which is below left, so the keyboard closes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            View v = getCurrentFocus();
            boolean ret = super.dispatchTouchEvent(ev);
            if (v instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
            return ret;
        } catch (Exception e) {
            // Any exception, such as focus being gone by the time it is read, reports the event as
            // unhandled.
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start opens a Flurry session and sends a Google Analytics screen view named after
        // this class; onStop ends the session, so starts and stops stay paired.
        FlurryAgent.onStartSession(this, Utils.FLURRY_API_KEY);
        FlurryAgent.setLogEnabled(true);
        Tracker mTracker = App.getInstance().getDefaultTracker();
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }



    /**
     * Returns this activity as its own context; askPermission uses it for the permission check.
     */
    protected FragmentActivity getActivity() {
        return this;
    }

}
