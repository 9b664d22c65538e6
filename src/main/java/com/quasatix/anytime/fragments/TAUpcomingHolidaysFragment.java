/*
 * Shows a paged list of upcoming-holiday videos. onActivityCreated posts a request for the first
 * 20 videos with the user id and language list, parses the JSON reply with Gson into fragmentData,
 * adds a heading from the first category name and attaches a TAUpcomingHolidaysListAdapter. When
 * scrolling reaches the end of the list, the scroll listener calls getList, which raises the limit
 * by 20 and asks again for the whole, larger list. Its reply replaces fragmentData, and
 * refreshViews rebuilds the heading and the adapter. Tapping a row opens the player for the video
 * at that position in fragmentData.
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
import com.quasatix.anytime.web.model.TAUpcomingHolidaysVideoModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAUpcomingHolidaysFragment extends TAFragment
{
	/**
	 * Latest parsed reply; each page reply replaces it whole, and the click and scroll listeners
	 * read it, so it is null until the first reply arrives.
	 */
	private TAUpcomingHolidaysVideoModel fragmentData;
	private View mFragment;
	private ListView listViewHolidaysList;
	private ProgressBar progressBar1;
	/**
	 * Size of the current video list, read again on every scroll event.
	 */
	int listCount;
	/**
	 * Limit sent to the server; it starts at 20 and grows by 20 for each further page.
	 */
	int videoCount = 20;
	/**
	 * List size when the last page request was sent; a new request waits until the size differs
	 * from it.
	 */
	int tempCount=0;
	int lastItem;
	/**
	 * Set just before getList is called and cleared at the start of getList.
	 */
	boolean loading = false;
	private boolean hasAddedHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		mFragment = inflater.inflate(R.layout.fragment_recent, null);
		progressBar1 = (ProgressBar) mFragment.findViewById(R.id.progressBar1);

		listViewHolidaysList = (ListView) mFragment
				.findViewById(R.id.listViewRecentsList);
		// The heading goes into a separate container rather than into the ListView, so a row
		// position matches its index in fragmentData's video list.
		listViewHolidaysList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				((TAMainActivity) getActivity()).openVideoPlayerActivity(getActivity(),fragmentData.getUpcomingHolidays().getVideolist().get(position).getVideo_id(),fragmentData.getUpcomingHolidays().getVideolist().get(position).getPlayerimage(),itemView,fragmentData.getUpcomingHolidays().getVideolist().get(position).isMp3());
			}
		});
		listViewHolidaysList.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					// Before the first reply fragmentData is null; the exception is printed and
					// listCount keeps its last value, 0 at first.
					try {
						listCount = fragmentData.getUpcomingHolidays().getVideolist().size();
					}
					catch (Exception e){
						e.printStackTrace();
					}
					if (view.getId() == R.id.listViewRecentsList) {
						// Index one past the last visible row; it equals totalItemCount only when
						// the final row is on screen.
						lastItem = firstVisibleItem + visibleItemCount;

						// Load the next page once the end of the list is reached
						if (lastItem == totalItemCount) {
							// Example: the first reply has 20 videos, so at the end 20 <= 20 and
							// 20 != 0, and getList asks for 40 with tempCount 20. A reply of 35
							// asks for 60. Another reply of 35 matches tempCount, so paging stops.
							// While a reply is pending, listCount still equals tempCount, which
							// blocks repeat requests.
							if (listCount <= videoCount) {
								if (listCount != tempCount && !loading) {
									loading = true;
									getList();
								}
							}
						}
					}
				}
			}

		);
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FlurryAgent.logEvent("Upcoming Holidays");
		try {
			JSONObject jsonObject = new JSONObject();
			// The limit is sent as a string, "20" on the first load.
			jsonObject.put("limit", "" + videoCount);
			// userid is only added for a logged-in user; otherwise the request goes without it.
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
				jsonObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
			jsonObject.accumulate("language", new JSONArray(Utils.languages));
			// Null flags leave the task's default behaviour for the first request, unlike getList,
			// which turns the dialog off. THREAD_POOL_EXECUTOR lets this request run alongside
			// other AsyncTasks instead of queuing on the serial default executor.
			new TAPOSTWebServiceAsyncTask(getActivity(), null,
					new TAListener() {
						@Override
						public void onTaskFailed(Bundle extras) {
							NotificationUtils.showNotificationToast(getActivity(), "No results found");
						}

						@Override
						public void onTaskCompleted(Bundle resultBundle) {
							String result = resultBundle.getString("LISTENER_BUNDLE_STRING");
							// An empty reply leaves the list as it is, with no toast.
							if (result != null && !TextUtils.isEmpty(result)) {
								try {
									fragmentData = new Gson().fromJson(result,
											TAUpcomingHolidaysVideoModel.class);
									if (fragmentData != null) {
										// The heading is the first category's name; without a name
										// no heading is added, but the list still gets its
										// adapter.
										if (fragmentData.getUpcomingHolidays().getCategory().get(0).getName() != null) {
											LayoutInflater inflater = (LayoutInflater) getActivity()
													.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
											View header = inflater.inflate(R.layout.weekly_parasha_header_layout, null);
											((TextView) header.findViewById(R.id.textViewHeading)).setText(fragmentData.getUpcomingHolidays().getCategory().get(0).getName());
											LinearLayout container = (LinearLayout) mFragment.findViewById(R.id.headerViewContainer);
											// The first load adds the heading without clearing the
											// container; refreshViews clears it before adding.
											container.addView(header);
											hasAddedHeader = true;
										}
										listViewHolidaysList
												.setAdapter(new TAUpcomingHolidaysListAdapter(
														getActivity(), fragmentData));
									}
								} catch (JsonSyntaxException e) {
									// Malformed JSON is reported in the same way as a failed
									// request.
									onTaskFailed(null);
								}
							}
						}
					},
					"https://www.lectures-service.example/android_webservice_2.php?action=getupcomingHolidays", jsonObject.toString())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}catch (JSONException je) {
			je.printStackTrace();
			NotificationUtils.showNotificationToast(getActivity(),
					"Please re-enter Username and Password");
		}catch (NullPointerException ne){
			ne.printStackTrace();
			NotificationUtils.showNotificationToast(getActivity(),
					"Please re-enter Username and Password");
		}

		// The request runs asynchronously, so the banner is shown before any reply arrives and
		// whatever the outcome.
		showDedicationBanner(mFragment);
	}

	@Override
	public void refreshViews()
	{
		progressBar1.setVisibility(View.GONE);
		if (fragmentData != null)
		{
			if (fragmentData.getUpcomingHolidays().getCategory().get(0).getName() != null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View header = inflater.inflate(R.layout.weekly_parasha_header_layout, null);
				((TextView) header.findViewById(R.id.textViewHeading)).setText(fragmentData.getUpcomingHolidays().getCategory().get(0).getName());
				LinearLayout container = (LinearLayout) mFragment.findViewById(R.id.headerViewContainer);
				// Clearing first keeps a single heading, even though refreshViews runs after every
				// page reply.
				container.removeAllViews();
				container.addView(header);
				hasAddedHeader = true;
			}
			// A new adapter resets the scroll position to the top, which is why the selection is
			// set just after.
			listViewHolidaysList
					.setAdapter(new TAUpcomingHolidaysListAdapter(
							getActivity(), fragmentData));
            // videoCount - 20 is the previous limit, so the list jumps to the first newly
            // requested row: after the second page videoCount is 40 and row 20 is selected.
            listViewHolidaysList.setSelection(videoCount-20);
		}
	}

	private void getList(){
		progressBar1.setVisibility(View.VISIBLE);
		// Clearing at once means loading only guards the current scroll callback; tempCount is
		// what holds off repeats until the reply arrives.
		loading=false;
		try {
			videoCount=videoCount+20;
			// Records the size that was current when this page was requested, which the scroll
			// listener compares against later.
			tempCount=listCount;
            JSONObject jsonObject = new JSONObject();
			jsonObject.put("limit", "" + videoCount);
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
				jsonObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
			jsonObject.accumulate("language", new JSONArray(Utils.languages));
			Bundle flags = new Bundle();
			// Later pages skip the request dialog. progressBar1 shows progress instead, and
			// refreshViews or a failure hides it.
			flags.putBoolean("showDialog", false);
			new TAPOSTWebServiceAsyncTask(getActivity(), flags,
				new TAListener() {
					@Override
					public void onTaskFailed(Bundle extras) {
						progressBar1.setVisibility(View.GONE);
						NotificationUtils.showNotificationToast(getActivity(), "No results found");
					}

					@Override
					public void onTaskCompleted(Bundle resultBundle) {
						String result = resultBundle.getString("LISTENER_BUNDLE_STRING");
						if (result != null && !TextUtils.isEmpty(result)) {
							try {
								fragmentData = new Gson().fromJson(result,
										TAUpcomingHolidaysVideoModel.class);
									// Shown in the same way as the first load, but through
									// refreshViews, which also clears the old heading and jumps to
									// the new rows.
									refreshViews();
							} catch (JsonSyntaxException e) {
								onTaskFailed(null);
							}
						}
					}
				},
				"https://www.lectures-service.example/android_webservice_2.php?action=getupcomingHolidays", jsonObject.toString())
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			} catch (JSONException je) {
			// Errors while building the request are only printed here, unlike the first load,
			// which also shows a toast.
			je.printStackTrace();
		}catch (NullPointerException ne){
			ne.printStackTrace();
		}
	}
}
