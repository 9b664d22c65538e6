/*
 * Checks under Robolectric that a lecture's web link is claimed by the app's splash screen and
 * leads through the main screen to the matching audio or video player. It also checks that the
 * back key first leaves a search result and then asks before closing the app. openLink follows the
 * chain that a browser tap starts: it resolves the view intent, builds the splash, builds the main
 * screen from the intent the splash started, and returns the intent the main screen started for
 * the player. The link test starts the lecture server stub first, while the back test uses
 * AppHost.launch.
 */
package com.quasatix.anytime.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrivia.app.R;
import com.quasatix.anytime.AppHost;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.app.TASplashActivity;
import com.quasatix.anytime.fragments.videoplayer.TAAudioPlayerActivity;
import com.quasatix.anytime.fragments.videoplayer.TAVideoPlayerActivity;
import com.quasatix.anytime.stub.LectureServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A lecture's share link, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Used to resolve the link intent against the app's manifest and to name the splash component.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lectureLinkOpensThatLecturesPlayer() {
        // Started before any activity so that the lecture details checked below can be fetched.
        LectureServer.start();

        // The last path segment becomes the player's video id extra, and the video or audio part
        // of the path picks which player is started.
        Intent video = openLink("https://www.lecturehub.example/lecture/video/101", TAVideoPlayerActivity.class);
        assertEquals("101", video.getStringExtra("TA_VIDEO_ID_KEY"));
        assertEquals("Creation and the First Shabbat", TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getTitle());
        // the link is the one the service gives for sharing the lecture
        assertEquals("https://www.lecturehub.example/lecture/video/101", TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getShareURL());

        Intent audio = openLink("https://www.lecturehub.example/lecture/audio/102", TAAudioPlayerActivity.class);
        assertEquals("102", audio.getStringExtra("TA_VIDEO_ID_KEY"));
        assertEquals("Adam, Eve and Choice", TAAudioPlayerActivity.mVideoDetails.getVideoinfo().get(0).getTitle());
    }

    @Test
    public void backLeavesASearchResultThenAsksBeforeExiting() {
        // The rows shown on launch are recorded so that the page after returning from the search
        // can be compared with them.
        TAMainActivity main = AppHost.launch();
        List<String> recent = AppHost.pageRows(main);

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        AppHost.idle(100);
        EditText search = main.findViewById(R.id.editTextMenuSearch);
        search.requestFocus();
        search.setText("Noah");
        // The search is submitted from the drawer's field through the keyboard's search action, as
        // a user would submit it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result is pushed as one back-stack entry, and the wait ends only once its rows list
        // the expected first result.
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 1
                && AppHost.pageRows(main).size() > 0 && AppHost.pageRows(main).get(0).startsWith("Noah and the Flood")));
        // the result page asks for its next page at once; a user reads before going back
        AppHost.idle(1000);

        // The first back pops the result: the list must again begin with the recorded rows,
        // possibly followed by more pages, and the title returns to Recent.
        main.onBackPressed();
        AppHost.idle(100);
        assertTrue(AppHost.waitFor(() -> AppHost.pageRows(main).size() >= recent.size()));
        assertEquals(recent, AppHost.pageRows(main).subList(0, recent.size()));
        assertEquals("Recent", main.getActionBar().getTitle());
        // No exit prompt may have appeared for that first back; a null latest dialog also passes.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || !"Do you want to exit ?".equals(String.valueOf(shadowOf(latest).getMessage())));

        // With nothing left to pop, back asks before exiting; the negative button keeps the
        // activity and the positive one finishes it.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to exit ?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(50);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        assertTrue(main.isFinishing());
    }

    /** Opens the link as a browser would, through the splash to the main screen, and returns the player it starts. */
    private Intent openLink(String link, Class<?> player) {
        // The browsable category matches how a browser sends a link, so resolution finds only
        // activities that accept web links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(TASplashActivity.class.getName(), handler.activityInfo.name);
        // After the check that the link resolves to the splash, the explicit class name makes the
        // built activity receive exactly this intent.
        view.setClassName(app, handler.activityInfo.name);

        // Each activity is set up with the intent the one before it started; the player's intent
        // is returned without the player being built.
        Robolectric.buildActivity(TASplashActivity.class, view).setup();
        Intent main = AppHost.started(TAMainActivity.class);
        Robolectric.buildActivity(TAMainActivity.class, main).setup();
        return AppHost.started(player);
    }
}
