/*
 * Fetches the list of live lectures for the user's languages and shows it as a sectioned list in
 * which only the lectures running now can be opened. onActivityCreated posts a JSON request on the
 * thread-pool executor. Its listener parses the reply with Gson into fragmentData, sorts it so
 * current entries come first, and then calls refreshViews. refreshViews builds a
 * TALiveVideosListAdapter and a click handler that maps list rows back to data indexes. A failed
 * request or a reply that does not parse replaces the list with an error message.
 */
package com.quasatix.anytime.fragments;

import android.content.Intent;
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
import com.quasatix.anytime.app.live.LiveVideoActivity;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.Livevideo;
import com.quasatix.anytime.web.model.TALiveVideosModel;
import com.ixrivia.app.R;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TALiveVideosFragment extends TAFragment {

	private View mFragment;
	private ListView listLiveVideosList;
	/**
	 * Null until a reply parses; while it stays null, refreshViews shows the feature-not-available
	 * message instead of a list.
	 */
	private TALiveVideosModel fragmentData;

	public static final String KEY_UPCOMING = "upcoming";
	/**
	 * Only this key is ever compared against: both the sort and the adapter put every video whose
	 * key is anything else into the upcoming group.
	 */
	public static final String KEY_CURRENT = "current";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragment = inflater.inflate(R.layout.fragment_recent, container, false);
		listLiveVideosList = (ListView) mFragment.findViewById(R.id.listViewRecentsList);

		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FlurryAgent.logEvent("Live");
		try {
			// Getting Data from Web Service
			JSONObject requestJSONObject = new JSONObject();
			// The userid is sent only for a logged-in user, while the language list is sent in
			// every request.
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
				requestJSONObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
			}
			requestJSONObject.accumulate("language", new JSONArray(Utils.languages));

			// These callbacks run after the POST finishes, and parse, sort and refresh happen
			// there in that order, so the adapter is built from the sorted list.
			TAPOSTWebServiceAsyncTask webServiceAsyncTask = new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener() {

				@Override
				public void onTaskFailed(Bundle bundle) {
					TextView errorText = (TextView) mFragment.findViewById(R.id.error_text);
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("Live Lecture Coming Soon");
					listLiveVideosList.setVisibility(View.GONE);
				}

				@Override
				public void onTaskCompleted(Bundle bundle) {
					String receivedStringResponseFromServer = bundle.getString("LISTENER_BUNDLE_STRING");

					// A null or empty reply calls neither refreshViews nor onTaskFailed, so the
					// screen stays as it was.
					if (receivedStringResponseFromServer != null && !TextUtils.isEmpty(receivedStringResponseFromServer)) {
						try {
							TALiveVideosFragment.this.fragmentData = new Gson().fromJson(receivedStringResponseFromServer, TALiveVideosModel.class);
							sortData();
							refreshViews();
						} catch (JsonSyntaxException e) {
							// A reply that does not fit the model gets the same message as a
							// failed request.
							onTaskFailed(null);
						}
					}
				}
			}, "https://www.lectures.example/android_webservice_2.php?action=getLive", requestJSONObject.toString());
			webServiceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		showDedicationBanner(mFragment);
	}

	private void sortData() {
		// Collections.sort is stable, so the comparator only splits the two groups and each group
		// keeps the server's order. For example, keys [upcoming A, current B, upcoming C, current
		// D] sort to [B, D, A, C].
		Collections.sort(fragmentData.getLivevideos(), new Comparator<Livevideo>() {

			@Override
			public int compare(Livevideo object1, Livevideo object2) {
				int compared = 0;

				// Current videos come before upcoming ones
				String upcomingEventKey1 = object1.getUpcomingEventKey();
				// The equals call on object1's key requires that key to be non-null.
				if (!upcomingEventKey1.equals(object2.getUpcomingEventKey())) {
					compared = upcomingEventKey1.equals(KEY_CURRENT) ? -1 : 1;
				}

				// Must return 0, -1, 1 depending on relative values
				return compared;
			}

		});
	}

	@Override
	public void refreshViews() {

		if (fragmentData != null) {
			listLiveVideosList.setAdapter(new TALiveVideosListAdapter(getActivity(), fragmentData));
			listLiveVideosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position here is a list row that counts section headers, not a data
					// index. Header rows and upcoming rows ignore clicks.
					TALiveVideosListAdapter listAdapter = (TALiveVideosListAdapter) parent.getAdapter();
					if (listAdapter.isHeader(position)) {
						return;
					}

					if (listAdapter.isUpcoming(position)) {
						return;
					}

					// Since header is subtracted for Current videos, we must
					// accommodate
					if (position > 0 && listAdapter.current > 0) {
						position--;
					}

					// Since Current video header is subtracted for Upcoming
					// videos, we must accommodate
					if (position > listAdapter.current && listAdapter.upcoming > 0) {
						position--;
					}

					// getItem indexes the sorted data list directly, so it must be given the
					// adjusted position, not the raw row.
					Livevideo selectedVideo = (Livevideo) listLiveVideosList.getAdapter().getItem(position);
					Intent intent = new Intent(getActivity(), LiveVideoActivity.class);
					intent.putExtra("url", selectedVideo.getDacastUrl());
					intent.putExtra("title", selectedVideo.getTitle());
					startActivity(intent);
				}
			});
		} else {
			TextView errorText = (TextView) mFragment.findViewById(R.id.error_text);
			errorText.setVisibility(View.VISIBLE);
			errorText.setText("Live Lecture Feature Coming Soon");
			listLiveVideosList.setVisibility(View.GONE);
		}
	}
}
