/*
 * Shows the recent-videos list, loaded from a web service by POST, and grows it whenever the user
 * scrolls to the bottom. onActivityCreated sends the first request with limit videoCount (20),
 * parses the reply with Gson into fragmentData and attaches a TARecentVideosListAdapter. The
 * scroll listener calls getList when the last row is visible. getList raises videoCount by 20 and
 * fetches the whole list again with the larger limit, then refreshViews rebuilds the adapter and
 * scrolls to the start of the new block. tempCount holds the list size at the previous request, so
 * paging stops once a reply brings no new rows.
 */
package com.quasatix.anytime.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.app.notification.gcm.GCMUtils;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.TAWebServiceConstants;
import com.quasatix.anytime.web.model.Recentvideo;
import com.quasatix.anytime.web.model.TARecentVideosModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that represents the Recent Videos page.
 * This fragment will show a list of recent videos.
 */
public class TARecentVideosFragment extends TAFragment {
	private TARecentVideosModel fragmentData;
	private View mFragment;
	private ProgressBar progressBar1;
	private ListView listViewRecentsList;

	/**
	 * Current request limit; it starts at one page of 20 and grows by 20 on each getList call.
	 */
	int videoCount = 20;
	/**
	 * List size when the last getList request was sent; because it starts at 0 and listCount also
	 * starts at 0, no paging request can fire before the first reply arrives.
	 */
	int tempCount = 0;
	/**
	 * Index just past the last visible row, recomputed on every scroll event.
	 */
	int lastItem;
	/**
	 * Size of the list currently held in fragmentData.
	 */
	int listCount;
	boolean loading = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragment = inflater.inflate(R.layout.fragment_recent, container, false);
		progressBar1 = (ProgressBar)mFragment.findViewById(R.id.progressBar1);
		listViewRecentsList = (ListView)mFragment.findViewById(R.id.listViewRecentsList);
		
		listViewRecentsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				// listCount keeps its previous value while no model or list exists yet.
				if(fragmentData!=null && fragmentData.getRecentvideos()!= null)
					listCount = fragmentData.getRecentvideos().size();


