/*
 * Tests of the audio player and its hand-off to the video player, MusicService with its
 * notification, audio focus, the media button and Now Playing. Robolectric records startService
 * and stopService calls without running the service, so runMusicService replays them: a stop
 * destroys the controller, the first start builds the service, later starts go to startCommand.
 * The static fields main, music and startId are shared by the helpers and by leaveAsFound, which
 * stops playback, destroys the service, logs out and restores the "ask" setting so that the next
 * test starts alike. playing() and paused() run pending commands first and then read the static
 * MusicService.mPlayer, so waitFor can poll them.
 */
package com.quasatix.anytime.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivia.app.R;
import com.quasatix.anytime.AppHost;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.fragments.videoplayer.TAAudioPlayerActivity;
import com.quasatix.anytime.fragments.videoplayer.TAVideoPlayerActivity;
import com.quasatix.anytime.musicplayer.MusicIntentReceiver;
import com.quasatix.anytime.musicplayer.MusicService;
import com.quasatix.anytime.utils.SharedPreferencesUtil;
import com.quasatix.anytime.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Audio: the audio player, MusicService and its notification, audio focus, the media button, Now Playing. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {

    // Recent rows (newest first): 0 "Hospitality of Abraham" (video, 108), 1 "The Binding of Isaac" (mp3, 109).
    static final int VIDEO_ROW = 0, AUDIO_ROW = 1;

    /**
     * Static so that the static helpers and leaveAsFound reach the activity of the current test.
     */
    static TAMainActivity main;
    /**
     * The controller of the live MusicService, or null when none runs; only runMusicService and
     * leaveAsFound create or clear it.
     */
    private static ServiceController<MusicService> music;
    /**
     * Grows with each start command, as the system's start id does; it is never reset between
     * tests.
     */
    private static int startId;

    /** Stops playback, logs out and leaves the lecture-tap setting at "ask". */
    @After
    public void leaveAsFound() {
        Context app = RuntimeEnvironment.getApplication();
        // A stop is sent only if a player exists; the runMusicService call below then delivers it.
        if (MusicService.mPlayer != null) {
            MusicService.start(app, new Intent(MusicService.ACTION_STOP).setClass(app, MusicService.class));
        }
        runMusicService();
        if (music != null) {
            music.destroy();
            music = null;
        }
        // Choosing position 9 while logged in logs out.
        if (main != null && Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
            main.selectItem(9, null);
        }
        // Value 0 is the setting under which a tapped lecture brings up the choice dialog.
        SharedPreferencesUtil.saveIntegerPreferences(app, "whenlactureSelected", 0);
        AppHost.idle(100);
    }

    /** Starts the app, logged out and asking how each lecture should play. */
    static TAMainActivity launch() {
        main = AppHost.launch();
        if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
            main.selectItem(9, null);
        }
        SharedPreferencesUtil.saveIntegerPreferences(main, "whenlactureSelected", 0);
        return main;
    }

    /** Does on MusicService what the app asked of it, as the device would: create, start commands, stop. */
    static void runMusicService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Stops are handled before starts, so a stop followed by a start gives a freshly created
        // service.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (music != null && MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                music.destroy();
                music = null;
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (music == null) {
                // As on the device, the start that creates the service is handled right after
                // onCreate, before what onCreate posts to the main thread.
                ServiceController<MusicService> created = Robolectric.buildService(MusicService.class, intent);
                // The loop variable is reassigned, so the lambda needs this fixed copy.
                Intent first = intent;
                new Handler(Looper.getMainLooper()).post(() -> created.get().onStartCommand(first, 0, ++startId));
                music = created.create();
            } else {
                // A live service gets the intent as a further start command with the next id.
                music.withIntent(intent).startCommand(0, ++startId);
            }
            // A service that called stopSelf during the command is destroyed now, as the system
            // would.
            if (shadowOf(music.get()).isStoppedBySelf()) {
                music.destroy();
                music = null;
            }
        }
    }

    /**
     * True only when a player exists and plays; pending service commands run first, and the idle
     * lets posted work settle.
     */
    static boolean playing() {
        runMusicService();
        AppHost.idle(20);
        return MusicService.mPlayer != null && MusicService.mPlayer.isPlaying();
    }

    /**
     * A missing player counts as neither playing nor paused, so this stays false after a stop.
     */
    static boolean paused() {
        runMusicService();
        AppHost.idle(20);
        return MusicService.mPlayer != null && !MusicService.mPlayer.isPlaying();
    }

    /** The intent of the last activity of the given class that the given one started, or null. */
    static Intent nextStarted(Activity from, Class<? extends Activity> type, long waitMillis) {
        // Polls in 50 ms idle steps until a match is found or waitMillis runs out; each round
        // drains every recorded start, discarding other classes and keeping the last match.
        Intent found = null;
        long end = System.currentTimeMillis() + waitMillis;
        do {
            AppHost.idle(50);
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found = intent;
                }
            }
        } while (found == null && System.currentTimeMillis() < end);
        return found;
    }

    /** The activity of the given class that the given one started, built as the device would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = nextStarted(from, type, 10000);
        assertNotNull("no " + type.getSimpleName() + " started", next);
        // The activity is built, set up and made visible from the intent, as the system would
        // start it.
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    /** Taps a lecture of the Recent page. */
    static void tap(TAMainActivity main, int row) {
        AdapterView<?> list = AppHost.firstList(main.findViewById(R.id.content_frame));
        // getChildAt needs the row to be a laid-out child of the list; the row number serves as
        // both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        AppHost.idle(100);
    }

    /** Taps a lecture and answers the "when a lecture is selected" dialog with the given button. */
    static void tapAndChoose(TAMainActivity main, int row, int button) {
        tap(main, row);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Chooses "listen", builds the audio player it started and waits until MusicService plays.
     */
    static TAAudioPlayerActivity listen(TAMainActivity main, int row) {
        tapAndChoose(main, row, R.id.listen);
        TAAudioPlayerActivity audio = started(main, TAAudioPlayerActivity.class);
        assertTrue("playing", AppHost.waitFor(AudioPlaybackTest::playing));
        return audio;
    }

    /** Logs in as the stand-in's demo user through the login dialog showing. */
    static void logInThroughDialog() {
        // The idle lets the login dialog appear before its fields are read; only the username is
        // filled in.
        AppHost.idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextLoginUsername)).setText("demo@lectures.example");
        dialog.findViewById(R.id.imageButtonLoginButton).performClick();
        assertTrue("logged in", AppHost.waitFor(() -> Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()));
        AppHost.idle(100);
    }

    /**
     * The service's latest foreground notification; it needs music to be non-null.
     */
    static Notification notification() {
        return shadowOf(music.get()).getLastForegroundNotification();
    }

    /** Taps an action of the player's notification. */
    static void tapNotification(String title) throws Exception {
        // Actions are matched on their title text; each one sent then runs whatever service
        // command it started.
        for (Notification.Action action : notification().actions) {
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
                AppHost.idle(100);
                runMusicService();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the notification");
    }

    @Test
    public void audioPlayerPlaysThroughMusicServiceFromTheScreenAndTheNotification() throws Exception {
        launch();
        TAAudioPlayerActivity audio = listen(main, AUDIO_ROW);

        assertTrue(AppHost.text(audio.findViewById(R.id.textViewVideoTop)).contains("Aaron Adler"));
        assertEquals(DataSource.toDataSource("http://cdn.lectures.example/media/109.mp3"),
                shadowOf(MusicService.mPlayer).getDataSource());
        assertTrue("dedication banner", AppHost.waitFor(() -> audio.findViewById(R.id.imageViewDedBanner2).getVisibility() == View.VISIBLE));

        // the screen's controls
        audio.pause();
        assertTrue(AppHost.waitFor(AudioPlaybackTest::paused));
        audio.start();
        assertTrue(AppHost.waitFor(AudioPlaybackTest::playing));
        // Seek to 20 s; the position read back must be at least that.
        audio.seekTo(20000L);
        AppHost.idle(100);
        assertTrue(audio.getCurrentPosition() >= 20000);

        // the notification's actions
        assertEquals("The Binding of Isaac", notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        tapNotification("Pause");
        assertTrue(AppHost.waitFor(AudioPlaybackTest::paused));
        tapNotification("Play");
        assertTrue(AppHost.waitFor(AudioPlaybackTest::playing));
        // Stop releases the player, clears every notification and closes the player screen.
        tapNotification("Stop");
        assertNull(MusicService.mPlayer);
        assertTrue(shadowOf((NotificationManager) audio.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertTrue("the player screen closes", audio.isFinishing());
    }

    @Test
    public void aStreamThatFailsToLoadIsReportedAndPlaysOnTheNextTry() {
        launch();
        // the stream does not answer, then fails as an unreachable one does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, -1));
        tapAndChoose(main, AUDIO_ROW, R.id.listen);
        TAAudioPlayerActivity audio = started(main, TAAudioPlayerActivity.class);
        assertTrue(AppHost.waitFor(() -> { runMusicService(); return MusicService.mPlayer != null; }));
        // An I/O error must post exactly one notification, titled "Media Player Error".
        shadowOf(MusicService.mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        NotificationManager notes = (NotificationManager) audio.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("an error is shown", 1, shadowOf(notes).size());
        assertEquals("Media Player Error", shadowOf(notes).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // the screen's Play tries again
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        audio.start();
        assertTrue(AppHost.waitFor(AudioPlaybackTest::playing));

        // another lecture asked for while one plays takes the place of its player
        MediaPlayer first = MusicService.mPlayer;
        // A request for another stream while one plays must release the old player, whose shadow
        // state becomes END.
        MusicService.start(audio, new Intent(MusicService.ACTION_URL, Uri.parse("http://cdn.lectures.example/media/108.mp3"))
                .setClass(audio, MusicService.class));
        assertTrue(AppHost.waitFor(AudioPlaybackTest::playing));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void aPlayerScreenLeftBeforePlaybackStartsNothing() {
        launch();
        // The first pass leaves the screen at once; the second waits until the lecture's title
        // shows. In both, once posted work has run, no player may exist.
        for (boolean bound : new boolean[] {false, true}) {
            tapAndChoose(main, AUDIO_ROW, R.id.listen);
            ActivityController<TAAudioPlayerActivity> audio = Robolectric.buildActivity(TAAudioPlayerActivity.class,
                    nextStarted(main, TAAudioPlayerActivity.class, 10000)).setup().visible();
            if (bound) {
                assertTrue(AppHost.waitFor(() -> !AppHost.text(audio.get().findViewById(R.id.textViewVideoTop)).isEmpty()));
            }
            audio.pause().stop().destroy();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            runMusicService();
            assertNull(MusicService.mPlayer);
        }
    }

    @Test
    public void audioFocusAndTheMediaButtonReachThePlayer() {
        launch();
        listen(main, AUDIO_ROW);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        // Ducking keeps playback at DUCK_VOLUME; regaining focus puts the volume back to 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(playing());
        assertEquals(MusicService.DUCK_VOLUME, shadowOf(MusicService.mPlayer).getLeftVolume(), 0.001);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(MusicService.mPlayer).getLeftVolume(), 0.001);
        // another sound with the whole focus pauses the lecture, and Play goes on with it
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(paused());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(AppHost.waitFor(AudioPlaybackTest::playing));

        // Next starts the lecture over; as on a device, a playing player refuses to be prepared again
        shadowOf(MusicService.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(AppHost.waitFor(AudioPlaybackTest::playing));

        // Play/pause toggles; the loss of focus below must not restart a paused lecture.
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AppHost.waitFor(AudioPlaybackTest::paused));
        // a paused lecture stays paused when another sound takes the focus
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(paused());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AppHost.waitFor(AudioPlaybackTest::playing));
    }

    /**
     * Sends a key-down media button broadcast to MusicIntentReceiver, then runs any service
     * command it started.
     */
    private static void pressMediaButton(int keyCode) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MusicIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        AppHost.idle(100);
        runMusicService();
    }

    @Test
    public void aSavedPositionIsWhereTheLectureResumesForALoggedInUser() throws Exception {
        launch();
        // Position 9 shows the login dialog; the saved position applies only to a logged-in user.
        main.selectItem(9, null);
        logInThroughDialog();

        // the lecture paused at 30 s: the player reports the position
        TAAudioPlayerActivity audio = listen(main, VIDEO_ROW);
        audio.seekTo(30000L);
        AppHost.idle(100);
        audio.pause();
        // The 2.5 s idle gives the player time to report the paused position before Stop.
        AppHost.idle(2500);
        tapNotification("Stop");

        tapAndChoose(main, VIDEO_ROW, R.id.watch);
        Intent video = nextStarted(main, TAVideoPlayerActivity.class, 10000);
        // The video player is handed the position in seconds: 30000 ms becomes 30.
        assertEquals(30, video.getLongExtra(TAVideoPlayerActivity.SEEK_TIME, -1));

        listen(main, VIDEO_ROW);
        assertTrue("resumed at " + MusicService.mPlayer.getCurrentPosition(), MusicService.mPlayer.getCurrentPosition() >= 30000);
    }

    @Test
    public void nowPlayingReopensThePlayerAndAnotherLectureAsksFirst() {
        launch();
        // Position 0 is Now Playing; with nothing playing it shows a message and opens no player.
        main.selectItem(0, null);
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message))
                .getText().toString().contains("Currently no lecture is in progress."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TAAudioPlayerActivity audio = listen(main, AUDIO_ROW);
        // Kept to check by identity that reopening the player reuses the same MediaPlayer.
        Object player = MusicService.mPlayer;
        audio.finish();
        main.selectItem(0, null);
        TAAudioPlayerActivity again = started(main, TAAudioPlayerActivity.class);
        AppHost.idle(2000);
        assertTrue(AppHost.text(again.findViewById(R.id.textViewVideoTop)).contains("Aaron Adler"));
        assertTrue("the same lecture plays on", player == MusicService.mPlayer && playing());

        // Choosing "watch" while audio plays first asks; confirming stops the music and starts the
        // video player.
        tapAndChoose(main, VIDEO_ROW, R.id.watch);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString()
                .contains("You already have a lecture in 'Now Playing'"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        runMusicService();
        assertNull(MusicService.mPlayer);
        assertNotNull(nextStarted(main, TAVideoPlayerActivity.class, 10000));
    }
}
