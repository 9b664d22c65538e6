/*
 * Shows search results that arrive already fetched, as a JSON string in the fragment arguments,
 * and pages further results on scroll. onActivityCreated parses the arguments under
 * "searchedVideos" into fragmentData, uses "searchstring" as the screen title and draws the list
 * through refreshViews. When the bottom row becomes visible, getList raises videoCount by 20 and
 * posts the same keyword with the larger limit. Each reply replaces the model and refreshViews
 * redraws it. The counters follow the same stop rule as the recent-videos screen: paging ends once
 * a reply's size matches tempCount.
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
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TASearchedVideosModel;
import com.quasatix.anytime.web.model.VideoSearchResult;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that represents the Searched Videos page.
 * This fragment will show a list of videos resulting from the search value entered.
 */
public class TASearchedVideosFragment extends TAFragment {

	/*
	 * Model that holds the data that will be displayed on the page.
	 */
	private TASearchedVideosModel fragmentData;
	/**
	 * Main View for the Fragment. This will hold all the screen elements.
	 */
	private View mFragment;
	/**
	 * ProgressBar shown for Loading the list when scrolling.
	 */
	private ProgressBar progressBar1;

	/**
	 * List of results, taken from the shared recent-videos layout.
	 */
	private ListView listViewSearchedList;

	/**
	 * Search keyword from the arguments; it is sent again with every paging request.
	 */
	private String searchedString; 
	/**
	 * Request limit, 20 per page; the first 20 results come from the arguments, not from a
	 * request.
	 */
	int videoCount = 20;
	/**
	 * List size at the last paging request; 0 until the first getList call.
	 */
	int tempCount = 0;
	int lastItem;
	int listCount;
	boolean loading = false;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the recent-videos layout, which is why the list and error view ids below are the
		// recent ones.
		mFragment = inflater.inflate(R.layout.fragment_recent, container, false);
		progressBar1 = (ProgressBar)
		mFragment.findViewById(R.id.progressBar1);
		listViewSearchedList = (ListView)mFragment.findViewById(R.id.listViewRecentsList);

		listViewSearchedList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				try{
					// Before a model exists this throws, the exception is only printed, and
					// listCount keeps its old value.
					listCount = fragmentData.getVideoSearchResult().size();
				}catch(Exception e){
					e.printStackTrace();
				}

				// The id checked is the recent-list id, because the layout is shared.
				if(view.getId() == R.id.listViewRecentsList){

					lastItem = firstVisibleItem + visibleItemCount; 

					// Example: the arguments hold 20 results, so 20 <= 20 and 20 != 0 at the
					// bottom, and getList asks for 40. A reply that repeats the old size ends
					// paging.
					if((lastItem == totalItemCount)  && (listCount <= videoCount ) && (listCount != tempCount) && !loading){
						loading = true;
						getList(searchedString);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		listViewSearchedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				((TAMainActivity)getActivity()).openVideoPlayerActivity(getActivity(), fragmentData.getVideoSearchResult().get(position).getVideo_id(), fragmentData.getVideoSearchResult().get(position).getPlayerimage(), v,fragmentData.getVideoSearchResult().get(position).isMp3());

			}
		});
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FlurryAgent.logEvent("Video Search");

		// getArguments() must be set before this runs; both keys are read from it.
		String retrievedData = getArguments().getString("searchedVideos");
		searchedString = getArguments().getString("searchstring");
		this.getActivity().setTitle(searchedString);

		//Parse the search results passed in the arguments
		try{
			// A missing or unparsable argument string leaves fragmentData null, and refreshViews
			// then shows "No videos found".
			fragmentData = (new Gson()).fromJson(retrievedData, TASearchedVideosModel.class);
		}catch(Exception e){
			e.printStackTrace();
		}

		// The first page is drawn straight from the arguments, with no network request.
		refreshViews();

		showDedicationBanner(mFragment);
	}

	/**
	 * Hides the progress bar and rebuilds the adapter over the whole current model, or shows the
	 * error text when there is none.
	 */
	public void refreshViews(){
		progressBar1.setVisibility(View.GONE);
		if(fragmentData!=null){
			listViewSearchedList.setAdapter(new TASearchedVideosListAdapter(getActivity(),fragmentData));		
			// videoCount - 20 is 0 on the first draw and the first row of the newest block after
			// each page, for example 20 when videoCount is 40.
			listViewSearchedList.setSelection(videoCount - 20);
		}		
		else{
			TextView error = (TextView)mFragment.findViewById(R.id.error_text);
			error.setVisibility(View.VISIBLE);
			error.setText("No videos found");
			listViewSearchedList.setVisibility(View.GONE);	
		}
	}

/**
 * The parameter shadows the searchedString field; the scroll listener passes that field in.
 */
private void getList(String searchedString) {
		
		// Both counters are updated before the request is built, so later scroll checks already
		// use the new limit and tempCount.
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
			// Unlike the recent-videos request, this one sends no device_id, platform or version.
			oParam.accumulate("language", new JSONArray(
					Utils.languages));			
			// keyword carries the search text, so each page repeats the same search with a larger
			// limit.
			oParam.put("keyword", searchedString);


			Bundle b = new Bundle();
			b.putBoolean("showDialog", false);
			//Start the Web Service Asynchronous Task
			TAPOSTWebServiceAsyncTask webService = new TAPOSTWebServiceAsyncTask(getActivity(), b, new TAListener() {			
				@Override
				public void onTaskFailed(Bundle b) {
					// On failure only the progress bar and a toast change; videoCount stays
					// raised.
					progressBar1.setVisibility(View.GONE);
					NotificationUtils.showNotificationToast(getActivity(), "No result found");
				}
				@Override
				public void onTaskCompleted(Bundle b) {
					String feedData = b.getString("LISTENER_BUNDLE_STRING");
					if(feedData!=null && !TextUtils.isEmpty(feedData)){
						try{
							// A successful reply replaces the model as a whole, including the
							// first page from the arguments.
							fragmentData = (new Gson()).fromJson(feedData, TASearchedVideosModel.class);
							refreshViews();					

						}catch(JsonSyntaxException e){
							this.onTaskFailed(null);
						}
					}else{
						// An empty reply hides the list even when earlier results are on screen.
						TextView error = (TextView)mFragment.findViewById(R.id.error_text);
						error.setVisibility(View.VISIBLE);
						error.setText("No videos found");
						listViewSearchedList.setVisibility(View.GONE);	
					}
				}
			},"https://www.lecture-service.example/android_webservice_2.php?action=getSearchVideo",oParam.toString());

			//With the thread pool executor threads will be reused and will be executed concurrently
			webService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);

		}catch(JSONException e){
			// Errors while building the request are only printed, and the progress bar stays
			// visible.
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

}
