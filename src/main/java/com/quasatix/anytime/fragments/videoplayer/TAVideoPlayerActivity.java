/*
 * Plays one lecture's video or audio on a portrait screen with a thumbnail header, a tab pager and
 * an overlay media controller, and goes full screen in landscape. onCreate reads the intent extras
 * and posts a view count. The thumbnail's first layout then triggers bindContentsAndActions, which
 * sizes the thumbnail and hands off to setupVideoView, whose prepare listener starts playback and
 * seeks. The static mVideoDetails supplies speaker, ids, links and follow state, and the activity
 * itself serves as the MediaController's player control over the prepared MediaPlayer. A
 * one-second Timer and pause() post the playback position, while follow, unfollow and download
 * either call the web service or, when logged out, open the login dialog and resume the action
 * after login. Pausing and returning restarts the activity with the last position kept in the
 * "seek" preference.
 */
package com.quasatix.anytime.fragments.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.App;
import com.quasatix.anytime.app.TADonateActivity;
import com.quasatix.anytime.app.TASignUpActivity2;
import com.quasatix.anytime.utils.ImageLoader;
import com.quasatix.anytime.utils.Logger;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.SharedPreferencesUtil;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TADownloadFileAsyncTask;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.TAWebServiceAsyncTask;
import com.quasatix.anytime.web.model.DownloadUrlModel;
import com.quasatix.anytime.web.model.MultiVideoLinks;
import com.quasatix.anytime.web.model.TADedicationBannerModel;
import com.quasatix.anytime.web.model.TAVideoDetailsModel;
import com.ixrivia.app.R;
import com.viewpagerindicator.TabPageIndicator;

