/*
 * Lists the videos of one category and loads more as the user reaches the end of the list. The
 * first request in onActivityCreated asks for 20 videos. After that, the scroll listener calls
 * getList, which raises the limit by 20 and sends the request again, and refreshViews swaps in a
 * new adapter and scrolls to the first newly loaded row. videoCount, tempCount and listCount are
 * shared between the listener and getList and decide when paging stops. Tapping a row logs an
 * analytics event and hands the video id, player image and mp3 flag to TAMainActivity.
 */
package com.quasatix.anytime.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.quasatix.anytime.web.model.TASubCategoriesVideoModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TASubCategoryVideosFragment extends TAFragment 
{
	private View mFragment;
	private TASubCategoriesVideoModel fragmentData;
	private ListView listViewRecentsList;
	private String categoryid,categoryname;
	private boolean hasAddedHeader;
	
	/**
	 * listCount is the number of videos in the last reply; lastItem is one past the last visible
	 * row.
	 */
	int lastItem, listCount;
	/**
	 * videoCount is the limit last requested, growing 20, 40, 60; tempCount is the list size when
	 * the previous page was requested.
	 */
	int videoCount = 20, tempCount = 0;
	/**
	 * Set in onScroll and cleared at the start of getList, so it is true only between those two
	 * calls; tempCount is what holds back repeated requests.
	 */
	boolean loading = false;
	private ProgressBar progressBar1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		mFragment = inflater.inflate(R.layout.fragment_recent, null);	
		progressBar1 =  (ProgressBar) mFragment.findViewById(R.id.progressBar1);
		listViewRecentsList = (ListView) mFragment.findViewById(R.id.listViewRecentsList);
		listViewRecentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Positions index the video list directly, since the heading lives outside the
				// ListView.
				FlurryAgent.logEvent("Sub-Topic > "+fragmentData.getCategoryVideoDetail().getCategoryVideoList().get(position).getLectureTitle());
				((TAMainActivity)getActivity()).openVideoPlayerActivity(getActivity(), fragmentData.getCategoryVideoDetail().getCategoryVideoList().get(position).getVideo_id(),fragmentData.getCategoryVideoDetail().getCategoryVideoList().get(position).getPlayerimage(), view,fragmentData.getCategoryVideoDetail().getCategoryVideoList().get(position).isMp3());
				
			}
		});
		listViewRecentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try{
				// Before the first reply fragmentData is null, so the exception is logged and
				// listCount keeps its old value. At first that value is 0, which equals tempCount
				// and blocks loading.
				listCount = fragmentData.getCategoryVideoDetail().getCategoryVideoList().size();
				}catch (Exception e) {
					e.printStackTrace();
				}
				if(view.getId() == R.id.listViewRecentsList){
					lastItem = firstVisibleItem + visibleItemCount;
					
					// load the next page once the end of the list is reached
					if(lastItem == totalItemCount){
						if(listCount<=videoCount && listCount!=tempCount && !loading){
							loading = true;
							
							getList();
						}
					}
				}
			}
		});
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		categoryid = getArguments().getString("categoryid");
		categoryname = getArguments().getString("categoryname");
		
		try
		{
			JSONObject obj = new JSONObject();
			if(Utils.getLoginData()!=null && Utils.getLoginData().getLoginStatus())
				obj.put("userid", ""+Utils.getLoginData().getLogin().getID());
			obj.put("limit",""+videoCount);
			JSONArray languageList = new JSONArray(Utils.languages);
			obj.accumulate("language", languageList);
			obj.put("categoryid", categoryid);
			new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener() {
				
				@Override
				public void onTaskFailed(Bundle bundle) 
				{
					NotificationUtils.showNotificationToast(getActivity(), "No results found");					
				}
				
				@Override
				public void onTaskCompleted(Bundle bundle) 
				{
					String resultString = bundle.getString("LISTENER_BUNDLE_STRING");
					if(resultString==null || TextUtils.isEmpty(resultString))
						return;
					try
					{
						Gson gson = new Gson();
						fragmentData = gson.fromJson(resultString, TASubCategoriesVideoModel.class);
						if(fragmentData!=null)
						{
							if(categoryname!=null)
							{
								LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View headerView = mInflater.inflate(R.layout.weekly_parasha_header_layout,null);
								TextView textViewHeading = (TextView) headerView.findViewById(R.id.textViewHeading);
								textViewHeading.setText(categoryname);
								LinearLayout headerViewContainer = (LinearLayout) mFragment.findViewById(R.id.headerViewContainer);
								headerViewContainer.addView(headerView);
								hasAddedHeader = true;
							}
							// Unlike refreshViews, this first fill neither clears the heading
							// container nor touches the progress bar.
							listViewRecentsList.setAdapter(new TASubCategoryVideosListAdapter(getActivity(), fragmentData));
						}
					}
					catch(JsonSyntaxException e)
					{
						// A reply that doesn't parse is reported with the same "No results found"
						// toast as a failed request.
						onTaskFailed(null);
					}
						
						
				}
			}, "https://www.lectures-app.example/android_webservice_2.php?action=getCategoryVideo", obj.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		
		showDedicationBanner(mFragment);
	}
	
	@Override
	public void refreshViews()
	{
		progressBar1.setVisibility(View.GONE);
		if(fragmentData!=null)
		{
			if(categoryname!=null)
			{
				LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View headerView = mInflater.inflate(R.layout.weekly_parasha_header_layout,null);
				TextView textViewHeading = (TextView) headerView.findViewById(R.id.textViewHeading);
				textViewHeading.setText(categoryname);
				LinearLayout headerViewContainer = (LinearLayout) mFragment.findViewById(R.id.headerViewContainer);
				// Clearing first keeps a single heading, since this runs after every page.
				headerViewContainer.removeAllViews();
				headerViewContainer.addView(headerView);
				hasAddedHeader = true;
			}
			listViewRecentsList.setAdapter(new TASubCategoryVideosListAdapter(getActivity(), fragmentData));
			// Scrolls to the first row of the newest page: with videoCount 40 that is row 20.
			listViewRecentsList.setSelection(videoCount-20);
		}
	}
	
	private void getList()
	{
		progressBar1.setVisibility(View.VISIBLE);
		
		loading = false;
		
		categoryid = getArguments().getString("categoryid");
		categoryname = getArguments().getString("categoryname");
		
		try{
			videoCount = videoCount + 20;
			// Remembers the size at request time; a later reply of the same size stops paging.
			tempCount = listCount;
			
			JSONObject obj = new JSONObject();
			if(Utils.getLoginData()!=null && Utils.getLoginData().getLoginStatus())
				obj.put("userid", ""+Utils.getLoginData().getLogin().getID());
			obj.put("limit",""+videoCount);
			JSONArray languageList = new JSONArray(Utils.languages);
			obj.accumulate("language", languageList);
			obj.put("categoryid", categoryid);
			
			Bundle dialogBundle = new Bundle();
			// Paging requests pass showDialog as false and show progressBar1 instead, while the
			// first request passes no bundle.
			dialogBundle.putBoolean("showDialog", false);
			
			new TAPOSTWebServiceAsyncTask(getActivity(), dialogBundle, new TAListener() {
				
				@Override
				public void onTaskFailed(Bundle bundle) 
				{
					progressBar1.setVisibility(View.GONE);
					NotificationUtils.showNotificationToast(getActivity(), "No results found");					
				}
				
				@Override
				public void onTaskCompleted(Bundle bundle) 
				{
					String resultString = bundle.getString("LISTENER_BUNDLE_STRING");
					if(resultString==null || TextUtils.isEmpty(resultString))
						return;
					try
					{
						Gson gson = new Gson();
						// The reply replaces fragmentData whole rather than being appended to it.
						fragmentData = gson.fromJson(resultString, TASubCategoriesVideoModel.class);
						refreshViews();
					}
					catch(JsonSyntaxException e)
					{
						onTaskFailed(null);
					}
						
				}
			}, "https://www.lectures-app.example/android_webservice_2.php?action=getCategoryVideo", obj.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}