				if(view.getId() == R.id.listViewRecentsList){

					// Example: firstVisibleItem 12 plus visibleItemCount 8 gives 20, which equals
					// a totalItemCount of 20, so the bottom row is on screen.
					lastItem = firstVisibleItem + visibleItemCount; 

					// Trace: 20 rows loaded, tempCount 0, bottom reached, so getList runs
					// (videoCount 40, tempCount 20). If the reply has 35 rows, the next bottom
					// reaches 35 != 20 and fetches again. If a reply repeats 35 rows, 35 ==
					// tempCount and loading stops.
					if((lastItem == totalItemCount)  && (listCount <= videoCount ) && (listCount != tempCount) && !loading){
						loading = true;
						getList();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		listViewRecentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// The list position indexes the model list directly, since the adapter shows the
				// rows in model order one to one.
				Recentvideo currentRecentVideo = fragmentData.getRecentvideos().get(position);
				((TAMainActivity)getActivity()).openVideoPlayerActivity(getActivity(), currentRecentVideo.getVideo_id(), currentRecentVideo.getPlayerimage(), v,currentRecentVideo.isMp3());
			}
		});
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FlurryAgent.logEvent("Recent");
		try {
			//Create a JSON Object that has the fields that will be used as parameters of the web method to be called.
			JSONObject oParam = new JSONObject();
			// userid is sent only for a logged-in user; the "" + turns the ID into a string, like
			// the limit below.
			if(Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
				oParam.put("userid", "" + Utils.getLoginData().getLogin().getID());
			oParam.put("limit", "" + videoCount);
			// device_id is added only when a registration id exists, so an empty id leaves the key
			// out of the request.
			String regid = GCMUtils.getRegistrationId(getActivity());
			if (!TextUtils.isEmpty(regid)) {
				oParam.put("device_id", regid);
			}
			oParam.put("platform", "android");
			oParam.put("version", GCMUtils.getAppVersionName(getActivity()));
			// accumulate on a key not yet present stores the languages array under "language".
			oParam.accumulate("language", new JSONArray(
					Utils.languages));			

			//Start the Web Service Asynchronous Task
			TAPOSTWebServiceAsyncTask webService = new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener() {			
				@Override
				public void onTaskFailed(Bundle b) {
					// b is null when onTaskCompleted routes a JSON parse failure here, so that
					// case falls through to the "No results found" toast.
					if(b != null && b.getBoolean(TAWebServiceConstants.TA_NO_INTERNET_CONNECTION)){						
						//If there is no internet connection, go to the no internet connection screen
						NotificationUtils.showNotificationToast(getActivity(), "No internet connection.");
						((TAMainActivity)getActivity()).selectItem(11,null);	
					}else{
						//There is data retrieval error display an appropriate message
						NotificationUtils.showNotificationToast(getActivity(), "No results found");
					}					
				}
				@Override
				public void onTaskCompleted(Bundle b) {
					// The reply text arrives in the bundle under "LISTENER_BUNDLE_STRING".
					String feedData = b.getString("LISTENER_BUNDLE_STRING");
					if(feedData!=null && !TextUtils.isEmpty(feedData)){
						try{
							// Gson can return null here, which the else branch turns into the
							// error text.
							fragmentData = (new Gson()).fromJson(feedData, TARecentVideosModel.class);

							if(fragmentData != null){
								// The first page is attached directly rather than through
								// refreshViews, so setSelection is not applied.
								listViewRecentsList.setAdapter(new TARecentVideosListAdapter(getActivity(),fragmentData));		
							}else{
								TextView error = (TextView)mFragment.findViewById(R.id.error_text);
								error.setVisibility(View.VISIBLE);
								error.setText("No results found");
								listViewRecentsList.setVisibility(View.GONE);	
							}

						}catch(JsonSyntaxException e){
							// Malformed JSON is handled like a failed request with no bundle.
							this.onTaskFailed(null);
						}
					}else{
						// An empty reply hides the list and shows the shared error TextView in its
						// place.
						TextView error = (TextView)mFragment.findViewById(R.id.error_text);
						error.setVisibility(View.VISIBLE);
						error.setText("No videos found");
						listViewRecentsList.setVisibility(View.GONE);	
					}
				}
			},"https://www.lecture-service.example/android_webservice_2.php?action=getRecentVideos",oParam.toString());

			//With the thread pool executor threads will be reused and will be executed concurrently
			webService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		} catch (Exception e) {
		}		

		// Runs right after the request starts, before any reply, and also when building the
		// request threw.
		showDedicationBanner(mFragment);
	}
	/**
	 * Rebuilds the adapter over the whole reloaded model, because each paging request returns the
	 * full list up to the new limit.
	 */
	public void refreshViews() {

		// Hides the progress bar that getList shows while a page is loading.
		progressBar1.setVisibility(View.GONE);
		if(fragmentData!=null){
			listViewRecentsList.setAdapter(new TARecentVideosListAdapter(getActivity(),fragmentData));		
			// Scrolls to the first row of the newly added block: after the second load videoCount
			// is 40, so row 20, the old end of the list, is selected.
			listViewRecentsList.setSelection(videoCount - 20);
		}			
		else{
			TextView error = (TextView)mFragment.findViewById(R.id.error_text);
			error.setVisibility(View.VISIBLE);
			error.setText("No results found");
			listViewRecentsList.setVisibility(View.GONE);	
		}
	}



	/**
	 * Sends the paging request. The counters are updated before the request is built, so every
	 * later scroll check sees the new limit and tempCount.
	 */
	private void getList() {
		loading = false;
		progressBar1.setVisibility(View.VISIBLE);

		try {
			videoCount = videoCount + 20;
			tempCount = listCount;
			//Create a JSON Object that has the fields that will be used as parameters of the web method to be called.

			JSONObject oParam = new JSONObject();
			if(Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
				oParam.put("userid", "" + Utils.getLoginData().getLogin().getID());
			oParam.put("limit", "" + videoCount);
			// Unlike the first request, device_id is put here without an empty check.
			oParam.put("device_id", GCMUtils.getRegistrationId(getActivity()));
			oParam.put("platform", "android");
			oParam.put("version", GCMUtils.getAppVersionName(getActivity()));
			oParam.accumulate("language", new JSONArray(
					Utils.languages));


			// This request passes a bundle with showDialog set to false, where the first request
			// passes null.
			Bundle b = new Bundle();
			b.putBoolean("showDialog", false);
			//Start the Web Service Asynchronous Task
			TAPOSTWebServiceAsyncTask webService = new TAPOSTWebServiceAsyncTask(getActivity(), b, new TAListener() {			
				@Override
				public void onTaskFailed(Bundle b) {
					// On failure the progress bar is hidden, but videoCount and tempCount keep
					// their raised values.
					progressBar1.setVisibility(View.GONE);
					NotificationUtils.showNotificationToast(getActivity(), "No results found");
				}
				@Override
				public void onTaskCompleted(Bundle b) {
					String feedData = b.getString("LISTENER_BUNDLE_STRING");
					if(feedData!=null && !TextUtils.isEmpty(feedData)){
						try{
							// The parsed model replaces the old one as a whole, and refreshViews
							// redraws it.
							fragmentData = (new Gson()).fromJson(feedData, TARecentVideosModel.class);
							refreshViews();					

						}catch(JsonSyntaxException e){
							this.onTaskFailed(null);
						}
					}else{
						// An empty paging reply hides the whole list, including rows already
						// shown.
						TextView error = (TextView)mFragment.findViewById(R.id.error_text);
						error.setVisibility(View.VISIBLE);
						error.setText("No videos found");
						listViewRecentsList.setVisibility(View.GONE);	
					}
				}
			},"https://www.lecture-service.example/android_webservice_2.php?action=getRecentVideos",oParam.toString());

			//With the thread pool executor threads will be reused and will be executed concurrently
			webService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);

		}catch(JSONException e){
			// A JSON or null-pointer error here is only printed. videoCount has already grown and
			// the progress bar stays visible.
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
}