import io.vov.vitamio.widget.MediaController;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAVideoPlayerActivity extends FragmentActivity implements MediaController.MediaPlayerControl {

    /**
     * Intent extra keys read in onCreate: VIDEO_ID_KEY and VIDEO_THUMB_KEY carry strings,
     * SEEK_TIME a long in seconds that later becomes a one-time seek. onCreate calls getExtras()
     * without a null check, so the starting intent must carry extras.
     */
    public static final String VIDEO_ID_KEY = "TA_VIDEO_ID_KEY";
    public static final String VIDEO_THUMB_KEY = "VIDEO_THUMB_KEY";
    public static final String SEEK_TIME = "SEEK_TIME";
    /**
     * Held statically and rewritten by each onCreate; downloadAudio() and updateTime() send it as
     * the videoid field.
     */
    public static String mVideoId;

    /**
     * Preference key under which the JSON list of downloaded lectures' details is kept;
     * downloadAudio(String) appends to it.
     */
    private static final String SAVED_VIDEO_DETAIL_KEY = "SAVED_VIDEO_DETAIL_KEY";
    /**
     * Prefix for a per-video preference key: SAVED_VIDEO_ID plus a video id maps to that same id
     * once a download starts, and onPrepareOptionsMenu compares the two to disable the download
     * item.
     */
    private static final String SAVED_VIDEO_ID = "SAVED_VIDEO_ID";
    /**
     * Shared static details of the lecture being played; this class reads the first videoinfo
     * entry and the link lists, and toggleFollowUnfollow writes its follow flag.
     */
    public static TAVideoDetailsModel mVideoDetails;
    public static ImageView imageViewVideoThumbnail;
    private RelativeLayout layoutVideoViewAbove;
    private ImageView imageViewVideoThumbnailPlay;
    public VideoView mVideoView;
    private ViewPager pager;
    private TabPageIndicator indicator;
    private TextView textViewVideoTop;
    private ImageButton imageButtonVideoDetailFollow;
    private String mThumbnailURL;
    private PreferenceStorage prefs;
    private ProgressBar progressBarLoading;
    /**
     * Created once by setMediaController and re-bound on each orientation change; it stays null
     * until 500 ms after the first prepare, so callers check it or run inside a catch.
     */
    private MediaController mediaController;
    /**
     * Created in bindContentsAndActions and reused by downloadAudio(String) when it writes the
     * saved list.
     */
    private Gson gson;
    private ImageView imageViewDedBanner;
    /**
     * The player handed over by onPrepared; null before preparation and after onBackPressed, so
     * the control methods guard it with isIdleState or a catch.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set by onPause so that the next onResume restarts the activity; onResume clears it before
     * restarting.
     */
    private boolean shareFlag = false;
    /**
     * Once true, after onPause or onBackPressed, start, seekTo and the getters stop touching
     * mMediaPlayer; each new instance starts with it false.
     */
    private boolean isIdleState = false;
    private int mDuration;
    /** The video's portrait size, pinned at prepare, to come back to from landscape. */
    private int mPortraitWidth, mPortraitHeight;
    /**
     * True when the prepared view had zero width and height; such media keeps the thumbnail as its
     * picture and stays in portrait.
     */
    private boolean isOnlyAudio;
    /**
     * Set when follow, unfollow or download needed a login; loginFragment's listener resumes the
     * first pending one, in that order, and clears it.
     */
    private boolean isFollowPending;
    private boolean isUnfollowPending;
    private boolean isDownloadPending;
    private boolean buffering = false;

    /**
     * Makes the SEEK_TIME seek happen only once per instance, on the first buffering end or
     * rendering start.
     */
    private boolean firstSeek = true;

    /**
     * Source state for setupVideoView: vimeo turns true when the vimeo link is tried, local when
     * the local link is tried, and local also picks the source name that updateSourceTracking
     * reports.
     */
    private boolean vimeo = false;
    private boolean local = false;

    /**
     * Reports a MediaPlayer error on a pool thread as a JSON POST with error_type and
     * error_message. what maps to SERVER_DIED or else stays UNKNOWN; extra maps to IO, MALFORMED,
     * UNSUPPORTED or TIMED_OUT, anything else to SYSTEM. For example what 100 with extra -1004
     * posts SERVER_DIED and IO. Any failure, including no network, is only printed.
     */
    protected void updateError(final int what, final int extra) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL("https://www.lecture-service.example/android_webservice_2.php?action=sourcetracking_error");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    // Chunk length 0 selects the default chunk size, so the body can be written
                    // without knowing its length first.
                    connection.setChunkedStreamingMode(0);
                    JSONObject json = new JSONObject();

                    String error_type = "MEDIA_ERROR_UNKNOWN";
                    String error_detail = "MEDIA_ERROR_SYSTEM";

                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        error_type = "MEDIA_ERROR_SERVER_DIED";
                    }

                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        error_detail = "MEDIA_ERROR_IO";
                    } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                        error_detail = "MEDIA_ERROR_MALFORMED";
                    } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                        error_detail = "MEDIA_ERROR_UNSUPPORTED";
                    } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        error_detail = "MEDIA_ERROR_TIMED_OUT";
                    }

                    json.put("error_type", error_type);
                    json.put("error_message", error_detail);

                    connection.addRequestProperty("Accept", "application/json");
                    connection.addRequestProperty("Content-type", "application/json");

                    OutputStream os = connection.getOutputStream();
                    Utils.writeOnStream(os, json.toString());
                    // Opening the input stream sends the request and waits for the reply; the
                    // reply text is only printed.
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    System.out.println(Utils.readInputStream(is));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three extras are read before initVar, which needs mThumbnailURL to load the
        // thumbnail.
        mVideoId = getIntent().getExtras().getString(VIDEO_ID_KEY);
        mStartTime = getIntent().getExtras().getLong(SEEK_TIME);
        mThumbnailURL = getIntent().getExtras().getString(VIDEO_THUMB_KEY);

        setContentView(R.layout.activity_video_player);

        // initVar finds the views and defers bindContentsAndActions until after the thumbnail's
        // first layout, so no video setup happens inside onCreate itself.
        initVar();

        getActionBar().setIcon(R.drawable.logo);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getActionBar().setTitle("");

        // Portrait is locked until onPrepared finds real video and hands rotation to the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // mActivity is assigned after initVar; that works because the layout callback registered
        // there runs only after the view is laid out and then waits another 400 ms.
        mActivity = this;

        prefs = new PreferenceStorage(mActivity);
        // Posts a view count for the first videoinfo entry's id, sent as a string. It runs through
        // execute(), the serial executor, while the other posts here use the pool executor; any
        // exception is only printed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL("https://www.lecture-service.example/android_webservice_2.php?action=counter");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setChunkedStreamingMode(0);
                    JSONObject json = new JSONObject();

                    json.put("counttype", "view");
                    json.put("videoid", "" + TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getID());
                    connection.addRequestProperty("Accept", "application/json");
                    connection.addRequestProperty("Content-type", "application/json");

                    OutputStream os = connection.getOutputStream();
                    Utils.writeOnStream(os, json.toString());
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    System.out.println(Utils.readInputStream(is));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute((Void[]) null);

        // The position timer and the banner request start once per instance; onDestroy cancels the
        // timer.
        scheduleTimer();
        showDedicationBanner();

    }

    /**
     * One timer per instance; after cancel() in onDestroy it accepts no more tasks, and each
     * restart from onResume builds a fresh instance with its own timer.
     */
    private Timer timer = new Timer();
    private TimerTask task = null;

    /**
     * Runs the position check every 1000 ms on the Timer's own thread, starting at once. A tick
     * that reads a whole second divisible by 5 calls updateTime: 15 300 ms gives 15 and posts, 16
     * 900 ms gives 16 and does not. Before prepare mMediaPlayer is null, the exception is
     * swallowed and nothing is sent.
     */
    private void scheduleTimer() {
        try{
            if(task == null){
                task = new TimerTask(){
                    @Override
                    public void run() {
                        try{
                            // report the position every 5 seconds of playback
                            int currPos = mMediaPlayer.getCurrentPosition() / 1000;
                            // Second 0 is excluded, so nothing is reported at the very start of
                            // playback.
                            if(currPos > 0 && currPos % 5 == 0){
                                updateTime();
                            }
                        }catch(Exception e){
                        }
                    }
                };
            }

            timer.schedule(task, 0, 1000);

        }catch(Exception e){
        }
    }

    /**
     * Stops the periodic task; the catch keeps onDestroy from failing here.
     */
    private void cancelTasks(){
        try{
            timer.cancel();
        }catch(Exception e){

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start analytics
        FlurryAgent.onStartSession(this, Utils.FLURRY_API_KEY);
        // Sends a screen view named after this class's simple name each time the activity becomes
        // visible.
        Tracker tracker = App.getInstance().getDefaultTracker();
        tracker.setScreenName(this.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session opened in onStart, so each visible period counts as one session.
        FlurryAgent.onEndSession(this);
    }

    /**
     * Runs once, 400 ms after the thumbnail's first layout. It sets up the follow button for the
     * current state, fixes the thumbnail's height, binds the speaker title and the pager, and then
     * starts playback through setupVideoView.
     */
    private void bindContentsAndActions() {
        // The tag is a String because the follow listeners cast it back to String and send it as
        // speakerid.
        imageButtonVideoDetailFollow.setTag(mVideoDetails.getVideoinfo().get(0).getSpeakerid() + "");

        // The follow state picks both the image and the listener, so a click sends the request
        // that changes the state the button shows.
        if (mVideoDetails.getVideoinfo().get(0).isFollow()) {
            imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.unfollowbtn));
            imageButtonVideoDetailFollow.setOnClickListener(unfollowSpeakerEvent);
        } else {
            imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.followbtn));
            imageButtonVideoDetailFollow.setOnClickListener(followSpeakerEvent);
        }

        gson = new Gson();

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // force to measure and layout the imageView (because it's not been yet displayed on the screen in onCreate)
        imageViewVideoThumbnail.setDrawingCacheEnabled(true);
        // UNSPECIFIED lets the image take its natural size, since the view has not been given a
        // width or height yet.
        imageViewVideoThumbnail.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        imageViewVideoThumbnail.layout(0, 0, imageViewVideoThumbnail.getMeasuredWidth(), imageViewVideoThumbnail.getMeasuredHeight());
        imageViewVideoThumbnail.buildDrawingCache(true);

        try {
            // create a copy of thumbnail
            Bitmap thumbnail = Bitmap.createBitmap(imageViewVideoThumbnail.getDrawingCache());

            // assign to layoutParam and measured height
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewVideoThumbnail.getLayoutParams();
            lp.height = thumbnail.getHeight();
            imageViewVideoThumbnail.setLayoutParams(lp);
        } catch (NullPointerException e) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewVideoThumbnail.getLayoutParams();
            // Fallback height of 360 pixels when no cached bitmap exists.
            lp.height = 360;
            imageViewVideoThumbnail.setLayoutParams(lp);
        }

        // bind title
        textViewVideoTop.setText(mVideoDetails.getVideoinfo().get(0).getSpeaker() + "");

        // init and bind pager
        pager.setAdapter(new TAVideoPlayerFragmentsAdapter(getSupportFragmentManager(), false));
        // The indicator is attached and shown only after the adapter is set, so its tabs come from
        // that adapter.
        indicator.setViewPager(pager);
        indicator.setVisibility(View.VISIBLE);

        // Video setup comes last so the thumbnail's height is final before the video view takes
        // its layout params.
        setupVideoView();
    }

    /**
     * Start offset in seconds from the SEEK_TIME extra; multiplied by 1000 when the one-time seek
     * runs.
     */
    private long mStartTime;

    /**
     * Picks a source, starts preparing it and installs the error and prepare listeners. It is
     * called from bindContentsAndActions and at most once more from the error listener. The first
     * call loads the first entry's vimeo link, the second its local link; without multi links the
     * single videourl is used, and with no url at all the video view is hidden.
     */
    private void setupVideoView() {
        // force to measure and layout the imageView (because it's not been yet displayed on the screen in onCreate)
        imageViewVideoThumbnail.setDrawingCacheEnabled(true);
        imageViewVideoThumbnail.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        imageViewVideoThumbnail.layout(0, 0, imageViewVideoThumbnail.getMeasuredWidth(), imageViewVideoThumbnail.getMeasuredHeight());
        imageViewVideoThumbnail.buildDrawingCache(true);

        // The video view takes the thumbnail's layout params, so it occupies the box the thumbnail
        // was just given.
        mVideoView.setLayoutParams(imageViewVideoThumbnail.getLayoutParams());

        // show video both in landscape and portrait mode
        mVideoView.setVisibility(View.VISIBLE);

        // hide play image and show loading
        imageViewVideoThumbnailPlay.setVisibility(View.GONE);
        progressBarLoading.setVisibility(View.VISIBLE);

        List<MultiVideoLinks> links = mVideoDetails.getMulti_videolinks();

        // Only the first link entry is used; a null or missing first entry falls back to videourl.
        if (links != null && links.size() > 0 && links.get(0) != null) {

            // try the vimeo source first, then the local one
            if (!vimeo) {
                vimeo = true;
                mVideoView.setVideoPath(links.get(0).getVimeo());
            } else {
                if (!local) {
                    local = true;
                    mVideoView.setVideoPath(links.get(0).getLocal());
                }
            }
        } else {
            if (mVideoDetails.getVideourl() != null) {
                mVideoView.setVideoPath(mVideoDetails.getVideourl());
            } else {
                mVideoView.setVisibility(View.GONE);
            }
        }

        mVideoView.requestFocus();

        // Every error is reported through updateError before the retry decision.
        mVideoView.setOnErrorListener(new OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                updateError(what, extra);
                // on unknown errors retry with the next source
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    // Returning true tells VideoView the error is handled, and the next source is
                    // tried. Returning false lets VideoView run its own error handling. Only
                    // MEDIA_ERROR_UNKNOWN leads to a retry, and only from the vimeo source to the
                    // local one.
                    if (vimeo && !local) {
                        setupVideoView();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        // Runs when the chosen source is ready: keeps the player, installs buffering handling,
        // lays out for audio or video, starts, seeks to the saved position and shows the
        // controller 500 ms later.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(final MediaPlayer mp) {
                mMediaPlayer = mp;

                mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                        switch (what) {
                            // While buffering, playback is paused and the spinner shown; the
                            // matching end event starts it again.
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                try {
                                    mMediaPlayer.pause();
                                } catch (Exception e) {
                                }

                                progressBarLoading.setVisibility(View.VISIBLE);
                                return true;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            // Both events start playback 200 ms later; the spinner is hidden right
                            // away, not when the delayed start runs.
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {
                                            mMediaPlayer.start();
                                            buffering = false;

                                            // mStartTime holds seconds from the SEEK_TIME extra,
                                            // hence the factor 1000. For example, 90 becomes a
                                            // seek to 90 000 ms. This seek runs once, on the first
                                            // buffering end or rendering start, 200 ms after that
                                            // event, and not when onPrepared has restored a
                                            // "seek" position after a pause.
                                            if (firstSeek && SharedPreferencesUtil.getIntegerPreferences(mActivity, "seek") == 0) {
                                                seekTo(mStartTime * 1000);
                                                firstSeek = false;
                                            }
                                        } catch (Exception e) {
                                        }

                                    }
                                }, 200);

                                progressBarLoading.setVisibility(View.GONE);

                                return true;
                        }

                        // Every info code is reported as handled, including those without a case
                        // above.
                        return true;
                    }
                });

                // A prepared view with zero width and height is taken to be audio only; this
                // branch keeps the thumbnail as the picture and repeats the binding from
                // bindContentsAndActions.
                if (mVideoView.getHeight() == 0 && mVideoView.getWidth() == 0) {
                    isOnlyAudio = true;

                    imageButtonVideoDetailFollow.setTag(mVideoDetails.getVideoinfo().get(0).getSpeakerid() + "");

                    if (mVideoDetails.getVideoinfo().get(0).isFollow()) {
                        imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.unfollowbtn));
                        imageButtonVideoDetailFollow.setOnClickListener(unfollowSpeakerEvent);
                    } else {
                        imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.followbtn));
                        imageButtonVideoDetailFollow.setOnClickListener(followSpeakerEvent);
                    }

                    gson = new Gson();

                    getWindow().setFormat(PixelFormat.TRANSLUCENT);

                    // force to measure and layout the imageView (because it's not been yet displayed on the screen in onCreate)
                    imageViewVideoThumbnail.setDrawingCacheEnabled(true);
                    imageViewVideoThumbnail.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    imageViewVideoThumbnail.layout(0, 0, imageViewVideoThumbnail.getMeasuredWidth(), imageViewVideoThumbnail.getMeasuredHeight());
                    imageViewVideoThumbnail.buildDrawingCache(true);

                    try {
                        // create a copy of thumbnail
                        Bitmap thumbnail = Bitmap.createBitmap(imageViewVideoThumbnail.getDrawingCache());

                        // assign to layoutParam and measured height
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewVideoThumbnail.getLayoutParams();
                        lp.height = thumbnail.getHeight();
                        imageViewVideoThumbnail.setLayoutParams(lp);
                    } catch (NullPointerException e) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewVideoThumbnail.getLayoutParams();
                        lp.height = 300;
                        // Fallback height here is 300 pixels, lower than the 360 used in
                        // bindContentsAndActions.
                        imageViewVideoThumbnail.setLayoutParams(lp);
                    }

                    // bind title
                    textViewVideoTop.setText(mVideoDetails.getVideoinfo().get(0).getSpeaker() + "");

                    // init and bind pager
                    pager.setAdapter(new TAVideoPlayerFragmentsAdapter(getSupportFragmentManager(), false));
                    indicator.setViewPager(pager);
                    indicator.setVisibility(View.VISIBLE);

                    // isOnlyAudio was set just above, so the thumbnail stays visible in this
                    // branch.
                    if (!isOnlyAudio) {
                        imageViewVideoThumbnail.setVisibility(View.GONE);
                    }

                    imageViewVideoThumbnailPlay.setVisibility(View.GONE);

                    // Audio stays in portrait; only the video branch switches to the sensor at the
                    // end of onPrepared.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    /** Code to force aspect ratio for audio only */

                    // force to measure and layout the imageView (because it's not been yet displayed on the screen in onCreate)
                    imageViewVideoThumbnail.setDrawingCacheEnabled(true);
                    imageViewVideoThumbnail.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    imageViewVideoThumbnail.layout(0, 0, imageViewVideoThumbnail.getMeasuredWidth(), imageViewVideoThumbnail.getMeasuredHeight());
                    imageViewVideoThumbnail.buildDrawingCache(true);

                    // Without a drawing cache the fallback height set above stays.
                    if (imageViewVideoThumbnail.getDrawingCache() != null) {
                        Bitmap thumbnail = Bitmap.createBitmap(imageViewVideoThumbnail.getDrawingCache());

                        // assign to layoutParam and measured height
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                        lp.height = thumbnail.getHeight();
                        imageViewVideoThumbnail.setLayoutParams(lp);
                    }

                } else {
                    // This pins the view to its measured size at prepare time, so the layout holds
                    // that size until onConfigurationChanged resizes it, and back to it in portrait.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                    // Example: a view measured at 1080 by 608 pins lp to that size and stores both
                    // numbers for the return from landscape.
                    lp.height = mPortraitHeight = mVideoView.getHeight();
                    lp.width = mPortraitWidth = mVideoView.getWidth();
                    mVideoView.setLayoutParams(lp);
                    imageViewVideoThumbnail.setVisibility(View.GONE);
                    imageViewVideoThumbnailPlay.setVisibility(View.GONE);
                }

                // Playback starts before the seek. The "seek" preference is a position in
                // milliseconds saved by onResume and reset to 0 by onBackPressed, so a fresh open
                // after back seeks to the start.
                mp.start();

                try {
                    // A player in a bad state throws IllegalStateException here, which is printed
                    // while playback continues from the start.
                    mp.seekTo(SharedPreferencesUtil.getIntegerPreferences(mActivity, "seek"));
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // 32 dp converted to pixels and rounded up: density 1.5 gives 48 px, density 2.625
                // gives 84 px.
                int topMargin = (int) Math.ceil(displayMetrics.density * 32);

                layoutParams.setMargins(0, topMargin, 0, 0);
                indicator.setLayoutParams(layoutParams);

                Handler mHandler = new Handler(Looper.getMainLooper());

                // The controller is attached only now, 500 ms after prepare, then shown for 5
                // seconds and the spinner hidden.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Media controls
                        setMediaController();
                        mediaController.show(5000);
                        progressBarLoading.setVisibility(View.GONE);
                    }
                }, 500);

                if (!isOnlyAudio) {
                    // Rotation is allowed only for real video; onConfigurationChanged then resizes
                    // the view.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });
    }

    /**
     * Creates the controller once and binds it to this activity as the player control, anchored to
     * the video view; calling it again only re-binds. Errors are swallowed.
     */
    private void setMediaController() {
        // Media controls
        try {
            if(mediaController == null){
                mediaController = new MediaController(this);
            }

            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(mVideoView);
        } catch (Exception e) {
        }
    }

    /**
     * Set in onCreate and used as the context by listeners, dialogs and toasts.
     */
    private TAVideoPlayerActivity mActivity;

    /**
     * Posts which source is playing. sourceTrackingDone turns true only after a post succeeds on
     * the pool thread, so calls made before that, or after a failed post, send again. The name
     * follows local at send time: m_local_mp4 once the local link was tried, m_vimeo_mp4
     * otherwise, including the single videourl case.
     */
    protected void updateSourceTracking() {

        if (sourceTrackingDone) return;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL("https://www.lecture-service.example/android_webservice_2.php?action=sourcetracking");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setChunkedStreamingMode(0);
                    JSONObject json = new JSONObject();
                    json.put("source", local ? "m_local_mp4" : "m_vimeo_mp4");
                    connection.addRequestProperty("Accept", "application/json");
                    connection.addRequestProperty("Content-type", "application/json");
                    OutputStream os = connection.getOutputStream();
                    Utils.writeOnStream(os, json.toString());
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    System.out.println("result : " + Utils.readInputStream(is));
                    sourceTrackingDone = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Looks up views and loads the thumbnail. The thumbnail starts INVISIBLE rather than GONE, so
     * it still takes part in layout and its first layout pass can fire the listener below.
     */
    private void initVar() {

        layoutVideoViewAbove = (RelativeLayout) findViewById(R.id.layoutVideoViewAbove);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        textViewVideoTop = (TextView) findViewById(R.id.textViewVideoTop);

        // get width and height of the screen
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        imageViewVideoThumbnail = (ImageView) findViewById(R.id.imageViewVideoThumbnail);
        // Minimum of a third of the screen height: a 1920 px screen gives 640.
        imageViewVideoThumbnail.setMinimumHeight(screenHeight / 3); // init with min height
        new ImageLoader(this).displayImage(mThumbnailURL, imageViewVideoThumbnail);
        imageViewVideoThumbnail.setVisibility(View.INVISIBLE);

        imageViewVideoThumbnailPlay = (ImageView) findViewById(R.id.imageViewVideoThumbnailPlay);
        imageViewVideoThumbnailPlay.setVisibility(View.INVISIBLE);

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        // Fires on the first layout, schedules bindContentsAndActions 400 ms later and then
        // removes itself, so binding runs once per instance.
        imageViewVideoThumbnail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // bind the contents once the thumbnail has been laid out
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        bindContentsAndActions();
                    }
                }, 400);

                imageViewVideoThumbnail.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

        imageButtonVideoDetailFollow = (ImageButton) findViewById(R.id.imageButtonVideoDetailFollow);

    }

    /**
     * Returns the view's on-screen rectangle from its location and size, or null for a null view
     * or when locating it throws. Example: a 200 by 100 view at 40, 300 gives left 40, top 300,
     * right 240, bottom 400.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            // Happens when the view doesn't exist on screen anymore.
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Resizes the video view for the new orientation and rebinds the controller. Landscape takes
     * the full display size and hides the header, action bar and title bar; portrait restores the
     * size pinned in onPrepared and shows them again. A null controller throws inside the try,
     * which skips the remaining steps, and super runs in either case.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        try {
            // Checks the orientation of the screen
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.height = screenHeight;
                lp.width = screenWidth;
                layoutVideoViewAbove.setVisibility(View.GONE);
                toggleActionBarVisibility(false);
                toggleTitleBarVisibility(false);

                // The controller is detached and bound again so it anchors to the resized view.
                mediaController.hide();
                mediaController.setMediaPlayer(null);
                setMediaController();

                mediaController.show(5000);

            } else {
                // Zero means onPrepared never pinned a size, as with audio only, so lp keeps its
                // values.
                if (mPortraitWidth > 0) {
                    lp.height = mPortraitHeight;
                    lp.width = mPortraitWidth;
                }
                layoutVideoViewAbove.setVisibility(View.VISIBLE);
                toggleActionBarVisibility(true);
                toggleTitleBarVisibility(true);

                // Media controls
                mediaController.hide();
                mediaController.setMediaPlayer(null);

                // In portrait the rebinding waits 500 ms, unlike landscape, which rebinds at once.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setMediaController();
                        mediaController.show(5000);
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Shows the action bar for true and hides it for false.
     */
    public void toggleActionBarVisibility(boolean isVisible) {

        if (!isVisible) {
            getActionBar().hide();
        } else {
            getActionBar().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu resource.
        getMenuInflater().inflate(R.menu.video_player_actionbar_menu, menu);

        // The donate item has an action view that takes clicks itself; forwarding them through
        // performIdentifierAction routes them to onOptionsItemSelected.
        final MenuItem item = menu.findItem(R.id.action_donate);
        View view = item.getActionView();
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home

                this.onBackPressed();

                return true;
            case R.id.action_donate:
                Intent intent = new Intent(this, TADonateActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_download:

                // Download needs a logged-in user. Otherwise the login dialog opens, playback
                // pauses and isDownloadPending makes loginFragment's listener run these same steps
                // after login.
                if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {

                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // With the wifi-only setting on, the download runs only while wifi is
                    // connected, and only that path logs a Download event.
                    if (Utils.downloadOnWifi) {
                        if (mWifi.isConnected()) {
                            downloadAudio();
                            FlurryAgent.logEvent("Download");
                        } else {
                            NotificationUtils.showNotificationToast(mActivity, "Download on WIFI only enabled. You may change this from Settings.");
                        }
                    } else {
                        downloadAudio();
                    }

                    // Invalidating makes onPrepareOptionsMenu run again, which disables the item
                    // once the saved marker exists.
                    mActivity.invalidateOptionsMenu();

                } else {

                    loginFragment.show(mActivity.getSupportFragmentManager(), null);
                    mVideoView.pause();
                    isDownloadPending = true;
                }

                return true;

            case R.id.action_share:

                FlurryAgent.logEvent("Share");


                try {
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mVideoDetails.getVideoinfo().get(0).getTitle());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mVideoDetails.getVideoinfo().get(0).getShareURL());
                    // The title becomes the subject and the share URL the text; a
                    // NullPointerException while building the intent is only printed.
                    mActivity.startActivityForResult(Intent.createChooser(emailIntent, "Share via"), 101);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        try {

            if (mediaController != null) {
                mediaController.show(5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        String id = prefs.getData(SAVED_VIDEO_ID + mVideoDetails.getVideoinfo().get(0).getID(), "");

        if (id == null && TextUtils.isEmpty(id)) {

            return super.onPrepareOptionsMenu(menu);

        } else {

            // disable download when this video is already saved
            if (id.equalsIgnoreCase(mVideoDetails.getVideoinfo().get(0).getID())) {
                menu.findItem(R.id.action_download).setEnabled(false);

                super.onPrepareOptionsMenu(menu);

                return true;

            } else {
                return super.onPrepareOptionsMenu(menu);
            }

        }

    }

    /**
     * Asks the server for a download url and then downloads it. The body carries the user id when
     * logged in, the language list, the video id and quality high or low from the hqMode setting;
     * the first entry of the reply's download list gives the audio url.
     */
    private void downloadAudio() {

        try {
            JSONObject jsonObject = new JSONObject();
            if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
                jsonObject.put("userid", Utils.getLoginData().getLogin().getID() + "");
            jsonObject.accumulate("language", new JSONArray(Utils.languages));
            jsonObject.put("videoid", mVideoId);

            if (!Utils.hqMode) {
                jsonObject.put("quality", "low");
            } else {
                jsonObject.put("quality", "high");
            }

            new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

                @Override
                public void onTaskFailed(Bundle argBundle) {
                    System.out.println("argBundle" + argBundle);
                }

                @Override
                public void onTaskCompleted(Bundle argBundle) {

                    String resultString = argBundle.getString("LISTENER_BUNDLE_STRING");

                    // An empty reply goes to onTaskFailed, which only prints.
                    if (resultString == null || TextUtils.isEmpty(resultString)) {
                        onTaskFailed(null);
                        return;
                    }

                    try {

                        // Parsing as a JSONObject first sends text that is not a JSON object to
                        // the JSONException catch before Gson reads it.
                        JSONObject jsonObject = new JSONObject(resultString);

                        Gson gson = new Gson();
                        DownloadUrlModel downloadUrlModel = gson.fromJson(resultString, DownloadUrlModel.class);

                        downloadAudio(downloadUrlModel.getDownloadUrl().get(0).getAudioUrl());

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, "https://www.lecture-service.example/android_webservice_2.php?action=getDownloadurl&videoid=" + mVideoId, jsonObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the video as saved before starting, so the menu disables download during the transfer,
     * and removes the mark if the transfer fails. On success the details are appended to the list
     * kept under SAVED_VIDEO_DETAIL_KEY.
     */
    private void downloadAudio(String audioUrl) {

        prefs.saveData(SAVED_VIDEO_ID + mVideoDetails.getVideoinfo().get(0).getID(), mVideoDetails.getVideoinfo().get(0).getID());
        // Kept for the listener, as another player may replace the static details before the end.
        final TAVideoDetailsModel details = mVideoDetails;

        new TADownloadFileAsyncTask(this, null, new TAListener() {

            @Override
            public void onTaskFailed(Bundle bundle) {

                prefs.removeData(SAVED_VIDEO_ID + details.getVideoinfo().get(0).getID());

                // do action for exception
                try {
                    // A failure message containing "cancelled" shows nothing; any other failure
                    // shows the network toast, and a null bundle throws and is only printed.
                    if (bundle.getString("LISTENER_BUNDLE_STRING") != null && bundle.getString("LISTENER_BUNDLE_STRING").contains("cancelled")) {
                        // NO ACTION
                    } else {
                        NotificationUtils.showNotificationToast(mActivity, "Download Failed. Network Connection Lost");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskCompleted(Bundle bundle) {

                try {

                    // Appends the downloaded lecture's details to the saved list kept as JSON in
                    // prefs. An empty entry starts a new list. Nothing here checks for duplicates,
                    // and unreadable JSON leaves the stored list unchanged.
                    String data = prefs.getData(SAVED_VIDEO_DETAIL_KEY, "");

                    if (TextUtils.isEmpty(data)) {
                        TAVideoDetailsModel allVideos = new TAVideoDetailsModel();
                        allVideos.getSavedVideos().add(details);

                        prefs.saveData(SAVED_VIDEO_DETAIL_KEY, gson.toJson(allVideos));
                    } else {
                        try {
                            TAVideoDetailsModel allVideos = gson.fromJson(data, TAVideoDetailsModel.class);
                            allVideos.getSavedVideos().add(details);
                            prefs.saveData(SAVED_VIDEO_DETAIL_KEY, gson.toJson(allVideos));
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }, audioUrl, Utils.getFileName(mVideoDetails.getVideoinfo().get(0).getID()), mVideoDetails.getVideoinfo().get(0).getSpeaker(), mVideoDetails.getVideoinfo().get(0).getID()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

    }

    /**
     * Hides or shows the title bar's container and switches the window between the fullscreen and
     * force-not-fullscreen flags; each branch adds one flag and clears the other. Where no
     * android.R.id.title view exists, the lookup throws and only the flags change.
     */
    public void toggleTitleBarVisibility(boolean isVisible) {

        if (!isVisible) {

            // make status bar disappear
            try {
                ((View) findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
            } catch (NullPointerException e) {

            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        } else {

            // restore
            try {
                ((View) findViewById(android.R.id.title).getParent()).setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {

            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

    }

    /**
     * Fetches the banner and shows the image matching the screen density with rounded corners. A
     * failed request or an unreadable reply hides the banner, while an empty reply leaves it as it
     * is.
     */
    public void showDedicationBanner() {

        imageViewDedBanner = (ImageView) findViewById(R.id.imageViewDedBanner2);

        Bundle bundle = new Bundle();
        bundle.putBoolean("showDialog", false);

        new TAWebServiceAsyncTask(this, bundle, new TAListener() {

            @Override
            public void onTaskFailed(Bundle argBundle) {
                hideDedicationBanner();
            }

            @Override
            public void onTaskCompleted(Bundle argBundle) {

                String resultString = argBundle.getString("LISTENER_BUNDLE_STRING");
                String url = "";

                if (resultString == null || TextUtils.isEmpty(resultString)) {
                    return;
                }

                try {
                    Gson gson = new Gson();
                    TADedicationBannerModel banner = gson.fromJson(resultString, TADedicationBannerModel.class);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // pick the banner image for the screen density
                    switch (metrics.densityDpi) {
                        case DisplayMetrics.DENSITY_MEDIUM:
                            url = banner.getDedicationBanner().get(0).getImagelow();
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            url = banner.getDedicationBanner().get(0).getImagemed();
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            url = banner.getDedicationBanner().get(0).getImagemed();
                            break;
                        case DisplayMetrics.DENSITY_XXHIGH:
                            url = banner.getDedicationBanner().get(0).getImagehigh();
                            break;
                        default:
                            url = metrics.densityDpi > DisplayMetrics.DENSITY_XHIGH ? banner.getDedicationBanner().get(0).getImagehigh() : banner.getDedicationBanner().get(0).getImagemed();
                            break;
                    }

                    new ImageLoader(TAVideoPlayerActivity.this).displayRoundedCornersImage(url, imageViewDedBanner, true);
                    imageViewDedBanner.setVisibility(View.VISIBLE);

                } catch (JsonSyntaxException e) {
                    onTaskFailed(null);
                } catch (NullPointerException e) {
                    onTaskFailed(null);
                }

            }
        }, "https://www.lecture-service.example/android_webservice_2.php?action=getdedicationBanner", true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

    }

    public void hideDedicationBanner() {
        try {
            // The catch covers a call made before showDedicationBanner has found the view.
            imageViewDedBanner.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the speaker whose id is the button's tag. Logged out, it opens the login dialog,
     * pauses playback and marks the follow as pending; logged in, it posts the follow request and
     * toggles the shown state when the reply contains "true".
     */
    public OnClickListener followSpeakerEvent = new OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                if (Utils.getLoginData() == null || !Utils.getLoginData().getLoginStatus()) {

                    loginFragment.show(mActivity.getSupportFragmentManager(), null);
                    mVideoView.pause();
                    isFollowPending = true;

                } else {
                    isFollowPending = false;

                    try {
                        String speakerId = (String) v.getTag();

                        try {
                            JSONObject jsonObject = new JSONObject();
                            if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
                                jsonObject.put("userid", Utils.getLoginData().getLogin().getID() + "");
                            jsonObject.accumulate("language", new JSONArray(Utils.languages));
                            jsonObject.put("speakerid", speakerId + "");

                            TAPOSTWebServiceAsyncTask taPostWebServiceAsyncTask = new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

                                @Override
                                public void onTaskFailed(Bundle argBundle) {
                                    // check here for success in follow unfollow
                                    String resultString = argBundle.getString("LISTENER_BUNDLE_STRING");

                                    // Both callbacks check the reply text, so a reply containing
                                    // "true" toggles the button even when it arrives as a failure.
                                    if (resultString != null && !TextUtils.isEmpty(resultString) && resultString.contains("true")) {
                                        toggleFollowUnfollow();
                                    }
                                }

                                @Override
                                public void onTaskCompleted(Bundle argBundle) {

                                    // check here for success in follow unfollow
                                    String resultString = argBundle.getString("LISTENER_BUNDLE_STRING");

                                    if (resultString != null && !TextUtils.isEmpty(resultString) && resultString.contains("true")) {
                                        toggleFollowUnfollow();
                                    }

                                }
                            }, "https://www.lecture-service.example/android_webservice_2.php?action=getFollowSpeaker", jsonObject.toString());
                            taPostWebServiceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        } catch (NullPointerException e) {

                            e.printStackTrace();
                        }

                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Mirror of followSpeakerEvent for unfollowing, with the same login and reply handling; here
     * playback pauses before the dialog opens.
     */
    public OnClickListener unfollowSpeakerEvent = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
                isUnfollowPending = false;

                try {
                    String speakerId = (String) v.getTag();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
                            jsonObject.put("userid", Utils.getLoginData().getLogin().getID() + "");
                        jsonObject.accumulate("language", new JSONArray(Utils.languages));
                        jsonObject.put("speakerid", speakerId + "");

                        TAPOSTWebServiceAsyncTask taPostWebServiceAsyncTask = new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

                            @Override
                            public void onTaskFailed(Bundle argBundle) {
                                // check here for success in follow unfollow
                                String resultString = argBundle.getString("LISTENER_BUNDLE_STRING");

                                if (resultString != null && !TextUtils.isEmpty(resultString) && resultString.contains("true")) {
                                    toggleFollowUnfollow();
                                }
                            }

                            @Override
                            public void onTaskCompleted(Bundle argBundle) {

                                // check here for success in follow unfollow
                                String resultString = argBundle.getString("LISTENER_BUNDLE_STRING");

                                if (resultString != null && !TextUtils.isEmpty(resultString) && resultString.contains("true")) {
                                    toggleFollowUnfollow();
                                }

                            }
                        }, "https://www.lecture-service.example/android_webservice_2.php?action=getUnFollowSpeaker", jsonObject.toString());
                        taPostWebServiceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    } catch (NullPointerException e) {

                        e.printStackTrace();
                    }

                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

            } else {

                mVideoView.pause();

                loginFragment.show(mActivity.getSupportFragmentManager(), null);
                isUnfollowPending = true;
            }

        }
    };

    /**
     * Flips the follow flag in mVideoDetails and swaps the button image and listener to match, so
     * the next click sends the opposite request. The follow and unfollow reply handlers call it
     * after a reply containing "true".
     */
    public void toggleFollowUnfollow() {
        if (mVideoDetails.getVideoinfo().get(0).isFollow()) {
            mVideoDetails.getVideoinfo().get(0).setFollow(false);
        } else {
            mVideoDetails.getVideoinfo().get(0).setFollow(true);
        }

        if (mVideoDetails.getVideoinfo().get(0).isFollow()) {
            imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.unfollowbtn));
            imageButtonVideoDetailFollow.setOnClickListener(unfollowSpeakerEvent);
        } else {
            imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.followbtn));
            imageButtonVideoDetailFollow.setOnClickListener(followSpeakerEvent);
        }

    }

    /**
     * Routes the forgot-password dialog's result by its TA_REQ value: back to the login dialog
     * with playback paused, or to the sign-up screen; any other value does nothing.
     */
    public TAForgotPasswordFragment forgotPassFragment = TAForgotPasswordFragment.newInstance(7, new TAListener() {

        @Override
        public void onTaskFailed(Bundle argBundle) {

        }

        @Override
        public void onTaskCompleted(Bundle argBundle) {
            if (argBundle.getString("TA_REQ").equalsIgnoreCase("TA_LOGIN_PASS_FRAG_REQ")) {
                loginFragment.show(mActivity.getSupportFragmentManager(), null);
                mVideoView.pause();
            } else if (argBundle.getString("TA_REQ").equalsIgnoreCase("TA_SIGNUP_FRAG_REQ")) {
                Intent intent = new Intent(mActivity, TASignUpActivity2.class);
                mActivity.startActivity(intent);
            }

        }
    });

    /**
     * Routes the login dialog's result by TA_REQ to the forgot-password dialog or the sign-up
     * screen.
     */
    public TALoginFragment loginFragment = TALoginFragment.newInstance(7, new TAListener() {

        @Override
        public void onTaskFailed(Bundle argBundle) {

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onTaskCompleted(Bundle argBundle) {
            try {
                if (argBundle.getString("TA_REQ").equalsIgnoreCase("TA_FORGOT_PASS_FRAG_REQ")) {
                    forgotPassFragment.show(mActivity.getSupportFragmentManager(), null);
                } else if (argBundle.getString("TA_REQ").equalsIgnoreCase("TA_SIGNUP_FRAG_REQ")) {
                    Intent intent = new Intent(mActivity, TASignUpActivity2.class);
                    mActivity.startActivity(intent);
                }
            } catch (NullPointerException e) {
                // no request given: login succeeded, resume the pending action
                if (isFollowPending) {
                    // performClick runs whichever listener the button holds now, which sends the
                    // request since the user is logged in.
                    imageButtonVideoDetailFollow.performClick();
                    isFollowPending = false;
                } else if (isUnfollowPending) {
                    imageButtonVideoDetailFollow.performClick();
                    isUnfollowPending = false;
                } else if (isDownloadPending) {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (Utils.downloadOnWifi) {
                        if (mWifi.isConnected()) {
                            downloadAudio();
                            FlurryAgent.logEvent("Download");
                        } else {
                            NotificationUtils.showNotificationToast(mActivity, "Download on WIFI only enabled. You may change this from Settings.");
                        }
                    } else {
                        downloadAudio();
                    }

                    mActivity.invalidateOptionsMenu();

                    isDownloadPending = false;
                }
            }
        }
    });

    /**
     * Buffering progress is not reported; the controller always sees 0.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Starts the player on the UI thread unless idle; a failing start is logged.
     */
    @Override
    public void start() {
        if (!isIdleState)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
    }

    /**
     * Pausing also posts the position through updateTime, even when idle, where it falls back to
     * lastPos.
     */
    @Override
    public void pause() {
        if (!isIdleState) {
            mMediaPlayer.pause();
        }

        updateTime();
    }

    /**
     * Returns the duration in milliseconds and caches it in mDuration, or -1 when idle or when the
     * player throws, as before prepare.
     */
    @Override
    public long getDuration() {
        try {
            if (!isIdleState) {
                mDuration = mMediaPlayer.getDuration();
                return mDuration;
            }
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Last position read from the player, in milliseconds; it is kept through idle so onResume can
     * save it.
     */
    private int lastPos;

    /**
     * Returns the live position while not idle, otherwise the last one read. Example: 73 500 ms
     * read before onPause is returned afterwards and saved as "seek".
     */
    @Override
    public long getCurrentPosition() {
        if (!isIdleState) {
            try {
                lastPos = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
            }
        }
        return lastPos;
    }

    /**
     * Seeks to a position in milliseconds, narrowed to int; the SEEK_TIME path passes seconds
     * times 1000. Idle state and player errors are ignored.
     */
    @Override
    public void seekTo(long pos) {
        try {
            if (!isIdleState) {
                mMediaPlayer.seekTo((int) pos);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            if (!isIdleState) {
                return mMediaPlayer.isPlaying();
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Resets the saved position to 0 so the next open is not resumed from it, and drops the player
     * reference after the activity begins finishing.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        SharedPreferencesUtil.saveIntegerPreferences(mActivity, "seek", 0);

        if (mMediaPlayer != null) {
            mMediaPlayer = null;

            isIdleState = true;

        }

    }

    /**
     * Marks the instance idle and flags the next resume to restart; any pause, whether from the
     * share chooser, another screen or leaving the app, has the same effect.
     */
    @Override
    protected void onPause() {
        super.onPause();

        shareFlag = true;
        isIdleState = true;
    }

    /**
     * On return the activity finishes and starts a fresh copy with the same intent. lastPos goes
     * into "seek", so the copy's onPrepared seeks there, and a non-zero value also keeps the
     * SEEK_TIME seek from running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // restart the activity after a pause, keeping the last position
        if (shareFlag) {
            shareFlag = false;
            Intent intent = getIntent();

            SharedPreferencesUtil.saveIntegerPreferences(mActivity, "seek", lastPos);

            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer before teardown so no further position ticks run for this instance.
        cancelTasks();
        super.onDestroy();
    }

    /**
     * Set on a pool thread after a successful source post and read by updateSourceTracking.
     */
    private boolean sourceTrackingDone = false;

    /**
     * Called from timer ticks and from pause(). It first reports the source, then posts the
     * position in whole seconds for the video, with the user id or an empty id when logged out.
     */
    private void updateTime() {

        updateSourceTracking();

        JSONObject jsonObject = new JSONObject();
        try {
            if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
                jsonObject.put("userid", Utils.getLoginData().getLogin().getID() + "");
            else
                jsonObject.put("userid", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        int currPos = (int) (getCurrentPosition() / 1000);

        // Positions under 5 seconds are not posted: 4 999 ms gives 4 and returns, 12 400 ms gives
        // 12 and sends "12".
        if(currPos < 5){
            return;
        }

        try {
            jsonObject.put("videoid", mVideoId + "");
            jsonObject.put("times", currPos + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        b.putBoolean("showDialog", false);

        TAPOSTWebServiceAsyncTask taPostWebServiceAsyncTask = new TAPOSTWebServiceAsyncTask(mActivity, b, new TAListener() {

            @Override
            public void onTaskFailed(Bundle argBundle) {

            }

            @Override
            public void onTaskCompleted(Bundle argBundle) {
                System.out.println("updateTime().new TAListener() {...}.onTaskCompleted() " + jsonObject);
            }
        }, "https://www.lecture-service.example/android_webservice_2.php?action=saveposition", jsonObject.toString());
        taPostWebServiceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

    }

}
