/*
 * Drives the app's main screen and video player under Robolectric to check how a tapped lecture
 * row is opened and how the player behaves once it is open. The tests start from
 * AudioPlaybackTest's launch and reuse its tapping, login-dialog and started-activity helpers. A
 * private instance of that class lets its cleanup run after each test here as well. The private
 * helpers build on one another: watch opens the player and waits for its details, tab switches the
 * pager to a page, and prepared hands the video view a prepared MediaPlayer the way the platform
 * would.
 */
package com.quasatix.anytime.playback;

import static com.quasatix.anytime.playback.AudioPlaybackTest.AUDIO_ROW;
import static com.quasatix.anytime.playback.AudioPlaybackTest.VIDEO_ROW;
import static com.quasatix.anytime.playback.AudioPlaybackTest.logInThroughDialog;
import static com.quasatix.anytime.playback.AudioPlaybackTest.nextStarted;
import static com.quasatix.anytime.playback.AudioPlaybackTest.started;
import static com.quasatix.anytime.playback.AudioPlaybackTest.tap;
import static com.quasatix.anytime.playback.AudioPlaybackTest.tapAndChoose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.ixrivia.app.R;
import com.quasatix.anytime.AppHost;
import com.quasatix.anytime.app.TADonateActivity;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.fragments.videoplayer.TAAudioPlayerActivity;
import com.quasatix.anytime.fragments.videoplayer.TAVideoPlayerActivity;
import com.quasatix.anytime.musicplayer.MusicService;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.AudioVideoListClickDialog;
import com.quasatix.anytime.utils.SharedPreferencesUtil;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.model.Videoinfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** Choosing how a lecture plays, and the video player: details, tabs, related lectures, comments, action bar. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    /**
     * Held only so that AudioPlaybackTest's instance cleanup method can be called after each test
     * of this class.
     */
    private final AudioPlaybackTest cleanup = new AudioPlaybackTest();

    /**
     * Runs after every test, failed ones included, so whatever AudioPlaybackTest resets is also
     * reset after the tests here.
     */
    @After
    public void leaveAsFound() {
        cleanup.leaveAsFound();
    }

    /**
     * Opens the video row with the Watch choice of the selection dialog and returns the player it
     * started. It fails unless the Info / Related / Comments indicator becomes visible, which the
     * tests take as the sign that the lecture details are bound.
     */
    private static TAVideoPlayerActivity watch(TAMainActivity main) {
        tapAndChoose(main, VIDEO_ROW, R.id.watch);
        TAVideoPlayerActivity video = started(main, TAVideoPlayerActivity.class);
        // Callers go on to read the pager and the static details, so returning before the
        // indicator shows would let those reads race the binding.
        assertTrue("details bound", AppHost.waitFor(() -> video.findViewById(R.id.indicator).getVisibility() == View.VISIBLE));
        return video;
    }

    /** Taps a tab of the player's Info / Related / Comments indicator. */
    private static View tab(TAVideoPlayerActivity video, int index) {
        // The indicator's first child holds one view per tab, in the order Info, Related,
        // Comments, so index 0, 1 and 2 pick those tabs; the caller gets back the pager, not the
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) video.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        // Gives the pager time to settle on the new page before its content is read.
        AppHost.idle(300);
        return video.findViewById(R.id.pager);
    }

    /** The device's player has the video's source ready and starts drawing it. */
    private static MediaPlayer prepared(TAVideoPlayerActivity video) throws IOException {
        // Waits until the video view has a prepared listener, since there is nothing to call back
        // before then.
        assertTrue(AppHost.waitFor(() -> shadowOf(video.mVideoView).getOnPreparedListener() != null));
        // A real MediaPlayer is prepared from the view's own path, so the listener receives a
        // player whose source matches what the view was asked to play.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video.mVideoView).getVideoPath());
        player.prepare();
        shadowOf(video.mVideoView).getOnPreparedListener().onPrepared(player);
        // Reports the first frame as drawn, through whatever info listener was set on this player
        // during onPrepared.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        AppHost.idle(300);
        // The player is returned so that callers can check whether it is playing and where it is.
        return player;
    }

    /** How many times the "when a lecture is selected" dialog has been shown. */
    private static long asked() {
        // Counts the AudioVideoListClickDialog instances among all dialogs shown so far; a test
        // compares the count before and after a tap, because the latest dialog alone cannot show
        // whether a new one appeared.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AudioVideoListClickDialog).count();
    }

    /**
     * Walks through the selection dialog: dismissing it, a disabled Watch for an audio-only row,
     * saving Watch as the default, and a stored Download default.
     */
    @Test
    public void aLectureTapFollowsTheWhenALectureIsSelectedSetting() {
        TAMainActivity main = AudioPlaybackTest.launch();

        tap(main, VIDEO_ROW);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the full set of choices and their order.
        assertEquals("Watch | Listen | Download | Make this default selection | Cancel", AppHost.text(dialog.getWindow().getDecorView()));
        // Pressing this view closes the dialog without starting the player, checked by waiting up
        // to a second for a start that must not come.
        dialog.findViewById(R.id.whenLactureSelectedTextView).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(main, TAVideoPlayerActivity.class, 1000));

        // an audio-only lecture can't be watched
        tap(main, AUDIO_ROW);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.watch).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        // kept as the default: the next tap goes straight to the video
        tap(main, VIDEO_ROW);
        dialog = ShadowDialog.getLatestDialog();
        // Ticking the checkbox before Watch stores the choice, so the preference later reads 1 for
        // Watch.
        dialog.findViewById(R.id.whenLactureSelectedDialogCheckBox).performClick();
        dialog.findViewById(R.id.watch).performClick();
        assertNotNull(nextStarted(main, TAVideoPlayerActivity.class, 10000));
        assertEquals(1, SharedPreferencesUtil.getIntegerPreferences(main, "whenlactureSelected"));
        // With the default saved, the next tap must start the player directly: the dialog count
        // stays the same and the started player carries the row's video id 108.
        long asked = asked();
        tap(main, VIDEO_ROW);
        assertEquals(asked, asked());
        assertEquals("108", nextStarted(main, TAVideoPlayerActivity.class, 10000).getStringExtra(TAVideoPlayerActivity.VIDEO_ID_KEY));

        // download, for a logged-out user, asks to log in first
        SharedPreferencesUtil.saveIntegerPreferences(main, "whenlactureSelected", 3);
        tap(main, VIDEO_ROW);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editTextLoginUsername));
    }

    @Test
    public void theVideoPlayerShowsTheLectureAndOpensARelatedOne() throws IOException {
        TAMainActivity main = AudioPlaybackTest.launch();
        // The player shows the speaker, the three tabs and the Info page's title line, and it
        // points its video view at the lecture's mp4.
        TAVideoPlayerActivity video = watch(main);

        assertEquals("Sarah Klein", AppHost.text(video.findViewById(R.id.textViewVideoTop)));
        assertEquals("Info | Related | Comments", AppHost.text(video.findViewById(R.id.indicator)));
        assertTrue(AppHost.text(video.findViewById(R.id.pager)).contains("Title: Hospitality of Abraham"));
        assertEquals("http://cdn.lectures.example/media/108.mp4", shadowOf((VideoView) video.findViewById(R.id.surface_view)).getVideoPath());
        assertTrue("dedication banner", AppHost.waitFor(() -> video.findViewById(R.id.imageViewDedBanner2).getVisibility() == View.VISIBLE));
        // media with no picture, ready before the thumbnail's image has come, plays under the thumbnail
        ((ImageView) video.findViewById(R.id.imageViewVideoThumbnail)).setImageDrawable(null);
        // A zero-size layout leaves the video no visible area, so playback must still start while
        // the thumbnail has no image.
        video.mVideoView.layout(0, 0, 0, 0);
        assertTrue(prepared(video).isPlaying());

        // the first related lecture, "The Binding of Isaac", is audio only
        ListView related = (ListView) AppHost.firstList(tab(video, 1));
        assertTrue(AppHost.rows(related).get(0).startsWith("The Binding of Isaac"));
        // Clicking the row opens the audio player and finishes the video player, so only one
        // player is left.
        related.performItemClick(related.getChildAt(0), 0, 0);
        TAAudioPlayerActivity audio = started(video, TAAudioPlayerActivity.class);
        assertTrue(video.isFinishing());
        // Audio plays through MusicService's static player; its data source must be the related
        // lecture's mp3, not the video's file.
        assertTrue(AppHost.waitFor(AudioPlaybackTest::playing));
        assertTrue(AppHost.text(audio.findViewById(R.id.textViewVideoTop)).contains("Aaron Adler"));
        assertEquals(DataSource.toDataSource("http://cdn.lectures.example/media/109.mp3"),
                shadowOf(MusicService.mPlayer).getDataSource());
    }

    @Test
    public void theVideoKeepsItsSizeThroughARotationAndItsPlaceThroughAPause() throws IOException {
        TAMainActivity main = AudioPlaybackTest.launch();
        tapAndChoose(main, VIDEO_ROW, R.id.watch);
        // Built through a controller rather than through watch, so the test can drive
        // configuration changes and pause/resume on this same instance.
        ActivityController<TAVideoPlayerActivity> player = Robolectric.buildActivity(TAVideoPlayerActivity.class,
                nextStarted(main, TAVideoPlayerActivity.class, 10000)).setup().visible();
        TAVideoPlayerActivity video = player.get();
        prepared(video);

        // landscape fills the screen, portrait is back to the size it had
        ViewGroup.LayoutParams size = video.mVideoView.getLayoutParams();
        // The portrait width and height are recorded first so that the return from landscape can
        // be compared with them.
        int width = size.width, height = size.height;
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange();
        // In landscape the video's width must equal the display's width in pixels.
        assertEquals(video.getResources().getDisplayMetrics().widthPixels, size.width);
        RuntimeEnvironment.setQualifiers("+port");
        player.configurationChange();
        assertEquals(width + "x" + height, size.width + "x" + size.height);

        // paused and resumed, the screen starts again where the video was
        video.seekTo(20000);
        AppHost.idle(100);
        assertTrue(video.getCurrentPosition() >= 20000);
        // Pausing and resuming through the controller makes the activity start a player activity
        // again; started picks up that new instance and prepared readies its video, whose position
        // must still be at or past 20000.
        player.pause().resume();
        MediaPlayer again = prepared(started(video, TAVideoPlayerActivity.class));
        assertTrue("at " + again.getCurrentPosition(), again.getCurrentPosition() >= 20000);
    }

    @Test
    public void commentsAskToLogInAndAPostedCommentIsListed() {
        TAMainActivity main = AudioPlaybackTest.launch();
        TAVideoPlayerActivity video = watch(main);
        // Tab index 2 is Comments.
        View comments = tab(video, 2);

        // While logged out only the not-logged-in layout shows; logging in through the dialog that
        // this image opens swaps in the logged-in layout on the same page.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.layoutCommentsNotLoggedIn).getVisibility());
        assertEquals(View.GONE, comments.findViewById(R.id.layoutCommentsLoggedIn).getVisibility());
        comments.findViewById(R.id.imageViewLoggedIn).performClick();
        logInThroughDialog();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.layoutCommentsLoggedIn).getVisibility());

        // The nano time makes the text unique, so the row match below finds this test's comment
        // and not one left by an earlier run.
        String text = "Thank you " + System.nanoTime();
        ((EditText) comments.findViewById(R.id.editTextCommentsAdd)).setText(text);
        comments.findViewById(R.id.imageButtonCommentsAddReply).performClick();
        // The toast confirms the post before the list is checked; the new row must begin with the
        // demo account's name and end with the posted text.
        assertTrue(AppHost.waitFor(() -> "Comment Posted".equals(ShadowToast.getTextOfLatestToast())));
        ListView list = (ListView) comments.findViewById(R.id.listViewComments);
        assertTrue(AppHost.rows(list).stream().anyMatch(row -> row.startsWith("demo@lectures.example") && row.endsWith(text)));
    }

    @Test
    public void theActionBarSharesDonatesDownloadsAndTheSpeakerCanBeFollowed() {
        TAMainActivity main = AudioPlaybackTest.launch();
        TAVideoPlayerActivity video = watch(main);
        // The static details hold the lecture on screen; its follow flag is read directly to see
        // what the follow button did.
        Videoinfo lecture = TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0);

        shadowOf(video).clickMenuItem(R.id.action_share);
        AppHost.idle(100);
        Intent share = shadowOf(video).getNextStartedActivity();
        // Sharing wraps a plain share intent in a chooser; the inner intent carries the lecture
        // title as the subject and its share link as the text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hospitality of Abraham", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.lecturehub.example/lecture/video/108", sent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(video).clickMenuItem(R.id.action_donate);
        assertNotNull(nextStarted(video, TADonateActivity.class, 1000));

        // following asks a logged-out user to log in, then follows
        assertFalse(lecture.isFollow());
        video.findViewById(R.id.imageButtonVideoDetailFollow).performClick();
        logInThroughDialog();
        assertTrue(AppHost.waitFor(lecture::isFollow));
        // A second press turns following off again.
        video.findViewById(R.id.imageButtonVideoDetailFollow).performClick();
        assertTrue(AppHost.waitFor(() -> !lecture.isFollow()));

        PreferenceStorage prefs = new PreferenceStorage(video);
        // The saved-details preference is captured before downloading so it can be put back at the
        // end; the download adds the lecture to it and writes 108.mp3 into the saved folder.
        String saved = prefs.getData("SAVED_VIDEO_DETAIL_KEY", "");
        shadowOf(video).clickMenuItem(R.id.action_download);
        assertTrue(AppHost.waitFor(() -> "Downloading Audio. This will be added to your library.".equals(ShadowToast.getTextOfLatestToast())));
        File file = new File(Utils.getSavedFolderPath(), "108.mp3");
        assertTrue("downloaded", AppHost.waitFor(() -> prefs.getData("SAVED_VIDEO_DETAIL_KEY", "").contains("Hospitality of Abraham")));
        assertTrue(file.length() > 0);
        // Restores the preference, drops the per-lecture entry that the download added and deletes
        // the file, so later tests see the library as it was.
        prefs.saveData("SAVED_VIDEO_DETAIL_KEY", saved);
        prefs.removeData("SAVED_VIDEO_ID108");
        file.delete();
    }
}
