package com.quasatix.anytime.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.quasatix.anytime.app.App;
import com.quasatix.anytime.app.TANotificationActionReceiver;
import com.quasatix.anytime.fragments.videoplayer.TAAudioPlayerActivity;
import com.quasatix.anytime.web.model.Videoinfo;
import com.ixrivia.app.R;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

// Service that handles media playback. Upon initialization, it starts a {@link MusicRetriever}
// in the background. Then, it waits for Intents which signal the service to perform specific
// operations: Play, Pause, Rewind, Skip, etc.
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MusicFocusable,
        PrepareMusicRetrieverTask.MusicRetrieverPreparedListener {

    private static final String TAG = MusicService.class.getName();

    private static final int ERROR_NOTIFICATION_ID = 326978;
    private static MediaPlayer.OnInfoListener onInfoListener;

    /**
     * Stored statically so that players created later by createMediaPlayer get the same
     * listener; the current player, if any, is updated at once.
     */
    public static void setOnInfoListener(MediaPlayer.OnInfoListener _onInfoListener) {
        onInfoListener = _onInfoListener;

        if(mPlayer != null) {
            mPlayer.setOnInfoListener(onInfoListener);
        }
    }

    // indicates the state our service:
    enum State {
        Stopped,    // media player is stopped and not prepared to play
        Preparing,  // media player is preparing...
        Playing,    // playback active (media player ready!). (but the media player may actually be
        // paused in this state if we don't have audio focus. But we stay in this state
        // so that we know we have to resume playback once we get focus back)
        Paused      // playback paused (media player ready!)
    }
    // Preparing until the retriever that onCreate starts is done: a URL sent meanwhile is stored
    // and played then, once.
    private State mState = State.Preparing;

    // if in Retrieving mode, this flag indicates whether we should start playing immediately
    // when we are ready or not.
    boolean mStartPlayingAfterRetrieve = true;

    // if mStartPlayingAfterRetrieve is true, this variable indicates the URL that we should
    // start playing when we are ready.
    Uri mWhatToPlayAfterRetrieve = null;

    public enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused           // we have full audio focus
    }
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    // do we have a lock on the wifi?
    WifiManager.WifiLock mWifiLock;

    // These are the Intent actions that we are prepared to handle.
    public static final String ACTION_TOGGLE_PLAYBACK = "com.quasatix.anytime.musicplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY            = "com.quasatix.anytime.musicplayer.action.PLAY";
    public static final String ACTION_PAUSE           = "com.quasatix.anytime.musicplayer.action.PAUSE";
    public static final String ACTION_SKIP            = "com.quasatix.anytime.musicplayer.action.SKIP";
    public static final String ACTION_REWIND          = "com.quasatix.anytime.musicplayer.action.REWIND";
    public static final String ACTION_STOP            = "com.quasatix.anytime.musicplayer.action.STOP";
    public static final String ACTION_URL             = "com.quasatix.anytime.musicplayer.action.URL";

    // The volume we set the media player to when we lose audio focus, but are allowed to reduce
    // the volume instead of stopping playback.
    public static final float DUCK_VOLUME = 0.1f;

    // helper that requests and abandons audio focus for us
    AudioFocusHelper mAudioFocusHelper = null;

    // The ID we use for the notification (the onscreen alert that appears at the notification
    // area at the top of the screen as an icon -- and as text as well if the user expands the
    // notification area).
    final int NOTIFICATION_ID = 1;

    final String NOTIFICATION_CHANNEL_ID = "com.ixrivia.audio";

    // Our instance of our MusicRetriever, which handles scanning for media and
    // providing titles and URIs as we need.
    MusicRetriever mRetriever;

    AudioManager mAudioManager;

    // our media player
    public static MediaPlayer mPlayer = null;
    NotificationManager mNotificationManager;
    ComponentName mMediaButtonReceiverComponent;
    RemoteControlClientCompat mRemoteControlClientCompat;
    Bitmap mDummyAlbumArt;

    /**
     * Creates a new media player and sets it up with the wake mode and listeners.
     */
    void createMediaPlayer() {
        // A new player is built on every call; the one mPlayer held before is released first.
        if (mPlayer != null) mPlayer.release();
        mPlayer = new MediaPlayer();

        // Make sure the media player will acquire a wake-lock while
        // playing. If we don't do that, the CPU might go to sleep while the
        // song is playing, causing playback to stop.
        //
        // Remember that to use this, we have to declare the
        // android.permission.WAKE_LOCK permission in AndroidManifest.xml.
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        // we want the media player to notify us when it's ready preparing, and when it's done
        // playing:
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        // The listener may still be null here if setOnInfoListener was never called.
        mPlayer.setOnInfoListener(onInfoListener);
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification manager must be set first, because showNotification uses it through
        // createChannel. On Android O and later, start() uses startForegroundService, so the
        // startForeground call inside showNotification has to happen promptly after creation.
        showNotification(currentPlayState);
        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Create the retriever and start an asynchronous task that will prepare it.
        mRetriever = new MusicRetriever(getContentResolver());
        (new PrepareMusicRetrieverTask(mRetriever,this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        // create the Audio Focus Helper
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.splashimage);
        mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
    }

    /**
     * Called when we receive an Intent. When we receive an intent sent to us via startService(),
     * this is the method that gets called. So here we react appropriately depending on the
     * Intent's action, which specifies what is being requested of us.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not null here, because the service returns START_NOT_STICKY and so is
        // never restarted with a null intent.
        String action = intent.getAction();
        // SEEK_TIME is in seconds and is applied once, in onPrepared; for example, 90 becomes
        // seekTo(90000).
        if (intent.hasExtra("SEEK_TIME")) mStartTime = intent.getLongExtra("SEEK_TIME", 0);
        if (ACTION_TOGGLE_PLAYBACK.equals(action)) processTogglePlaybackRequest();
        else if (ACTION_PLAY.equals(action)) {
            try {
                processPlayRequest();
            } catch(Exception e) {
                Log.e(TAG, "onStartCommand ACTION_PLAY failed", e);
                // If the play path throws, the same intent is retried as a URL request using its
                // data URI.
                processAddRequest(intent);
            }
        }
        else if (ACTION_PAUSE.equals(action)) processPauseRequest();
        else if (ACTION_SKIP.equals(action)) processSkipRequest();
        else if (ACTION_STOP.equals(action)) processStopRequest();
        else if (ACTION_REWIND.equals(action)) processRewindRequest();
        else if (ACTION_URL.equals(action)) processAddRequest(intent);
        else showNotification(currentPlayState);

        // Means we started the service, but don't want it to
        // restart in case it's killed.

        scheduleTimer();
        return START_NOT_STICKY;
    }

    /**
     * Only the first prepared player of this service instance honours mStartTime.
     */
    private boolean firstSeek = true;
    private long mStartTime = 0;

    private Timer timer = new Timer();
    private TimerTask task = null;

    /**
     * Later calls reach scheduleTasks with the task that is already scheduled. Timer throws
     * IllegalStateException for that, and it is logged, so the one-second task is scheduled once
     * per service instance.
     */
    private void scheduleTimer() {
        if(task != null) {
            scheduleTasks();
            return;
        }

        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // This runs on the Timer thread. mPlayer may be null or released, and the
                    // resulting exception is caught below. For example, 12400 ms gives 12, which
                    // is not sent; only 5, 10, 15 and so on reach the activity.
                    int secTime = mPlayer.getCurrentPosition() / 1000;
                    if(secTime > 0 && secTime % 5 == 0) {
                        TAAudioPlayerActivity.updateTime(getApplicationContext(), secTime);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "scheduleTimer", e);
                }
            }
        };

        scheduleTasks();
    }

    private void scheduleTasks() {
        try {
            // No initial delay, then one tick every 1000 ms.
            timer.schedule(task, 0, 1000);
        } catch (Exception e) {
            Log.e(TAG, "scheduleTasks", e);
        }
    }

    private void cancelTasks() {
        try {
            // A cancelled Timer cannot schedule again; this is only called from onDestroy.
            timer.cancel();
        } catch (Exception e) {
            Log.e(TAG, "cancelTasks", e);
        }
    }

    void processTogglePlaybackRequest() {
        // Preparing counts as active, so toggling while preparing takes the pause path.
        if (mState == State.Paused || mState == State.Stopped) {
            processPlayRequest();
        } else {
            processPauseRequest();
        }
    }

    void processPlayRequest() {
        mStartPlayingAfterRetrieve = true;
        tryToGetAudioFocus();
        // With no stored URI, playNextSong(null) sets no new source and re-prepares whatever
        // player exists.
        if (mState == State.Stopped) {
            // If we're stopped, just go ahead to the next song and start playing
            playNextSong(mWhatToPlayAfterRetrieve == null ? null : mWhatToPlayAfterRetrieve.toString());
        } else if(mState == State.Paused || mState == State.Playing) {
            // If we're paused (or Playing but paused for lost focus, which tryToGetAudioFocus has
            // just asked back), just continue playback and restore the 'foreground service' state.
            mState = State.Playing;
            // false means the notification offers a Pause action.
            showNotification(false);
            configAndStartMediaPlayer();
        }

        // The remote control client exists only after playNextSong has run at least once.
        if(mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            showNotification(false);
        }
    }

    void processPauseRequest() {
        if (mState == State.Paused)
            return;
        // This stops onMusicRetrieverPrepared from starting playback later.
        mStartPlayingAfterRetrieve = false;
        tryToGetAudioFocus();
        if (mState == State.Playing) {
            // Pause media player and cancel the 'foreground service' state.
            mState = State.Paused;
            mPlayer.pause();
        }

        if(mRemoteControlClientCompat != null) {
            showNotification(true);
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
    }

    /**
     * Rewind acts as a full stop and is ignored unless a player is Playing or Paused.
     */
    void processRewindRequest() {
        if (mState == State.Playing || mState == State.Paused) {
            mState = State.Stopped;
            relaxResources(true, true);
            giveUpAudioFocus();
            if(mRemoteControlClientCompat != null) {
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }

            // cancelAll also removes the error notification, unlike cancel(NOTIFICATION_ID) in
            // processStopRequest.
            mNotificationManager.cancelAll();
            stopSelf();
        }
    }

    void processSkipRequest() {
        if (mState == State.Playing || mState == State.Paused) {
            tryToGetAudioFocus();
            // There is no playlist: the current lecture starts over on a new player.
            playNextSong(mWhatToPlayAfterRetrieve == null ? null : mWhatToPlayAfterRetrieve.toString());
        }
    }

    /**
     * Unlike rewind, stop runs in every state.
     */
    void processStopRequest() {
        relaxResources(true, true);
        giveUpAudioFocus();
        if(mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }

        mNotificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }

    /**
     * Releases resources used by the service for playback. This includes the "foreground service"
     * status, the wake locks and possibly the MediaPlayer.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    void relaxResources(boolean releaseMediaPlayer, boolean removeNotification) {
        // stop being a foreground service
        stopForeground(removeNotification);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null) {
            try {
                // Errors from reset or release are only logged; mPlayer is cleared either way, so
                // the next source always gets a fresh player.
                mPlayer.reset();
                mPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "relaxResources", e);
            }
            mPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) mWifiLock.release();
    }

    void giveUpAudioFocus() {
        // The state only changes when the helper reports that focus was actually abandoned.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /*
     * Reconfigures MediaPlayer according to audio focus settings and starts/resumes playback.
     */
    void configAndStartMediaPlayer() {
        try {
            // Returning here leaves mState as Playing; onGainedAudioFocus resumes it later.
            if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
                if (mPlayer.isPlaying()) mPlayer.pause();
                return;
            }
            // If we don't have audio focus and can't duck, we pause (or don't start) playback, even
            // if mState is State.Playing. But we stay in the Playing state so that we know we have
            // to resume playback once we get the focus back.
            else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);  // we'll be relatively quiet
            else mPlayer.setVolume(1.0f, 1.0f); // we can be loud

            if (!mPlayer.isPlaying()) {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Precondition: playNextSong has run, since it creates mRemoteControlClientCompat;
                // only IllegalStateException is caught here.
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                mPlayer.start();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "configAndStartMediaPlayer", e);
        }
    }

    void processAddRequest(Intent intent) {
        // user wants to play a song immediately
        mWhatToPlayAfterRetrieve = intent.getData();
        mStartPlayingAfterRetrieve = true;
        // Every state except Preparing qualifies; while preparing, the URI is only stored.
        if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
            // if we're already playing, stop the current song and play the new one immediately
            try {
                tryToGetAudioFocus();
                playNextSong(intent.getData().toString());
            } catch (Exception e) {
                Log.e(TAG, "processAddRequest", e);
            }
        }
    }

    void tryToGetAudioFocus() {
        // Focused is set only when the helper reports that the request was granted.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    /**
     * Starts playing the next song. If manualUrl is non-null, it specifies the URL or path to the
     * song that will be played next; if it is null, no new data source is set.
     */
    void playNextSong(String manualUrl) {
        mState = State.Stopped;
        // This drops the foreground state, the notification and the Wi-Fi lock; onPrepared shows
        // the notification again.
        relaxResources(false, true); // release everything except MediaPlayer

        try {
            if (manualUrl != null) {
                // set the source of the media player
                createMediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (manualUrl.startsWith("http://localaudio")) {
                    manualUrl = manualUrl.replace("http://localaudio", "");
                    mPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(manualUrl)));
                } else {
                    mPlayer.setDataSource(manualUrl);
                    // Only http and https sources count as streaming; for example, a "file:" or
                    // "content:" URL gives false.
                    mIsStreaming = manualUrl.startsWith("http:") || manualUrl.startsWith("https:");
                }

            }

            // Preparing is set even when no new source was given.
            mState = State.Preparing;

            MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
            if (mRemoteControlClientCompat == null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mMediaButtonReceiverComponent);
                // The client is created once per service instance and reused by later songs.
                mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0, intent, 0));

                RemoteControlHelper.registerRemoteControlClient(mAudioManager,
                        mRemoteControlClientCompat);
            }

            // Remote controls report playing before preparation finishes.
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            mRemoteControlClientCompat.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);

            // Update the remote controls
            RemoteControlClientCompat.MetadataEditorCompat editor = mRemoteControlClientCompat.editMetadata(true);

            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "Quasatix Anytime");
            try {
                // Metadata comes from the activity's static details; if any part is missing, the
                // failure is logged and only the artist is applied.
                Videoinfo video = TAAudioPlayerActivity.mVideoDetails.getVideoinfo().get(0);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, video.getSpeaker())
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, video.getTitle());
            } catch (Exception e) {
                Log.e(TAG, "playNextSong", e);
            }
            editor.apply();

            // The outcome arrives later in onPrepared or onError.
            mPlayer.prepareAsync();

            // If we are streaming from the internet, we want to hold a Wifi lock, which prevents
            // the Wifi radio from going to sleep while the song is playing. If, on the other hand,
            // we are *not* streaming, we want to release the lock if we were holding it before.
            if (mIsStreaming) mWifiLock.acquire();
            else if (mWifiLock.isHeld()) mWifiLock.release();
        } catch (IOException e) {
            Log.e(TAG, "playNextSong", e);
        } catch (Exception e) {
            Log.e(TAG, "playNextSong", e);
        }
    }

    /** Called when media player is done playing current song. */
    @Override
    public void onCompletion(MediaPlayer player) {
        // The media player finished playing the current song, so we stop playback.
        processStopRequest();
    }

    /** Called when media player is done preparing. */
    @Override
    public void onPrepared(MediaPlayer player) {
        // The media player is done preparing. That means we can start playing!
        mState = State.Playing;
        configAndStartMediaPlayer();

        showNotification(false);

        try {
            TAAudioPlayerActivity.setMediaContServ();
        } catch (Exception e) {
            Log.e(TAG, "onPrepared", e);
        }

        // The seek happens after start and converts seconds to milliseconds.
        if (firstSeek && mStartTime > 0) {
            int sTime = (int) (mStartTime * 1000);
            try {
                player.seekTo(sTime);
                firstSeek = false;
            } catch (Exception e) {
                Log.e(TAG, "onPrepared", e);
            }
        }
    }

    /**
     * Holds the last flag given to showNotification; true means the Play action is shown. onCreate
     * starts with false.
     */
    private boolean currentPlayState = false;

    /** Called when there's an error playing media. When this happens, the media player goes to
     *  the Error state. We release the media player and, on an unknown error, warn the user.
     *  Returning true here also stops MediaPlayer from calling onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = State.Stopped;
        // The notification is kept (false) so that showErrorAlert can replace it under the same
        // ID.
        relaxResources(true, false);
        giveUpAudioFocus();

        // Only MEDIA_ERROR_UNKNOWN shows an alert; other codes stop playback without one.
        if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            showErrorAlert("Media player stopped because of unstable internet connection!\n Check your internet connection and kindly try to play again.");
        }

        return true; // true indicates we handled the error
    }

    private void showErrorAlert(String errorMessage) {
        // This leaves foreground mode but keeps the notification, so the notify() below replaces
        // it in place.
        stopForeground(false);

        Intent stopIntent = new Intent();

        stopIntent.setAction("stopAudio");
        stopIntent.putExtra("action", "stop");
        stopIntent.setClass(getApplicationContext(), TANotificationActionReceiver.class);
        // Request code 2 matches the Stop action in showNotification; FLAG_UPDATE_CURRENT makes
        // both refer to the same PendingIntent.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        createChannel("Audio Service", NOTIFICATION_CHANNEL_ID);

        mNotification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(errorMessage).setBigContentTitle("Media Player Error")).
                setContentTitle("Media Player Error")
                .setContentText(errorMessage)
                .setSmallIcon(R.drawable.appicon)
                .addAction(R.drawable.ic_av_stop, "Stop", stopPendingIntent)
                .setAutoCancel(true).setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE).build();
        // Assignment replaces every flag the builder set, including ongoing and auto-cancel.
        mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Called by the AudioFocusHelper when we gain audio focus.
     */
    @Override
    public void onGainedAudioFocus() {
        // Playback resumes only if mState is still Playing; Paused stays paused.
        mAudioFocus = AudioFocus.Focused;

        // restart media player with new focus settings
        if (mState == State.Playing)
            configAndStartMediaPlayer();
    }

    /**
     * Called by the AudioFocusHelper when we lose audio focus.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // a playing media player takes the new focus settings; a paused one stays paused
        try {
            // isPlaying throws IllegalStateException on a released or errored player, which is
            // caught below.
            if (mPlayer != null && mPlayer.isPlaying())
                configAndStartMediaPlayer();
        } catch (IllegalStateException e) {
            Log.e(TAG, "onLostAudioFocus", e);
        }
    }

    /** Called when MediaRetriever is ready. */
    @Override
    public void onMusicRetrieverPrepared() {
        // Done retrieving!
        mState = State.Stopped;

        // If the flag indicates we should start playing after retrieving, let's do that now.
        if (mStartPlayingAfterRetrieve) {
            tryToGetAudioFocus();
            playNextSong(mWhatToPlayAfterRetrieve == null ? null : mWhatToPlayAfterRetrieve.toString());
        }
    }

    /**
     * Called when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mState = State.Stopped;
        // Tasks are cancelled last, so the timer task may still see mPlayer as null; that case is
        // caught there.
        relaxResources(true, true);
        giveUpAudioFocus();
        cancelTasks();
    }

    boolean mIsStreaming = false;

    /* Used to build and start foreground service. */
    Notification mNotification = null;

    /**
     * play is the action offered, not the current state: true shows a Play button (paused), false
     * shows Pause (playing).
     */
    void showNotification(boolean play) {
        currentPlayState = play;
        Intent playPauseIntent = new Intent();

        playPauseIntent.setAction(play ? "playAudio" : "pauseAudio");
        playPauseIntent.putExtra("action", (play ? "play" : "pause"));
        playPauseIntent.setClass(getApplicationContext(), TANotificationActionReceiver.class);
        // Request code 1 is for play/pause. FLAG_UPDATE_CURRENT replaces the extras, so only the
        // latest action stays live.
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 1, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent();

        stopIntent.setAction("stopAudio");
        stopIntent.putExtra("action", "stop");
        stopIntent.setClass(getApplicationContext(), TANotificationActionReceiver.class);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = "Audio";
        // Falls back to "Audio" when the details, the list, or its first title is missing or
        // empty.
        if(TAAudioPlayerActivity.mVideoDetails != null && TAAudioPlayerActivity.mVideoDetails.getVideoinfo() != null &&
                TAAudioPlayerActivity.mVideoDetails.getVideoinfo().size() > 0 && !TextUtils.isEmpty(TAAudioPlayerActivity.mVideoDetails.getVideoinfo().get(0).getTitle())) {
            title = TAAudioPlayerActivity.mVideoDetails.getVideoinfo().get(0).getTitle();
        }

        createChannel("Audio Service", NOTIFICATION_CHANNEL_ID);

        mNotification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title)).
                setContentTitle("Quasatix Anytime")
                .setSmallIcon(R.drawable.appicon)
                .addAction(play ? R.drawable.ic_av_play : R.drawable.ic_av_pause, (play ? "Play" : "Pause"), playPausePendingIntent)
                .addAction(R.drawable.ic_av_stop, "Stop", stopPendingIntent)
                .setAutoCancel(true).setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE).build();
        // Assignment replaces the builder's flags; startForeground applies its own foreground
        // flags too.
        mNotification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        // Called on every update; this also meets the startForeground obligation after
        // startForegroundService.
        startForeground(NOTIFICATION_ID, mNotification);
    }

    private void createChannel(String name, String channelId) {
        // Channels exist only on O and later. Creating an existing ID again does not change its
        // importance or sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            // A silent channel, so notification updates on every play or pause make no sound.
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void start(Context context, Intent intent) {
        try {
            // On O and later the service must then call startForeground, which onCreate does
            // through showNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent);
            else
                context.startService(intent);
        } catch (Exception e) {
            // Background start limits on newer Android throw here; the user is told instead of the
            // app crashing.
            Log.e(TAG, "start", e);
            Crashlytics.logException(e);
            Toast.makeText(App.getInstance(), "Unable to start music player right now. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is driven only through start intents.
        return null;
    }
}
