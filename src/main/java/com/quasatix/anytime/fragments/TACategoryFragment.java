/*
 * Shows the list of categories fetched from the web service and opens a subcategory screen for the
 * tapped one. onCreateView inflates the layout and keeps the list handle. onActivityCreated posts
 * the request, and the success callback parses the JSON into fragmentData and calls refreshViews,
 * which binds the adapter and the click handler. The click handler reads from the same
 * fragmentData as the adapter, so row positions and model entries stay in step.
 */
package com.quasatix.anytime.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TACategoriesModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TACategoryFragment extends TAFragment {

	private View mFragment;
	/* WebServiceData */
	private TACategoriesModel fragmentData;

	/* Layout Handles */
	private ListView listCategoryList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the recents screen layout; only its list view is used here.
		mFragment = inflater.inflate(R.layout.fragment_recent,null);
		listCategoryList = (ListView) mFragment
				.findViewById(R.id.listViewRecentsList);
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FlurryAgent.logEvent("Topics");
		try {
			JSONObject params = new JSONObject();
			// The user id is sent only for a logged-in user; otherwise the request carries just
			// the language list.
			if (Utils.getLoginData() != null
					&& Utils.getLoginData().getLoginStatus()) {
				params.put("userid", ""
						+ Utils.getLoginData().getLogin().getID());
			}
			params.accumulate("language", new JSONArray(Utils.languages));
			new TAPOSTWebServiceAsyncTask(
					getActivity(),
					null,
					new TAListener() {
						@Override
						public void onTaskFailed(Bundle args) {
							NotificationUtils.showNotificationToast(
									getActivity(), "No results found");
						}

						@Override
						public void onTaskCompleted(Bundle args) {
							String response = args
									.getString("LISTENER_BUNDLE_STRING");
							// A null or empty response leaves the screen unchanged and shows no
							// toast.
							if (response != null
									&& !TextUtils.isEmpty(response)) {
								try {
									fragmentData = new Gson().fromJson(
											response, TACategoriesModel.class);
									refreshViews();
								} catch (JsonSyntaxException e) {
									// Malformed JSON goes to the failure path, which shows the "No
									// results found" toast.
									onTaskFailed(null);
								}
							}
						}
					},
					"https://www.ixrivia.com/android_webservice_2.php?action=getCategories",
					params.toString()).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Runs right after the request is started, without waiting for the response.
		showDedicationBanner(mFragment);
	}

	@Override
	public void refreshViews() {
		if (fragmentData != null) {
			listCategoryList.setAdapter(new TACategoryListAdapter(
					getActivity(), fragmentData));
			listCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				private TASubCategoryFragment newFragment;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					/*
					 * Used to pass the selected category to the
					 * TASubCategoryFragment fragment
					 */
					Bundle args = new Bundle();
					// The position indexes the model's category list directly, because the
					// adapter's getItem returns null.
					args.putString("categoryid", fragmentData.getCategories()
							.get(position).getId());
					args.putString("categoryname", fragmentData.getCategories()
							.get(position).getName());
					/* launching TASubCategoryFragment */
					newFragment = new TASubCategoryFragment();
					newFragment.setArguments(args);
					FlurryAgent.logEvent("Topic > "
							+ fragmentData.getCategories().get(position)
									.getName());
					// Replacing the content frame and adding the change to the back stack lets
					// Back return to this category list.
					getFragmentManager().beginTransaction()
							.replace(R.id.content_frame, newFragment)
							.addToBackStack(null).commit();
				}
			});
		}
	}
}
