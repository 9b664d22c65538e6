/*
 * Shows lectures from followed speakers, plays the tapped one, and loads more as the user scrolls
 * to the end. onActivityCreated fetches the first 20 and binds the adapter. The scroll listener
 * calls getList, which asks the server again for the whole list with a limit 20 higher; the
 * response replaces fragmentData and the adapter through refreshViews. videoCount, listCount and
 * tempCount together decide whether another page is worth requesting.
 */
package com.quasatix.anytime.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TARecentVideosModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAFollowingLecturesFragment extends TAFragment {

	private View mFragment;
	/* WebServiceData */
	private TARecentVideosModel fragmentData;

	/* Layout Handles */
	private ListView listViewRecentsList;
	private ProgressBar progressBar1;
	int lastItem;
	/**
	 * The current request limit; it starts at 20 and grows by 20 with each getList call.
	 */
	int videoCount = 20;
	/**
	 * listCount is the size of the last parsed list; tempCount is the size when the previous page
	 * was requested, so equal values mean the last request added nothing.
	 */
	int listCount, tempCount = 0;
	boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragment = inflater.inflate(R.layout.fragment_recent,null);
		progressBar1 = (ProgressBar) mFragment.findViewById(R.id.progressBar1);
		listViewRecentsList = (ListView) mFragment
				.findViewById(R.id.listViewRecentsList);
		listViewRecentsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Reads from fragmentData by position; the adapter is built from that same
					// object, so row positions match.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						((TAMainActivity) getActivity())
								.openVideoPlayerActivity(getActivity(),
										fragmentData.getFollowingLectures()
												.get(position).getVideo_id(),
										fragmentData.getFollowingLectures()
												.get(position).getPlayerimage(),
										view, fragmentData.getFollowingLectures()
												.get(position).isMp3());
					}
				});
		listViewRecentsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// Before the first response fragmentData is null; the exception is logged and
					// listCount keeps its previous value.
					listCount = fragmentData.getFollowingLectures().size();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (view.getId() == R.id.listViewRecentsList) {
					lastItem = firstVisibleItem + visibleItemCount;
					// Requests more only at the bottom, and only when the list is no longer than
					// the limit and has grown since the last request. For example, 20 rows at
					// limit 20 with tempCount 0 trigger a request at limit 40. If that returns 33
					// rows, a request at limit 60 follows. If that also returns 33, listCount
					// equals tempCount and loading stops. An empty list gives 0 == 0 and never
					// triggers a request.
					if (lastItem == totalItemCount
							&& listCount <= videoCount
							&& (listCount != tempCount) && !loading) {

						loading = true;
						getList();
					}
				}
			}
		});
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FlurryAgent.logEvent("Menu > Following");
		try {
			JSONObject params = new JSONObject();
			params.put("limit", "" + videoCount);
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
							if (response != null
									&& !TextUtils.isEmpty(response)) {
								try {
									fragmentData = new Gson().fromJson(
											response, TARecentVideosModel.class);
									// This first load binds the adapter directly rather than
									// through refreshViews, so progressBar1 is not changed here.
									if (fragmentData != null) {
										System.out.println("setadapter");
										listViewRecentsList
												.setAdapter(new TAFollowingLecturesListAdapter(
														getActivity(),
														fragmentData));
									}
								} catch (JsonSyntaxException e) {
									onTaskFailed(null);
								}
							}
						}
					},
					"https://www.ixrivia.com/android_webservice_2.php?action=getlecturefollowingbyUser",
					params.toString()).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// The banner is posted 2000 ms later on this thread's looper, whether or not the request
		// has finished.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showDedicationBanner(mFragment);
			}
		}, 2000);
	}

	@Override
	public void refreshViews() {
		progressBar1.setVisibility(View.GONE);
		if (fragmentData != null) {
			System.out.println("setadapter");
			listViewRecentsList
					.setAdapter(new TAFollowingLecturesListAdapter(
							getActivity(), fragmentData));
			// Scrolls to the first row of the newly requested page; for example, with limit 40 it
			// selects row 20.
			listViewRecentsList.setSelection(videoCount - 20);
		}
	}

	private void getList() {
		// Cleared at once. While the request runs, tempCount equals listCount, which already
		// blocks a repeat trigger from onScroll.
		loading = false;
		// download listView when we travel at the end of the list
		progressBar1.setVisibility(View.VISIBLE);
		try {
			videoCount = videoCount + 20;
			tempCount = listCount;

			JSONObject params = new JSONObject();
			if (Utils.getLoginData() != null
					&& Utils.getLoginData().getLoginStatus()) {
				params.put("userid", ""
						+ Utils.getLoginData().getLogin().getID());
			}
			params.put("limit", "" + videoCount);
			params.accumulate("language", new JSONArray(Utils.languages));

			Bundle extras = new Bundle();
			// Unlike the first load, which passes null extras, this call passes showDialog set to
			// false.
			extras.putBoolean("showDialog", false);
			new TAPOSTWebServiceAsyncTask(
					getActivity(),
					extras,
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
							if (response != null
									&& !TextUtils.isEmpty(response)) {
								try {
									fragmentData = new Gson().fromJson(
											response, TARecentVideosModel.class);
									refreshViews();
								} catch (JsonSyntaxException e) {
									onTaskFailed(null);
								}
							}
						}
					},
					"https://www.ixrivia.com/android_webservice_2.php?action=getlecturefollowingbyUser",
					params.toString()).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
