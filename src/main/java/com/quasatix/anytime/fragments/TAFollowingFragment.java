/*
 * Lists the speakers the user follows, opens a speaker's details on tap, and lets rows unfollow a
 * speaker. startAsync posts the following request and stores the parsed result for refreshViews,
 * which either binds the list or shows a "No results found" message. The static
 * unfollowSpeakerEvent listener has no fragment of its own, so it relies on currentFragment and
 * mActivity, which onActivityCreated sets. After a successful unfollow it calls startAsync again
 * to reload the list.
 */
package com.quasatix.anytime.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TAFollowingVideoModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAFollowingFragment extends TAFragment {

	private View mFragment;
	/**
	 * Static so that the static unfollow listener can reach the live fragment; it stays null until
	 * onActivityCreated first runs.
	 */
	private static TAFollowingFragment currentFragment;
	private static Activity mActivity;
	/* WebServiceData */
	private TAFollowingVideoModel fragmentData;

	/* Layout Handles */
	private ListView listViewFollowingList;
	public static View.OnClickListener unfollowSpeakerEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// The row's tag must hold the speaker id as a String. Any other tag type throws
				// ClassCastException, which the outer catch logs, and no request is sent.
				String speakerId = (String) view.getTag();

				try {
					JSONObject params = new JSONObject();
					if (Utils.getLoginData() != null
							&& Utils.getLoginData().getLoginStatus()) {
						params.put("userid", ""
								+ Utils.getLoginData().getLogin().getID());
					}
					params.accumulate("language", new JSONArray(
							Utils.languages));
					params.put("speakerid", "" + speakerId);
					new TAPOSTWebServiceAsyncTask(
							mActivity,
							null,
							new TAListener() {
								// Both callbacks treat the response the same way: any response
								// containing "true" counts as success and triggers a reload of the
								// list.
								@Override
								public void onTaskFailed(Bundle args) {
									String response = args
											.getString("LISTENER_BUNDLE_STRING");
									if (response != null
											&& !TextUtils.isEmpty(response)
											&& response.contains("true")) {
										currentFragment.startAsync();
									}
								}

								@Override
								public void onTaskCompleted(Bundle args) {
									String response = args
											.getString("LISTENER_BUNDLE_STRING");
									if (response != null
											&& !TextUtils.isEmpty(response)
											&& response.contains("true")) {
										currentFragment.startAsync();
									}
								}
							},
							"https://www.ixrivia.com/android_webservice_2.php?action=getUnFollowSpeaker",
							params.toString()).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragment = inflater.inflate(R.layout.fragment_recent,null);
		listViewFollowingList = (ListView) mFragment
				.findViewById(R.id.listViewRecentsList);
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FlurryAgent.logEvent("Account > Following");
		// Must be set before startAsync and before any unfollow click, since the static listener
		// uses both fields.
		currentFragment = this;
		mActivity = getActivity();
		startAsync();
	}

	public void startAsync() {
		try {
			JSONObject params = new JSONObject();
			
			if (Utils.getLoginData() != null
					&& Utils.getLoginData().getLoginStatus())
				params.put("userid", ""
						+ Utils.getLoginData().getLogin().getID());
			params.accumulate("language", new JSONArray(Utils.languages));

			new TAPOSTWebServiceAsyncTask(
					getActivity(),
					null,
					new TAListener() {
						@Override
						public void onTaskFailed(Bundle args) {
							try {
								String response = args
										.getString("LISTENER_BUNDLE_STRING");
								// Trims the response, then drops its first and last character
								// before parsing; for example "[{...}]" is parsed as "{...}". A
								// null, empty or one-character response, or invalid JSON, throws
								// an exception that is swallowed, so the previous data stays in
								// place.
								response=response.trim();
								response=response.substring(1, response.length()-1);
								fragmentData = new Gson().fromJson(response,
										TAFollowingVideoModel.class);
								refreshViews();
							} catch (NullPointerException | IndexOutOfBoundsException | JsonSyntaxException e) {
							}
						}

						@Override
						public void onTaskCompleted(Bundle args) {
							String response = args
									.getString("LISTENER_BUNDLE_STRING");
							if (response != null
									&& !TextUtils.isEmpty(response)) {
								try {
									fragmentData = new Gson().fromJson(
											response,
											TAFollowingVideoModel.class);
									refreshViews();
								} catch (JsonSyntaxException e) {
									// With null args, getString in onTaskFailed throws
									// NullPointerException, which that method catches and ignores,
									// so a parse failure changes nothing on screen.
									onTaskFailed(null);
								}
							}
						}
					},
					"https://www.ixrivia.com/android_webservice_2.php?action=getSpeakerFollowing",
					params.toString()).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Called on every startAsync, so each reload after an unfollow shows the banner again.
		showDedicationBanner(mFragment);
	}

	@Override
	public void refreshViews() {
		if (fragmentData != null) {
			listViewFollowingList.setAdapter(new TAFollowingListAdapter(
					getActivity(), fragmentData));
			listViewFollowingList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Looks up the speaker id by position in the model, not through the
							// adapter.
							String speakerId = fragmentData
									.getSpeakerFollowing().get(position)
									.getSpeakerid();

							Bundle args = new Bundle();
							args.putString("speakerid", speakerId);
							TASpeakerDetailFragment newFragment = new TASpeakerDetailFragment();
							newFragment.setArguments(args);
							// commitAllowingStateLoss lets the transaction go ahead even after the
							// state has been saved, at the cost that the change may be lost on
							// restore.
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, newFragment)
									.addToBackStack(null)
									.commitAllowingStateLoss();
						}
					});
		}else{
			// With no parsed data, the list is hidden and the error text in the same layout is
			// shown instead.
			TextView error=(TextView) mFragment.findViewById(R.id.error_text);
			error.setVisibility(View.VISIBLE);
			error.setText("No results found");
			listViewFollowingList.setVisibility(View.GONE);
		}
	}
}
