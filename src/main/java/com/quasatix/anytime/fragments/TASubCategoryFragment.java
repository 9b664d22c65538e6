/*
 * Shows the subcategories of one category, whose id and name arrive in the fragment's arguments.
 * onActivityCreated posts a JSON body with the optional user id, the language list and the
 * category id. On a parsed reply, refreshViews adds a heading with the category name and fills the
 * list, and a tapped row opens TASubCategoryVideosFragment for that subcategory. A reply that does
 * not parse as the subcategory model makes this screen open the category's videos in its own place
 * instead. The redirectedToVideos flag then makes the screen pop the back stack when it is created
 * again.
 */
package com.quasatix.anytime.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TASubCategoriesModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TASubCategoryFragment extends TAFragment
{
	/**
	 * Root view kept so refreshViews can find the heading container after the reply arrives.
	 */
	private View mFragment;
	private TASubCategoriesModel fragmentData;
	private String categoryid,categoryname;
	private ListView listCategoryList;
	
	/**
	 * Set once this screen has opened its category's videos in its place. Each later
	 * onActivityCreated of this screen then pops the back stack.
	 */
	public boolean redirectedToVideos = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Reuses the recent-videos layout for its list and heading container.
		mFragment = inflater.inflate(R.layout.fragment_recent, null);
		listCategoryList = (ListView) mFragment.findViewById(R.id.listViewRecentsList);
		return mFragment;	
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		if(redirectedToVideos) {
		    // Returning here skips the analytics event, the request and the banner, so coming back
		    // to this screen makes no new call.
		    this.getFragmentManager().popBackStack();
		    return;
		}
		FlurryAgent.logEvent("SubCategory");
		
		// Arguments must be set before this runs; a missing bundle throws here, outside the try
		// below.
		categoryid = getArguments().getString("categoryid");
		categoryname = getArguments().getString("categoryname");
		
		try
		{
			JSONObject obj = new JSONObject();
			// The user id is added only for a logged-in user, and it is sent as a string.
			if(Utils.getLoginData()!=null && Utils.getLoginData().getLoginStatus())
				obj.put("userid", ""+Utils.getLoginData().getLogin().getID());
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
					// A null or empty reply leaves the list empty and shows no message.
					if(resultString==null || TextUtils.isEmpty(resultString))
						return;
					try
					{
						Gson gson = new Gson();
						// A reply that doesn't fit the model throws JsonSyntaxException, which the
						// catch below treats as a category without subcategories.
						fragmentData = gson.fromJson(resultString, TASubCategoriesModel.class);
						refreshViews();						
					}
					catch(JsonSyntaxException e)
					{						
					    // no subcategories in the response, so open the category's videos instead
					    final Bundle opts = new Bundle();
	                    opts.putString("categoryid", categoryid);
	                    opts.putString("categoryname", categoryname);
	                    TASubCategoryVideosFragment fragment = new TASubCategoryVideosFragment();
	                    fragment.setArguments(opts);
	                    // Set before the transaction, so the flag is already true when this
	                    // screen's view is rebuilt from the back stack.
	                    redirectedToVideos = true;
	                    // The reply arrives asynchronously, possibly after the activity saved its
	                    // state, so commitAllowingStateLoss is used where commit would throw.
	                    getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
					}
					
				}
			}, "https://www.lectures-app.example/android_webservice_2.php?action=getSubCategories", obj.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
		catch (JSONException e) 
		{
			// Errors while building the body are only logged, and the list stays empty.
			e.printStackTrace();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		//add the dedication banner
		showDedicationBanner(mFragment);
	}
	
	@Override
	public void refreshViews()
	{
						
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
            }
			// The heading sits in its own container rather than as a list header, so list
			// positions match subcategory indexes one to one.
			listCategoryList.setAdapter(new TASubCategoryListAdapter(getActivity(), fragmentData));
			listCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					Bundle opts = new Bundle();
					opts.putString("categoryid", fragmentData.getSubcategories().get(position).getId());
					// The next screen's title combines both names, so "Science" and "Physics"
					// become "Science (Physics)".
					opts.putString("categoryname",categoryname+" ("+ fragmentData.getSubcategories().get(position).getName()+")");
					TASubCategoryVideosFragment fragment = new TASubCategoryVideosFragment();
					fragment.setArguments(opts);
					getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
					
				}
			});
		}
	}
	
}
