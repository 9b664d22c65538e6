/*
 * Plays one audio lecture through MusicService and builds the screen around it: a thumbnail, a tab
 * pager of fragments, a media controller, a follow button, download, share and donate actions, and
 * a dedication banner. onCreate reads the intent extras and calls initVar, which waits for the
 * first layout; 400 ms later bindContentsAndActions wires the follow button and the thumbnail, and
 * 1000 ms after that a simulated thumbnail click starts playback either from a stream URL or from
 * a saved local file. Playback state lives in static fields (mActivity, mp, mediaController,
 * mVideoId, mVideoDetails) that other classes reach, and the static entry points need mActivity,
 * which is set only between onCreate and onDestroy. Follow, unfollow and download need a login;
 * without one they set a pending flag, show the login dialog, and are replayed from the login
 * callback.
 */
package com.quasatix.anytime.fragments.videoplayer;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quasatix.anytime.musicplayer.AudioFocusHelper;
import com.quasatix.anytime.musicplayer.MusicFocusable;
import com.quasatix.anytime.musicplayer.MusicIntentReceiver;
import com.quasatix.anytime.musicplayer.MusicService;
import com.quasatix.anytime.musicplayer.RemoteControlClientCompat;
import com.quasatix.anytime.utils.ImageLoader;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TADownloadFileAsyncTask;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.TAWebServiceAsyncTask;
import com.quasatix.anytime.web.model.DownloadUrlModel;
import com.quasatix.anytime.web.model.TADedicationBannerModel;
import com.quasatix.anytime.web.model.TAVideoDetailsModel;
import com.ixrivia.app.R;
import com.viewpagerindicator.TabPageIndicator;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAAudioPlayerActivity extends FragmentActivity implements MediaController.MediaPlayerControl, MusicFocusable {
	/**
	 * Preference key whose value is the JSON of a TAVideoDetailsModel; each finished download is
	 * prepended to its saved-videos list.
	 */
	private static final String SAVED_VIDEO_DETAIL_KEY = "SAVED_VIDEO_DETAIL_KEY";
	/**
	 * Prefix for a per-lecture marker: the key is this prefix plus the video id and the value is
	 * the same id. It is written when a download starts and removed if it fails, and
	 * onPrepareOptionsMenu reads it to disable the download item.
	 */
	private static final String SAVED_VIDEO_ID = "SAVED_VIDEO_ID";
	/* Mandatory key to receive in intent */
	public static final String VIDEO_ID_KEY = "TA_VIDEO_ID_KEY";
	/**
	 * Intent extra carrying the thumbnail URL that initVar passes to the image loader.
	 */
	public static final String VIDEO_THUMB_KEY = "VIDEO_THUMB_KEY";

	/**
	 * Set in onCreate and cleared in onDestroy; setMediaContServ and updateTime are static and
	 * work through this reference.
	 */
	private static TAAudioPlayerActivity mActivity;
	/**
	 * Shared across instances; setMediaController replaces it when it belongs to another activity
	 * context.
	 */
	public static MediaController mediaController;
	private TabPageIndicator indicator;
	private ViewPager pager;
	private TextView textViewVideoTop;
	public static ImageView imageViewVideoThumbnail;
	private ImageView imageViewVideoThumbnailPlay, imageViewDedBanner;
	private ProgressBar progressBarLoading;
	public VideoView mVideoView;
	private RelativeLayout layoutVideoViewAbove;
	/**
	 * The service's player, copied from MusicService.mPlayer. Every MediaPlayerControl query goes
	 * to it, and it is null until playback is attached, so those methods catch and fall back to 0
	 * or false.
	 */
	public static MediaPlayer mp;
	public static String mVideoId;
	/**
	 * Read throughout as getVideoinfo().get(0), so a non-empty video info list is assumed wherever
	 * it is used.
	 */
	public static TAVideoDetailsModel mVideoDetails;
	private String mThumbnailURL;
	private ImageButton imageButtonVideoDetailFollow;
	/**
	 * Start offset from the SEEK_TIME extra, 0 when absent; it is forwarded unchanged to the
	 * service as SEEK_TIME.
	 */
	private long mStartTime = 0;
	/**
	 * Each pending flag records one action blocked by a missing login; the login callback replays
	 * it and clears the flag.
	 */
	private boolean isFollowPending;
	private boolean isUnfollowPending;
	private boolean isDownloadPending;
	private static Handler handler = new Handler();
	/**
	 * isStreaming selects a stream URL or the saved local file. hasPlayed makes only the first
	 * thumbnail click start playback; later clicks only show the controller.
	 */
	private boolean isStreaming,hasPlayed;
	private Gson gson;
	private PreferenceStorage prefs;
	AudioManager mAudioManager;
	Bitmap mDummyAlbumArt;
	ComponentName mMediaButtonReceiverComponent;
	RemoteControlClientCompat mRemoteControlClientCompat;
	/**
	 * Starts at NoFocusNoDuck; the focus callbacks below leave it unchanged.
	 */
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	AudioFocusHelper mAudioFocusHelper = null;

	/**
	 * Closes this screen on a "close" broadcast. It is registered in onResume and unregistered in
	 * onPause, so it only acts while the activity is in the foreground.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so the static methods and the listeners created below can use it.
		mActivity = this;
		mStartTime = getIntent().getLongExtra("SEEK_TIME", 0);

		// Runs before setContentView because it needs only system services and resources, not
		// views.
		setupMediaControl();

		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		// mThumbnailURL must be read before initVar, which hands it to the image loader.
		mVideoId = getIntent().getExtras().getString(VIDEO_ID_KEY);
		mThumbnailURL = getIntent().getExtras().getString(VIDEO_THUMB_KEY);
		isStreaming = getIntent().getExtras().getBoolean("isStreaming");
		setContentView(R.layout.activity_audio_player);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initVar();
		getActionBar().setIcon(R.drawable.logo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		getActionBar().setTitle("");
		// Locks portrait; onConfigurationChanged still handles both orientations.
		TAAudioPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		prefs = new PreferenceStorage(mActivity);
		gson = new Gson();
		// Without a "from" extra this throws, and the listen counter is posted instead
		try{
		String from = getIntent().getStringExtra("from");
		if(from.equals("library"))
		{
			
		}
		}catch(Exception e){
			// Posts a "listen" count on a pool thread. It reads the static mVideoDetails when the
			// task runs, so any exception there, including details not yet set, is printed and the
			// count is dropped.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						URL url = new URL("https://www.lectureservice.example/android_webservice_2.php?action=counter");
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setChunkedStreamingMode(0);
						JSONObject postdata = new JSONObject();
						postdata.put("counttype", "listen");
						postdata.put("videoid", ""+mVideoDetails.getVideoinfo().get(0).getID());
						conn.addRequestProperty("Accept", "application/json");
						conn.addRequestProperty("Content-type", "application/json");
						Utils.writeOnStream(conn.getOutputStream(), postdata.toString());
						System.out.println(Utils.readInputStream(new BufferedInputStream(conn.getInputStream())));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			e.printStackTrace();
		}
		// Runs independently of playback; its outcome only shows or hides the banner view.
		showDedicationBanner();
	}

	private void bindContentsAndActions() {
		// The speaker id is stored as a String tag because the follow listeners cast getTag() back
		// to String.
		imageButtonVideoDetailFollow.setTag("" + mVideoDetails.getVideoinfo().get(0).getSpeakerid());
		// Picks the same icon and listener pair as toggleFollowUnfollow: a followed speaker gets
		// the unfollow button, otherwise the follow button.
		if (mVideoDetails.getVideoinfo().get(0).isFollow()) {
			imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.unfollowbtn));
			imageButtonVideoDetailFollow.setOnClickListener(unfollowSpeakerEvent);
		} else {
			imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.followbtn));
			imageButtonVideoDetailFollow.setOnClickListener(followSpeakerEvent);
		}

		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		 // Forces a measure, layout and drawing cache on the thumbnail so its rendered bitmap size
		 // can be read.
		 imageViewVideoThumbnail.setDrawingCacheEnabled(true); imageViewVideoThumbnail.measure(View.MeasureSpec.makeMeasureSpec(0,
		 View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		 imageViewVideoThumbnail.layout(0, 0, imageViewVideoThumbnail.getMeasuredWidth(),
		 imageViewVideoThumbnail.getMeasuredHeight());
		 imageViewVideoThumbnail.buildDrawingCache(true);
		 try{
			   // createBitmap throws a NullPointerException when there is no drawing cache, and
			   // the catch then sets a fixed 300 px height. Otherwise the height is the bitmap
			   // height minus 60 px, e.g. 420 becomes 360.
			   Bitmap bm = Bitmap.createBitmap(imageViewVideoThumbnail.getDrawingCache()); 
			   RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageViewVideoThumbnail.getLayoutParams();
		    	layoutParams.height = bm.getHeight()-60;
		    	imageViewVideoThumbnail.setLayoutParams(layoutParams);
		    }catch(NullPointerException e){
		    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageViewVideoThumbnail.getLayoutParams();
		    	layoutParams.height = 300;
		    	imageViewVideoThumbnail.setLayoutParams(layoutParams);
		    }
		textViewVideoTop.setText("" + mVideoDetails.getVideoinfo().get(0).getSpeaker());

		View.OnClickListener imageViewVideoThumbnailEvents = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The video id names the local file in the non-streaming branch.
				final String vId = mVideoDetails.getVideoinfo().get(0).getID();
				// A second click, including the delayed automatic one, only shows the controller
				// for 3000 ms.
				if(hasPlayed){
					if (mediaController != null) {
						mediaController.show(3000);
					}
					return;
				}
				hasPlayed = true;
				// In streaming mode a non-null service player means audio is already loaded, so
				// the screen reattaches to it instead of starting the service again.
				if(isStreaming){
						Intent intent = new Intent(MusicService.ACTION_URL);
						intent.setClass(mActivity, MusicService.class);
						intent.setData(Uri.parse(mVideoDetails.getVideoinfo().get(0).getAudioUrl()));
						mp = MusicService.mPlayer;
						if(mp != null ){
							pager.setAdapter(new TAVideoPlayerFragmentsAdapter(getSupportFragmentManager(), true));
							indicator.setViewPager(pager);
							indicator.setVisibility(View.VISIBLE);
							imageViewVideoThumbnailPlay.setVisibility(View.GONE);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							layoutParams.setMargins(0, (int) Math.ceil(32 * metrics.density), 0, 0);
							indicator.setLayoutParams(layoutParams);
							setMediaController();
							// Posted so enabling and showing the controller happens after the
							// current click handling has finished.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									mediaController.setEnabled(true);
									mediaController.show(3000);

								}
							});
								
							// Clicks again 1000 ms later; because hasPlayed is now true, that
							// click only shows the controller.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									imageViewVideoThumbnail.performClick();
									
								}
							},1000);								
							return;
						}
						// No player yet: build the pager and controller, then start the service on
						// the stream URL at the saved offset.
						pager.setAdapter(new TAVideoPlayerFragmentsAdapter(getSupportFragmentManager(), false));
						indicator.setViewPager(pager);
						indicator.setVisibility(View.VISIBLE);
						setMediaController();
						intent.putExtra("SEEK_TIME", mStartTime);
						MusicService.start(mActivity, intent);
				}else{
					Intent intent = new Intent(MusicService.ACTION_URL);
					intent.setClass(mActivity, MusicService.class);
					// The local file is addressed by a URI made of a fixed prefix, the saved
					// folder path and the file name derived from the video id; start() builds the
					// same URI.
					intent.setData(Uri.parse("http://localaudio"+Utils.getSavedFolderPath() + "/" + Utils.getFileName(vId)));
					intent.putExtra("SEEK_TIME", mStartTime);
					MusicService.start(mActivity, intent);
					setMediaController();
					// set the pager
					pager.setAdapter(new TAVideoPlayerFragmentsAdapter(getSupportFragmentManager(), true));
					indicator.setViewPager(pager);
					indicator.setVisibility(View.VISIBLE);
										

				}				
				// hide the play icon and add some top margin to the indicator
				imageViewVideoThumbnailPlay.setVisibility(View.GONE);
				// Adds a 32 dp top margin to the indicator, rounded up to pixels: density 1.5
				// gives 48 px and density 2.625 gives 84 px.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				layoutParams.setMargins(0, (int) Math.ceil(32 * metrics.density), 0, 0);
				indicator.setLayoutParams(layoutParams);
			}
		};
		// Replaces any earlier listener, so the hasPlayed check is the only guard against starting
		// playback twice.
		imageViewVideoThumbnail.setOnClickListener(imageViewVideoThumbnailEvents);		
		 // Starts playback without a tap, 1000 ms after binding, unless the screen has been left.
		 // Binding itself runs 400 ms after the first layout, so playback begins about 1.4 s after
		 // the screen is laid out.
		 new Handler().postDelayed(new Runnable() {
			 
			 @Override
			 public void run() {
				 // Skips the click if the activity was destroyed during the delay.
				 if (!isDestroyed())
					 imageViewVideoThumbnail.performClick();
				 
			 }
		 },1000);
	}

	private void initVar() {
		layoutVideoViewAbove = (RelativeLayout) findViewById(R.id.layoutVideoViewAbove);

		mVideoView = (VideoView) findViewById(R.id.surface_view);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		textViewVideoTop = (TextView) findViewById(R.id.textViewVideoTop);
		imageViewVideoThumbnail = (ImageView) findViewById(R.id.imageViewVideoThumbnail);
		// Falls back to the bundled audio thumbnail drawable when the URL is empty or fails to
		// load.
		new ImageLoader(this).displayImage(mThumbnailURL, imageViewVideoThumbnail, R.drawable.taaudiothumb);		
		
		imageViewVideoThumbnailPlay = (ImageView) findViewById(R.id.imageViewVideoThumbnailPlay);
		progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
		
		// Binding waits for the first layout so the thumbnail has a size before its drawing cache
		// is read. The listener removes itself, so binding happens once per activity, and not at all
		// once the screen has been left.
		imageViewVideoThumbnail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!isDestroyed())
							bindContentsAndActions();	
						
					}
				}, 400);
				// Removed on its first call so later layout passes do not schedule
				// bindContentsAndActions again.
				imageViewVideoThumbnail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
			}
		});

		imageButtonVideoDetailFollow = (ImageButton) findViewById(R.id.imageButtonVideoDetailFollow);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the header layout, the action bar and the title bar; portrait brings
		// them back. The numeric arguments to setVideoLayout are passed as they stand.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mVideoView.setVideoLayout(2, 0);
			layoutVideoViewAbove.setVisibility(View.GONE);
			toggleActionBarVisibility(false);
			toggleTitleBarVisibility(false);
		} else {
			layoutVideoViewAbove.setVisibility(View.VISIBLE);
			mVideoView.setVideoLayout(1, 0);
			toggleActionBarVisibility(true);
			toggleTitleBarVisibility(true);
		}
		// The base class is called after the views are adjusted.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * @param show
	 *            Show action bar if true, hide it otherwise
	 */
	public void toggleActionBarVisibility(boolean show) {
		// Hiding or showing is delegated entirely to the framework action bar returned here.
		ActionBar actionBar = getActionBar();
		if (!show)
			actionBar.hide();
		else
			actionBar.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.video_player_actionbar_menu, menu);
		final MenuItem item = menu.findItem(R.id.action_donate);
		// The donate item uses a custom action view, which does not trigger item selection by
		// itself; the click is routed back through performIdentifierAction so it reaches
		// onOptionsItemSelected.
		item.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.performIdentifierAction(item.getItemId(), 0);
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Example: for id "57" the key is the prefix plus "57"; a stored "57" means a download of
		// this lecture was started, so the download item is disabled. Any exception while reading
		// leaves vID null and the menu unchanged.
		String vID = null;
		try {
			if (mVideoDetails != null && mVideoDetails.getVideoinfo() != null)
				vID = prefs.getData(SAVED_VIDEO_ID + mVideoDetails.getVideoinfo().get(0).getID(), "");
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(vID)) {
			return super.onPrepareOptionsMenu(menu);
		}

		if (vID.equalsIgnoreCase(mVideoDetails.getVideoinfo().get(0).getID())) {
			MenuItem downloadItem = menu.findItem(R.id.action_download);
			downloadItem.setEnabled(false);
			try{
				String from = getIntent().getStringExtra("from");
				// When opened from the library the download item is also hidden, not just
				// disabled; a missing "from" extra throws and is only printed.
				if(from.equals("library"))
				{					
					downloadItem.setVisible(false);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			super.onPrepareOptionsMenu(menu);
			return true;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_download:

			// Without a login the download is deferred: playback pauses, the login dialog opens
			// and isDownloadPending lets the login callback retry.
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				// Network Info
				NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// With the wifi-only setting on, the download starts only while wifi is connected;
				// otherwise a toast explains why.
				if (Utils.downloadOnWifi) {
					if (mWifi.isConnected()) {
						downloadAudio();
						FlurryAgent.logEvent("Download");
					} else {
						NotificationUtils.showNotificationToast(mActivity,
								"Download on WIFI only enabled. You may change this from Settings.");
					}
				}else{
					downloadAudio();
				}
				// Re-runs onPrepareOptionsMenu so the marker written by downloadAudio(String) can
				// disable the item.
				mActivity.invalidateOptionsMenu();
			} else {
				loginFragment.show(mActivity.getSupportFragmentManager(), null);
				stopPlayback();
				isDownloadPending = true;
			}
			return true;
		case R.id.action_share:
			// Shares through the email composer with the lecture title and its share URL.
			Utils.showEmailComposer(mActivity, "", mVideoDetails.getVideoinfo().get(0).getTitle(), mVideoDetails.getVideoinfo().get(0).getAudioShareURL());
			// Log Flurry Share Event
			FlurryAgent.logEvent("Share");
			return true;
		case R.id.action_donate:
			Intent donationIntent = new Intent(this, TADonateActivity.class);
			startActivity(donationIntent);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * First step of a download: posts the user id, languages, video id and a quality taken from
	 * hqMode, then passes the first audio URL in the response to downloadAudio(String). Failures
	 * are only printed.
	 */
	private void downloadAudio() {
		try {
			JSONObject postdata = new JSONObject();
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
				postdata.put("userid", "" + Utils.getLoginData().getLogin().getID());
			postdata.accumulate("language", new JSONArray(Utils.languages));
			postdata.put("videoid", mVideoId);
			if (!Utils.hqMode)
				postdata.put("quality", "low");
			else
				postdata.put("quality", "high");

			new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

				@Override
				public void onTaskFailed(Bundle argBundle) {
					System.out.println("argBundle" + argBundle);
				}

				@Override
				public void onTaskCompleted(Bundle argBundle) {
					String jsonMessage = argBundle.getString("LISTENER_BUNDLE_STRING");
					// An empty or null response is routed to onTaskFailed(null), which only prints
					// the bundle.
					if (jsonMessage != null && !TextUtils.isEmpty(jsonMessage)) {
						try {
							// throws if the response is not a JSON object
							new JSONObject(jsonMessage);
							Gson gson = new Gson();
							DownloadUrlModel downloadUrlModel = gson.fromJson(jsonMessage, DownloadUrlModel.class);
							downloadAudio(downloadUrlModel.getDownloadUrl().get(0).getAudioUrl());
						} catch (com.google.gson.JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						onTaskFailed(null);
					}
				}
			}, "https://www.lectureservice.example/android_webservice_2.php?action=getDownloadurl&videoid=" + mVideoId,
					postdata.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void downloadAudio(String downloadURL) {
		// The marker is saved before the transfer so the menu disables the download item while it
		// runs; onTaskFailed removes it.
		prefs.saveData(SAVED_VIDEO_ID + mVideoDetails.getVideoinfo().get(0).getID(), mVideoDetails.getVideoinfo().get(0).getID());
		// Kept for the listener, as another player may replace the static details before the end.
		final TAVideoDetailsModel details = mVideoDetails;
		new TADownloadFileAsyncTask(TAAudioPlayerActivity.this, null, new TAListener() {
			// A null bundle throws inside the try and is printed, so no toast appears. A message
			// containing "cancelled" also suppresses the toast; any other failure shows it.
			public void onTaskFailed(Bundle argBundle) {
				prefs.removeData(SAVED_VIDEO_ID + details.getVideoinfo().get(0).getID());
				try {
					String bundleString = argBundle.getString("LISTENER_BUNDLE_STRING");
					if (bundleString != null && bundleString.contains("cancelled")) {
						return;
					}
					NotificationUtils.showNotificationToast(mActivity, "Download Failed. Network Connection Lost");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			public void onTaskCompleted(Bundle argBundle) {
				try {
					// Saved entries get fixed audio artwork URLs in place of the lecture's own
					// images.
					details.getVideoinfo().get(0).setImagepath("https://www.lectureservice.example/thumb/mp3_small.jpg");
					details.getVideoinfo().get(0).setPlayerimage("https://www.lectureservice.example/wp-content/uploads/videosnapshot/mp3.jpg");

					String savedVideoDetailJSON = prefs.getData(SAVED_VIDEO_DETAIL_KEY, "");
					// With no saved list a new model is started; otherwise the stored JSON is
					// parsed. In both cases add(0) puts the newest download first, and the list is
					// not searched for the same id.
					if (TextUtils.isEmpty(savedVideoDetailJSON)) {
						TAVideoDetailsModel aTAVideoDetailsModel = new TAVideoDetailsModel();
						aTAVideoDetailsModel.getSavedVideos().add(0,details );
						NotificationUtils.showNotificationToast(mActivity, "Download complete! You can access the newly downloaded lecture from the My Library section.");
						prefs.saveData(SAVED_VIDEO_DETAIL_KEY, gson.toJson(aTAVideoDetailsModel));
					} else {
						try {
							// If the stored JSON cannot be parsed, nothing is saved and no toast
							// appears.
							TAVideoDetailsModel aTAVideoDetailsModel = gson.fromJson(savedVideoDetailJSON, TAVideoDetailsModel.class);
							aTAVideoDetailsModel.getSavedVideos().add(0,details );
							NotificationUtils.showNotificationToast(mActivity, "Download complete! You can access the newly downloaded lecture from the My Library section.");
							prefs.saveData(SAVED_VIDEO_DETAIL_KEY, gson.toJson(aTAVideoDetailsModel));
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}

		}, downloadURL, Utils.getFileName(mVideoDetails.getVideoinfo().get(0).getID()), mVideoDetails.getVideoinfo().get(0).getSpeaker(),
				mVideoDetails.getVideoinfo().get(0).getID()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

	}

	/**
	 * The title bar is hidden or shown through the parent of the framework title view. When that
	 * view is absent the NullPointerException is ignored and only the fullscreen flags change.
	 */
	public void toggleTitleBarVisibility(boolean show) {
		// title
		if (!show) {
			try {
				View titleView = ((View) findViewById(android.R.id.title).getParent());
				titleView.setVisibility(View.GONE);
			} catch (NullPointerException e) {
			}
			// Each branch sets one of the two fullscreen flags and clears the other, so they are
			// never both set.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			try {
				View titleView = ((View) findViewById(android.R.id.title).getParent());
				titleView.setVisibility(View.VISIBLE);
			} catch (NullPointerException e) {
			}
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void start() {
		Bundle bun = new Bundle();
		bun.putString("title", mVideoDetails.getVideoinfo().get(0).getTitle());
		Intent i = new Intent(MusicService.ACTION_PLAY);
		i.setClass(mActivity, MusicService.class);
		i.putExtras(bun);
		i.setData(Uri.parse("http://localaudio"
				+ Utils.getSavedFolderPath() + "/" + Utils.getFileName(mVideoDetails.getVideoinfo().get(0).getID())));
		MusicService.start(TAAudioPlayerActivity.this,i);
	}

	@Override
	public void pause() {
		Intent i = new Intent(MusicService.ACTION_PAUSE);
		i.setClass(mActivity, MusicService.class);
		MusicService.start(mActivity,i);
	}

	@Override
	public long getDuration() {
		// Returns 0 when mp is null or the player throws, so the controller shows zero length
		// until playback is attached.
		try {
			return mp.getDuration();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public long getCurrentPosition() {
		try {
			return mp.getCurrentPosition();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Errors, including a null mp, are swallowed, so a seek before playback is attached does
	 * nothing.
	 */
	public void seekTo(int pos) {
		try {
			mp.seekTo(pos);
		} catch (Exception e) {
		}
	}

	@Override
	public void seekTo(long pos) {
		// Narrowing cast: positions above Integer.MAX_VALUE wrap, e.g. 3,000,000,000 becomes a
		// negative int.
		seekTo((int) pos);
	}

	@Override
	public boolean isPlaying() {
		// False when mp is null or the player throws.
		boolean b = false;
		if(mp!=null)
		try {
			b =  mp.isPlaying();
		} catch (Exception e) {
			return false;
		}
		return b;
	}

	@Override
	public int getBufferPercentage() {
		// Always 0, so the controller shows no buffered range.
		return 0;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Acts only when both a controller and a player exist. A failing direct pause is ignored so
	 * that the pause intent still reaches the service.
	 */
	void stopPlayback() {
		
		if (mediaController != null) {
			if(mp != null){
				try {
					mp.pause();
				} catch (Exception e) {
				}
				Intent i = new Intent(MusicService.ACTION_PAUSE);
				i.setClass(mActivity, MusicService.class);
				MusicService.start(mActivity,i);
			}
		}
	}

	/**
	 * Routes the forgot-password dialog's result: TA_LOGIN_PASS_FRAG_REQ reopens the login dialog
	 * and pauses playback, and TA_SIGNUP_FRAG_REQ opens the sign-up screen.
	 */
	TAForgotPasswordFragment forgotPassFragment = TAForgotPasswordFragment.newInstance(7, new TAListener() {
		public void onTaskCompleted(Bundle argBundle) {
			if (argBundle.getString("TA_REQ").equalsIgnoreCase("TA_LOGIN_PASS_FRAG_REQ")) {
				loginFragment.show(mActivity.getSupportFragmentManager(), null);
				stopPlayback();
			} else if (argBundle.getString("TA_REQ").equalsIgnoreCase("TA_SIGNUP_FRAG_REQ")) {
				Intent signUpActIntent = new Intent(mActivity, TASignUpActivity2.class);
				mActivity.startActivity(signUpActIntent);
			}
		}

		public void onTaskFailed(Bundle argBundle) {

		}
	});

	/**
	 * Routes the login dialog's result by its TA_REQ value. A bundle without TA_REQ, or a null
	 * bundle, throws in the first comparison, and that catch is where a pending action is
	 * replayed. Any other TA_REQ only logs a Login event.
	 */
	TALoginFragment loginFragment = TALoginFragment.newInstance(7, new TAListener() {
		public void onTaskCompleted(Bundle argBundle) {
			try {
				if (argBundle.getString("TA_REQ").equalsIgnoreCase("TA_FORGOT_PASS_FRAG_REQ")) {
					forgotPassFragment.show(mActivity.getSupportFragmentManager(), null);
				} else if (argBundle.getString("TA_REQ").equalsIgnoreCase("TA_SIGNUP_FRAG_REQ")) {
					Intent signUpActIntent = new Intent(mActivity, TASignUpActivity2.class);
					mActivity.startActivity(signUpActIntent);
				} else {
					FlurryAgent.logEvent("Login");
				}
			} catch (NullPointerException e) {
				// Replays at most one pending action, checked in the order follow, unfollow,
				// download. performClick runs whichever listener the follow button currently
				// holds.
				if (isFollowPending) {
					imageButtonVideoDetailFollow.performClick();
					isFollowPending = false;
				} else if (isUnfollowPending) {
					imageButtonVideoDetailFollow.performClick();
					isUnfollowPending = false;
				} else if (isDownloadPending) {
					// Repeats the wifi rule from onOptionsItemSelected before retrying the
					// download.
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

					// Network Info
					NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					FlurryAgent.logEvent("Login");
					if (Utils.downloadOnWifi) {
						if (mWifi.isConnected()) {
							downloadAudio();
							FlurryAgent.logEvent("Download");
						} else {
							NotificationUtils.showNotificationToast(mActivity,
									"Download on WIFI only enabled. You may change this from Settings.");
						}
					}else{
						downloadAudio();
					}
					mActivity.invalidateOptionsMenu();
					isDownloadPending = false;
				}
			}
		}

		public void onTaskFailed(Bundle argBundle) {

		}
	});

	/**
	 * Posts a follow request for the speaker id held in the button tag. Both callbacks treat any
	 * response containing "true" as success and flip the button.
	 */
	public View.OnClickListener followSpeakerEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Without a login the follow is deferred through isFollowPending after pausing
				// playback and opening the login dialog.
				if (Utils.getLoginData() == null || !Utils.getLoginData().getLoginStatus()) {
					loginFragment.show(mActivity.getSupportFragmentManager(), null);
					stopPlayback();
					isFollowPending = true;
					return;
				}
				isFollowPending = false;
				String speakerid = ((String) v.getTag());
				try {
					JSONObject postdata = new JSONObject();
					if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
						postdata.put("userid", "" + Utils.getLoginData().getLogin().getID());
					postdata.accumulate("language", new JSONArray(Utils.languages));
					postdata.put("speakerid", "" + speakerid);

					new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

						@Override
						public void onTaskFailed(Bundle argBundle) {
							String jsonMessage = argBundle.getString("LISTENER_BUNDLE_STRING");
							if (jsonMessage != null && !TextUtils.isEmpty(jsonMessage)) {
								if (jsonMessage.contains("true")) {

									toggleFollowUnfollow();
									Toast.makeText(mActivity, "Speaker added to your following list", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onTaskCompleted(Bundle argBundle) {
							String jsonMessage = argBundle.getString("LISTENER_BUNDLE_STRING");
							if (jsonMessage != null && !TextUtils.isEmpty(jsonMessage)) {
								if (jsonMessage.contains("true")) {

									toggleFollowUnfollow();
									Toast.makeText(mActivity, "Speaker added to your following list", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}, "https://www.lectureservice.example/android_webservice_2.php?action=getFollowSpeaker", postdata.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Mirror of followSpeakerEvent for unfollowing; here the login check runs before the try
	 * block.
	 */
	public View.OnClickListener unfollowSpeakerEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Utils.getLoginData() == null || !Utils.getLoginData().getLoginStatus()) {
				loginFragment.show(mActivity.getSupportFragmentManager(), null);
				stopPlayback();
				isUnfollowPending = true;
				return;
			}
			isUnfollowPending = false;
			try {
				String speakerid = ((String) v.getTag());
				try {
					JSONObject postdata = new JSONObject();
					if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
						postdata.put("userid", "" + Utils.getLoginData().getLogin().getID());
					postdata.accumulate("language", new JSONArray(Utils.languages));
					postdata.put("speakerid", "" + speakerid);

					new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

						@Override
						public void onTaskFailed(Bundle argBundle) {
							String jsonMessage = argBundle.getString("LISTENER_BUNDLE_STRING");
							if (jsonMessage != null && !TextUtils.isEmpty(jsonMessage)) {
								if (jsonMessage.contains("true")) {

									toggleFollowUnfollow();
									Toast.makeText(mActivity, "Speaker removed from your following list", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onTaskCompleted(Bundle argBundle) {
							String jsonMessage = argBundle.getString("LISTENER_BUNDLE_STRING");
							if (jsonMessage != null && !TextUtils.isEmpty(jsonMessage)) {
								if (jsonMessage.contains("true")) {

									toggleFollowUnfollow();
									Toast.makeText(mActivity, "Speaker removed from your following list", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}, "https://www.lectureservice.example/android_webservice_2.php?action=getUnFollowSpeaker", postdata.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches the banner data without a progress dialog and loads one image chosen by screen
	 * density; any parse or missing-data error hides the banner.
	 */
	public void showDedicationBanner() {
		imageViewDedBanner = (ImageView) findViewById(R.id.imageViewDedBanner2);
		Bundle bundle = new Bundle();
		bundle.putBoolean("showDialog", false);
		new TAWebServiceAsyncTask(TAAudioPlayerActivity.this, bundle, new TAListener() {

			@Override
			public void onTaskFailed(Bundle argBundle) {
				hideDedicationBanner();
			}

			@Override
			public void onTaskCompleted(Bundle argBundle) {
				String jsonMessage = argBundle.getString("LISTENER_BUNDLE_STRING");
				if (jsonMessage != null && !TextUtils.isEmpty(jsonMessage)) {
					try {
						Gson gson = new Gson();
						TADedicationBannerModel banner = gson.fromJson(jsonMessage, TADedicationBannerModel.class);
						String imageLocation = "";
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);

						int density = metrics.densityDpi;
						// Five density buckets are named. Any other densityDpi takes the high image
						// above DENSITY_XHIGH and the medium one below.
						switch (density) {
						case DisplayMetrics.DENSITY_XXHIGH:
							imageLocation = banner.getDedicationBanner().get(0).getImagehigh();
							break;
						case DisplayMetrics.DENSITY_XHIGH:
							imageLocation = banner.getDedicationBanner().get(0).getImagemed();
							break;
						case DisplayMetrics.DENSITY_HIGH:
							imageLocation = banner.getDedicationBanner().get(0).getImagemed();
							break;
						case DisplayMetrics.DENSITY_LOW:
							imageLocation = banner.getDedicationBanner().get(0).getImagelow();
							break;
						case DisplayMetrics.DENSITY_MEDIUM:
							imageLocation = banner.getDedicationBanner().get(0).getImagemed();
							break;
						default:
							// Example: 420 dpi is not named above and is above 320 (XHIGH), so it
							// takes the high image; 213 dpi is below, so it takes the medium one.
							imageLocation = density > DisplayMetrics.DENSITY_XHIGH ? banner.getDedicationBanner().get(0).getImagehigh() : banner.getDedicationBanner().get(0).getImagemed();
							break;
						}
						new ImageLoader(TAAudioPlayerActivity.this).displayRoundedCornersImage(imageLocation, imageViewDedBanner, true);
						imageViewDedBanner.setVisibility(View.VISIBLE);
					} catch (com.google.gson.JsonSyntaxException e) {
						onTaskFailed(null);
					} catch (NullPointerException e) {
						onTaskFailed(null);
					}
				}
			}
		}, "https://www.lectureservice.example/android_webservice_2.php?action=getdedicationBanner", true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * Tolerates being called before the banner view was looked up.
	 */
	public void hideDedicationBanner() {
		try {
			imageViewDedBanner.setVisibility(View.GONE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips the follow flag in the shared details, then applies the same icon and listener choice
	 * as bindContentsAndActions.
	 */
	public void toggleFollowUnfollow() {
		if (mVideoDetails.getVideoinfo().get(0).isFollow())
			mVideoDetails.getVideoinfo().get(0).setFollow(false);
		else
			mVideoDetails.getVideoinfo().get(0).setFollow(true);
		if (mVideoDetails.getVideoinfo().get(0).isFollow()) {
			imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.unfollowbtn));
			imageButtonVideoDetailFollow.setOnClickListener(unfollowSpeakerEvent);
		} else {
			imageButtonVideoDetailFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.followbtn));
			imageButtonVideoDetailFollow.setOnClickListener(followSpeakerEvent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker t = App.getInstance().getDefaultTracker();
		t.setScreenName(this.getClass().getSimpleName());
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Prepares the audio manager, the focus helper, the album art bitmap and the media-button
	 * receiver component.
	 */
	void setupMediaControl() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
		mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
	}

	/**
	 * Attaches the media controller to the player held by the music service.
	 */
	public static void setMediaContServ() {
		mp = MusicService.mPlayer;
		mActivity.setMediaController();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					mediaController.setEnabled(true);
					mediaController.show(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause.
		IntentFilter filter = new IntentFilter("close");
		registerReceiver(myBroadcastReceiver, filter);
		// Buffering start shows the progress bar; buffering end or rendering start hides it.
		// Errors are ignored and the event is always reported as handled.
		MusicService.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer player, int what, int extra) {
				// show the loading indicator while buffering
				try {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						progressBarLoading.setVisibility(View.VISIBLE);
					} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
							|| what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						progressBarLoading.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Ignores the exception thrown when the receiver is not registered.
			unregisterReceiver(myBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the current playback position of the video to the server.
	 */
	public static void updateTime(Context context, int time) {
		final JSONObject postdata = new JSONObject();
		try {
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
				postdata.put("userid", "" + Utils.getLoginData().getLogin().getID());
			else
				postdata.put("userid", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (time < 1) {
			return;
		}
		try {
			postdata.put("videoid", "" + mVideoId);
			postdata.put("times", "" + time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("showDialog", false);
		new TAPOSTWebServiceAsyncTask(mActivity, bundle, new TAListener() {

			@Override
			public void onTaskCompleted(Bundle argBundle) {
				System.out.println("updateTime().new TAListener() {...}.onTaskCompleted() " + postdata);
			}

			@Override
			public void onTaskFailed(Bundle argBundle) {

			}
		}, "https://www.lectureservice.example/android_webservice_2.php?action=saveposition", postdata.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the info listener so the service no longer updates this screen's progress bar,
		// then clears the static reference.
		MusicService.setOnInfoListener(null);
		mActivity = null;
	}

	/**
	 * The controller is static and created once per activity. Each call reattaches it to this
	 * activity and anchors it to the thumbnail.
	 */
	public void setMediaController() {
		if (mediaController == null || mediaController.getContext() != this) {
			mediaController = new MediaController(mActivity);
		}
		// The controller calls back into this activity's MediaPlayerControl methods, which forward
		// to mp or to the service.
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(imageViewVideoThumbnail);
	}

	@Override
	public void onGainedAudioFocus() {
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
	}

	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume ("ducking")
		Focused // we have full audio focus
	}
}
