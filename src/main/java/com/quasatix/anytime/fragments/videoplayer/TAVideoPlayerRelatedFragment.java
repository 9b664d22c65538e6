/*
 * Lists the current video's related lectures and opens the one chosen. The list is read from the
 * static TAVideoPlayerActivity.mVideoDetails when the view is created, and a tap goes through
 * openPlayer, which asks for confirmation when MusicService.mPlayer exists.
 * openSubVideoPlayerActivity then posts a details request for the chosen item. On a non-empty
 * reply it stops the music service, releases the audio player, replaces the shared details on both
 * player activities with the reply's "VideoInfo", starts the audio or video player, and finishes
 * this activity.
 */
package com.quasatix.anytime.fragments.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.musicplayer.MusicService;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.SharedPreferencesUtil;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.Relatedvideo;
import com.quasatix.anytime.web.model.TAVideoDetailsModel;
import com.ixrivia.app.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAVideoPlayerRelatedFragment extends TAFragment{
	private View mFragment;
	private ListView listViewRecentsList;
	private List<Relatedvideo> fragmentData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragment = inflater.inflate(R.layout.fragment_recent, null);
		listViewRecentsList = (ListView) mFragment.findViewById(R.id.listViewRecentsList);
		// Read once, so mVideoDetails must be non-null when the view is created; replacing
		// mVideoDetails later does not change the list this fragment holds.
		fragmentData = TAVideoPlayerActivity.mVideoDetails.getRelatedvideos();
		return mFragment;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null list leaves the list view without an adapter or a click handler.
		if(fragmentData != null){
			listViewRecentsList.setAdapter(new TARelatedVideosListAdapter(getActivity(),fragmentData));
			listViewRecentsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					openPlayer(position);
					
				}
				 
		     });
		}
		
		
	}
	/**
	 * With a music player present, "Yes" opens the lecture and "No" only closes the dialog;
	 * without one, it opens at once. Either way, the host is paused right after the request is
	 * started, before any reply arrives.
	 */
	protected void openPlayer(final int position) {
		if(MusicService.mPlayer != null){
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(R.string.app_name);
			alert.setMessage("You already have a lecture in 'Now Playing'. Do you want to continue with this new lecture and end the previous one?")
				        .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                // The position is captured from the tap; the item's fields are
				                // read when "Yes" is pressed.
				                openSubVideoPlayerActivity(getActivity(),fragmentData.get(position).getVideoID(),fragmentData.get(position).getPlayerimage(),fragmentData.get(position).getMediatype());
				                // Any exception is swallowed, including a ClassCastException when
				                // the host is not a TAVideoPlayerActivity.
				                try{((TAVideoPlayerActivity)getActivity()).pause();}catch(Exception e){}
				            }
				        })
				        .setNegativeButton("No", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				            }
				        });

			alert.create().show();
		}else{
			openSubVideoPlayerActivity(getActivity(),fragmentData.get(position).getVideoID(),fragmentData.get(position).getPlayerimage(),fragmentData.get(position).getMediatype());
			try{
				((TAVideoPlayerActivity)getActivity()).pause();
			}catch(
					Exception e
					){
				
			}
			
		}
		
	}
	/**
	 * The request body holds userid only when a user is logged in, plus language, video_id and a
	 * quality of "low" or "high" chosen from Utils.hqMode.
	 */
	private void openSubVideoPlayerActivity(final Activity argActivity,final String videoID, final String playerimage, final String mediatype) {
	try {
		JSONObject mObject = new JSONObject();

		if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
			// Adding "" sends the user ID as a JSON string rather than a number.
			mObject.put("userid", Utils.getLoginData().getLogin().getID() + "");
		}
		// accumulate on a key that does not exist yet stores the value as put would, so "language"
		// holds this JSONArray.
		mObject.accumulate("language", new JSONArray(
				Utils.languages));
		mObject.put("video_id", videoID);

		if (!Utils.hqMode) {
			mObject.put("quality", "low");
		} else {
			mObject.put("quality", "high");
		}
		// Passes no bundle, unlike the comment post.
		TAPOSTWebServiceAsyncTask mTask = new TAPOSTWebServiceAsyncTask(
				argActivity, null, new TAListener() {

					@Override
					public void onTaskFailed(Bundle argBundle) {
						// A failure is only printed, and no message reaches the user.
						System.out.println("argBundle" + argBundle);
					}

					@Override
					public void onTaskCompleted(Bundle argBundle) {
						String mResult = argBundle
								.getString("LISTENER_BUNDLE_STRING");
						// A null or empty reply goes to onTaskFailed(null), which only prints.
						if (mResult != null && !TextUtils.isEmpty(mResult)) {

							try {

								// Stop any running audio playback before opening the new lecture
								Intent mIntent = new Intent("com.quasatix.anytime.musicplayer.action.STOP");
								// The intent names MusicService explicitly, so stopService targets
								// that service.
								mIntent.setClass(getActivity(),
										MusicService.class);
								getActivity().stopService(mIntent);
								// Only when both the controller and the player exist. The
								// controller is hidden and detached at once, and release runs 100
								// ms later on this thread's looper.
								if (TAAudioPlayerActivity.mediaController != null && TAAudioPlayerActivity.mp != null) {
								TAAudioPlayerActivity.mediaController.hide();
								TAAudioPlayerActivity.mediaController.setMediaPlayer(null);
								Handler handler = new Handler();  
								handler.postDelayed(
								  new Runnable()
								  {
								    public void run()  {
								     TAAudioPlayerActivity.mp.release();
								   }   
								 }, 100);
								}
								JSONObject mObject = new JSONObject(mResult);
								// Both player activities get the same parsed model, so whichever
								// one starts reads it. A reply without "VideoInfo" throws
								// JSONException, which the general catch below turns into the
								// failure toast.
								TAAudioPlayerActivity.mVideoDetails = TAVideoPlayerActivity.mVideoDetails = new Gson()
										.fromJson(
												mObject
														.getJSONObject("VideoInfo")
														.toString(),
												TAVideoDetailsModel.class);								

								Bundle mTag = new Bundle();
								Intent playerIntent = null;
								
								// The comparison is exact and case-sensitive, so only "mp3" opens
								// the audio player, with a fixed thumbnail and isStreaming set to
								// true. Any other type opens the video player with the item's
								// image, and a null type throws, which is caught below.
								if (mediatype.equals("mp3")) {
									playerIntent = new Intent(
											getActivity(),
											TAAudioPlayerActivity.class);
									mTag.putString(
											TAAudioPlayerActivity.VIDEO_THUMB_KEY,
									"http://cdn.lecture-portal.example/flash/thumbnail/mp3.jpg");
									mTag.putBoolean("isStreaming",
											true);
								} else {
									playerIntent = new Intent(
											getActivity(),
											TAVideoPlayerActivity.class);
									mTag.putString(
											TAVideoPlayerActivity.VIDEO_THUMB_KEY,
											playerimage);
								}

								// Both players receive the ID under TAVideoPlayerActivity's key.
								mTag.putString(TAVideoPlayerActivity.VIDEO_ID_KEY,
										videoID);
								playerIntent.putExtras(mTag);

								// The new player starts and this activity finishes, so back does
								// not return to the previous lecture.
								getActivity().startActivity(playerIntent);
								getActivity().finish();

								

							// Stores 0 under "seek" only after the new player has been launched;
							// if an earlier step throws, the value stays as it was.
							SharedPreferencesUtil.saveIntegerPreferences(getActivity(), "seek", 0);

							} catch (JsonSyntaxException e) {

								e.printStackTrace();
								// Raised by Gson when "VideoInfo" does not fit
								// TAVideoDetailsModel.
								NotificationUtils.showNotificationToast(getActivity(), "Could not open this lecture. Please try again later.");
							} catch (Exception e) {

								e.printStackTrace();
								NotificationUtils.showNotificationToast(getActivity(), "Could not open this lecture. Please try again later.");
							}

						} else {
							onTaskFailed(null);
						}

					}
				},
				"https://www.lecture-portal.example/android_webservice_2.php?action=getVideoDetails",
				mObject.toString());
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	catch (JSONException e) {
		// A failure while building the body is only logged, and no request is sent.
		e.printStackTrace();

	}
	catch (NullPointerException e) {
		e.printStackTrace();
	}
		
	}
	@Override
	public void refreshViews() {
		
	}
}
