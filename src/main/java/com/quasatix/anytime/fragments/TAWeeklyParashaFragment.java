/*
 * Shows a paged list of weekly parasha videos. onActivityCreated posts the first request with a
 * limit of 20, parses the JSON reply with Gson into fragmentData, and fills the header container
 * and the list adapter. Scrolling to the bottom calls getList, which raises the limit by 20 and
 * asks for the whole list again from the start; that reply replaces fragmentData and is shown
 * through refreshViews. The scroll listener, getList and refreshViews share the counters
 * videoCount, listCount, tempCount and loading. Tapping a row opens the player for that row's
 * video.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quasatix.anytime.web.model.TAWeeklyParash;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAWeeklyParashaFragment extends TAFragment
{
	private View mFragment;
	private ListView listViewParashaList;
	private TAWeeklyParash fragmentData;
	private boolean hasAddedHeader;
	int lastItem;
	/**
	 * Size of the video list in fragmentData, read again on every scroll event.
	 */
	int listCount;
	/**
	 * Page limit sent as "limit" in each request; it starts at one page of 20 and grows by 20 with
	 * every getList call, because each reply carries the whole list up to this size.
	 */
	int videoCount =20;
	/**
	 * List size at the moment the last page request went out; a reply of that same size means the
	 * list did not grow, and the scroll listener stops asking.
	 */
	int tempCount=0;
	boolean loading =false;
	private ProgressBar progressBar1;
	
	public TAWeeklyParashaFragment()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mFragment = inflater.inflate(R.layout.fragment_recent, null);
		progressBar1 = (ProgressBar)mFragment.findViewById(R.id.progressBar1);
		
		listViewParashaList = (ListView) mFragment.findViewById(R.id.listViewRecentsList);
		listViewParashaList.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				((TAMainActivity) getActivity()).openVideoPlayerActivity(getActivity(),
						fragmentData.getWeeklyParasha().getVideolist().get(position).getVideo_id(),
						fragmentData.getWeeklyParasha().getVideolist().get(position).getPlayerimage(),view,fragmentData.getWeeklyParasha().getVideolist().get(position).isMp3());
			}
		});
		   listViewParashaList.setOnScrollListener(new OnScrollListener(){
			    
			   @Override
			   public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				 	   
				   try{
					  // fragmentData is null until the first reply arrives, so this throws and is
					  // caught; listCount then keeps its old value, 0 at first, which equals
					  // tempCount and blocks paging.
					  listCount=fragmentData.getWeeklyParasha().getVideolist().size();
				   }catch(Exception ex)
				   {
					   ex.printStackTrace();
				   }
				   if(view.getId()==R.id.listViewRecentsList)
					   {
					   		lastItem = firstVisibleItem + visibleItemCount;
					   		// Example: after a first reply of 20 items, reaching the bottom gives
					   		// listCount 20, videoCount 20 and tempCount 0, so getList runs and
					   		// asks for 40; if that reply again holds only 20, listCount equals the
					   		// new tempCount of 20 and no further request is made.
					   		if(lastItem == totalItemCount&&listCount<=videoCount&&listCount!=tempCount){
					   			if(!loading){
					   				loading=true;
					   			getList();
					   			
					   		}
					   		}
					   }
			    }

		 
		  @Override
		   public void onScrollStateChanged(AbsListView view, int scrollState) {
		  }
		  });
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		FlurryAgent.logEvent("Weekly Parasha");
	    try
		{
		    JSONObject jsonObject = new JSONObject();
		    // The limit and the user id are sent as strings, and the user id is only added when
		    // the login data says the user is logged in.
		    jsonObject.put("limit", ""+videoCount);
			if(Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
			{
				jsonObject.put("userid", ""+Utils.getLoginData().getLogin().getID());
			}
			
			jsonObject.accumulate("language", new JSONArray(Utils.languages));
			
			TAPOSTWebServiceAsyncTask weeklyParashaTask = new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener()
			{
				@Override
				public void onTaskFailed(Bundle data)
				{
					NotificationUtils.showNotificationToast(getActivity(), "No results found");
				}

				@Override
				public void onTaskCompleted(Bundle data)
				{
					String listenerBundleString = data.getString("LISTENER_BUNDLE_STRING");
					if (listenerBundleString != null && !TextUtils.isEmpty(listenerBundleString))
					{
						try
						{
							fragmentData = new Gson().fromJson(listenerBundleString, TAWeeklyParash.class);
							// The heading comes from the first category's name; when it is null no
							// header is added, but the list is still filled.
							if (fragmentData.getWeeklyParasha().getCategory().get(0).getName() != null)
							{
								View headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.weekly_parasha_header_layout, null);
								((TextView) headerView.findViewById(R.id.textViewHeading)).setText(fragmentData.getWeeklyParasha().getCategory().get(0).getName());
								((LinearLayout)mFragment.findViewById(R.id.headerViewContainer)).addView(headerView);
								hasAddedHeader = true;
							}
							listViewParashaList.setAdapter(new TAWeeklyParashaListAdapter(getActivity(), fragmentData));
						}
						catch (JsonSyntaxException e)
						{
							// A malformed reply is reported the same way as a failed request.
							onTaskFailed(null);
						}
					}
				}
			}, "https://www.lectures.example/android_webservice_2.php?action=getweeklyParasha", jsonObject.toString());
			// The thread-pool executor runs the request in parallel instead of on the default
			// serial executor.
			weeklyParashaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
		catch (JSONException e)
		{
			// Errors while building the request body or reading login data both end in the same
			// re-login toast.
			e.printStackTrace();
			NotificationUtils.showNotificationToast(getActivity(),"Please re-enter Username and Password");
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			NotificationUtils.showNotificationToast(getActivity(),"Please re-enter Username and Password");
		}
		// Runs as soon as the request has been started, without waiting for its reply.
		showDedicationBanner(mFragment);
	}

	@Override
	public void refreshViews() {
		// Runs after a page reply and hides the spinner that getList showed.
		progressBar1.setVisibility(View.GONE);
		if(fragmentData != null)
		{
			if (fragmentData.getWeeklyParasha().getCategory().get(0).getName() != null)
			{
				View headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.weekly_parasha_header_layout, null);
				((TextView) headerView.findViewById(R.id.textViewHeading)).setText(fragmentData.getWeeklyParasha().getCategory().get(0).getName());
				LinearLayout linear=(LinearLayout)mFragment.findViewById(R.id.headerViewContainer);
				// Clearing the container first keeps a single header, even though each page reply
				// builds it again.
				linear.removeAllViews();
				linear.addView(headerView);
				hasAddedHeader = true;
			}
			// A new adapter puts the list back at the top, so the selection below moves it to the
			// first newly loaded row: with videoCount 40, that is row 20.
			listViewParashaList.setAdapter(new TAWeeklyParashaListAdapter(getActivity(), fragmentData));
			listViewParashaList.setSelection(videoCount-20);
		}
		
	}

	
	  private void getList(){
		  progressBar1.setVisibility(View.VISIBLE);
		  // Clears loading straight away; repeat requests for the same page are held back by
		  // tempCount, which is set below to the current size.
		  loading=false;
		  try
			{
				videoCount=videoCount+20;
				tempCount=listCount;
			    JSONObject jsonObject = new JSONObject();
			    jsonObject.put("limit", ""+videoCount);
				if(Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
				{
					jsonObject.put("userid", ""+Utils.getLoginData().getLogin().getID());
				}
				jsonObject.accumulate("language", new JSONArray(Utils.languages));
				Bundle mybundle= new Bundle();
				// Passes showDialog false in the task's bundle, whereas the first load passes no
				// bundle.
				mybundle.putBoolean("showDialog",false);
				TAPOSTWebServiceAsyncTask weeklyParashaTask = new TAPOSTWebServiceAsyncTask(getActivity(), mybundle, new TAListener()
				{
					@Override
					public void onTaskFailed(Bundle data)
					{
						progressBar1.setVisibility(View.GONE);
						NotificationUtils.showNotificationToast(getActivity(), "No results found");
					}

					@Override
					public void onTaskCompleted(Bundle data)
					{
						String listenerBundleString = data.getString("LISTENER_BUNDLE_STRING");
						if (listenerBundleString != null && !TextUtils.isEmpty(listenerBundleString))
						{
							try
							{
								// The reply holds the whole list up to the new limit, so it
								// replaces fragmentData instead of being appended to it.
								fragmentData = new Gson().fromJson(listenerBundleString, TAWeeklyParash.class);
								refreshViews();
								} 
								catch (JsonSyntaxException e)
								{
									onTaskFailed(null);
								}
							}
						}
					}, "https://www.lectures.example/android_webservice_2.php?action=getweeklyParasha", jsonObject.toString());
					weeklyParashaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
		   
	 } 
}
