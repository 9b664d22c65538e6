/*
 * Shows the speakers from a web service sorted by last name, with a keyword search and follow and
 * unfollow actions. startAsync posts the user id and languages and parses the reply into
 * fragmentData. It then narrows the list to ids passed in the arguments, if any, sorts it and
 * hands it to refreshViews. searchSpeakers fills searchedFragmentData the same way, and
 * refreshViews shows those results whenever that list is non-empty. The follow listener, the
 * unfollow listener and the login and password dialogs are static and reach the live screen
 * through the static mActivity and currentFragment fields, so onActivityCreated must run before
 * any of them fire.
 */
package com.quasatix.anytime.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.app.TASignUpActivity2;
import com.quasatix.anytime.fragments.videoplayer.TAForgotPasswordFragment;
import com.quasatix.anytime.fragments.videoplayer.TALoginFragment;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.Sidebar;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersListView;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.Speaker;
import com.quasatix.anytime.web.model.TASpeakersModel;
import com.ixrivia.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TASpeakersFragment extends TAFragment {

	/**
	 * Row view whose follow tap came while logged out. It is kept until the login dialog
	 * completes, replayed once, then cleared.
	 */
	private static View savedPendingView;
	private TASpeakersModel fragmentData;
	private View mFragment;
	private StickyListHeadersListView listView;
	private TASpeakersMainListAdapter adapter;
	private Sidebar indexBar;
	/**
	 * Static so that the static listeners and dialogs can reach the screen. Both this field and
	 * currentFragment are set in onActivityCreated and point at the last created instance.
	 */
	private static FragmentActivity mActivity;
	private static TASpeakersFragment currentFragment;
	private EditText editTextSpeakerMainSearch;
	/**
	 * Starts as an empty model. While its speaker list is non-empty, refreshViews and item clicks
	 * use it in place of fragmentData.
	 */
	private TASpeakersModel searchedFragmentData = new TASpeakersModel();
	private String searchString;
	private ArrayList<String> mSearchStringList;
	private TextWatcher searchWatcher;

	public static TextView indexScroller;
	/**
	 * Speaker ids taken from the arguments. Null means no filter, so every speaker the service
	 * returns is listed.
	 */
	private String[] toShow = null;

	/**
	 * Shared by every follow button. The button's tag must hold the speaker id as a String; any
	 * other tag type ends in the ClassCastException catch and nothing is sent.
	 */
	public static View.OnClickListener followSpeakerEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// When logged out (no login data, or a false status), the login dialog opens and
				// the tap is parked instead of sent, to be replayed by the login listener.
				if (!(Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())) {
					loginFragment.show(mActivity.getSupportFragmentManager(), null);
					savedPendingView = v;
					return;
				}

				String speakerId = (String) v.getTag();
				try {
					JSONObject jsonObject = new JSONObject();
					if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
						jsonObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
					}
					jsonObject.accumulate("language", new JSONArray(Utils.languages));
					// String concatenation turns a null tag into the text "null" instead of
					// failing.
					jsonObject.put("speakerid", "" + speakerId);

					new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

						// Both callbacks treat the reply alike. Any reply text containing "true"
						// counts as success: it reloads the list so the follow state is fetched
						// again, and it shows a toast. Any other reply is ignored without a
						// message.
						@Override
						public void onTaskFailed(Bundle data) {
							String resultData = data.getString("LISTENER_BUNDLE_STRING");
							if (resultData != null && !TextUtils.isEmpty(resultData)) {
								if (resultData.contains("true")) {
									currentFragment.startAsync();
									Toast.makeText(mActivity, "Speaker added to your following list", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onTaskCompleted(Bundle data) {
							String resultData = data.getString("LISTENER_BUNDLE_STRING");
							if (resultData != null && !TextUtils.isEmpty(resultData)) {
								if (resultData.contains("true")) {
									currentFragment.startAsync();
									Toast.makeText(mActivity, "Speaker added to your following list", Toast.LENGTH_SHORT).show();

								}
							}
						}
					},

					"https://www.lectures.example/android_webservice_2.php?action=getFollowSpeaker", jsonObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} catch (JSONException e) {
					// A JSON error, or a null along the login-data chain, drops the request after
					// printing the trace.
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends the same request as followSpeakerEvent but has no login gate, so when logged out the
	 * body goes without a userid.
	 */
	public static View.OnClickListener unfollowSpeakerEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				String speakerId = (String) v.getTag();
				try {
					JSONObject jsonObject = new JSONObject();
					if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
						jsonObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
					}
					jsonObject.accumulate("language", new JSONArray(Utils.languages));
					jsonObject.put("speakerid", "" + speakerId);

					new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

						// As with follow, a reply containing "true" in either callback reloads the
						// list and confirms the removal.
						@Override
						public void onTaskFailed(Bundle data) {
							String resultData = data.getString("LISTENER_BUNDLE_STRING");
							if (resultData != null && !TextUtils.isEmpty(resultData)) {
								if (resultData.contains("true")) {
									currentFragment.startAsync();
									Toast.makeText(mActivity, "Speaker removed from your following list", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onTaskCompleted(Bundle data) {
							String resultData = data.getString("LISTENER_BUNDLE_STRING");
							if (resultData != null && !TextUtils.isEmpty(resultData)) {
								if (resultData.contains("true")) {
									currentFragment.startAsync();
									Toast.makeText(mActivity, "Speaker removed from your following list", Toast.LENGTH_SHORT).show();
								}
							}
						}
					},

					"https://www.lectures.example/android_webservice_2.php?action=getUnFollowSpeaker", jsonObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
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

	/**
	 * Created once with the class, so every instance of this screen shares the one dialog.
	 */
	static TAForgotPasswordFragment forgotPassFragment = TAForgotPasswordFragment.newInstance(7, new TAListener() {

		@Override
		public void onTaskFailed(Bundle data) {

		}

		@Override
		public void onTaskCompleted(Bundle data) {
			// TA_REQ routes the dialog's outcome, matched ignoring case. The login request reopens
			// the shared login dialog, the signup request starts the sign-up activity, and any
			// other value does nothing.
			if (data.getString("TA_REQ").equalsIgnoreCase("TA_LOGIN_PASS_FRAG_REQ")) {
				loginFragment.show(mActivity.getSupportFragmentManager(), null);
			} else if (data.getString("TA_REQ").equalsIgnoreCase("TA_SIGNUP_FRAG_REQ")) {
				Intent intent = new Intent(mActivity, TASignUpActivity2.class);
				mActivity.startActivity(intent);
			}
		}
	});

	/**
	 * Shared static login dialog. Its completion listener handles both the routing requests and a
	 * plain finished login.
	 */
	static TALoginFragment loginFragment = TALoginFragment.newInstance(7, new TAListener() {

		@Override
		public void onTaskFailed(Bundle data) {

		}

		@Override
		public void onTaskCompleted(Bundle data) {

			try {
				// A bundle without TA_REQ makes getString return null, so equalsIgnoreCase throws;
				// the catch below handles that case.
				if (data.getString("TA_REQ").equalsIgnoreCase("TA_FORGOT_PASS_FRAG_REQ")) {
					forgotPassFragment.show(mActivity.getSupportFragmentManager(), null);
				} else if (data.getString("TA_REQ").equalsIgnoreCase("TA_SIGNUP_FRAG_REQ")) {
					Intent intent = new Intent(mActivity, TASignUpActivity2.class);
					mActivity.startActivity(intent);
				}
			} catch (NullPointerException e) {
				// No TA_REQ in the bundle: the login went through, so resume the pending follow
				if (savedPendingView != null) {
					// Replays the follow with the parked view, which now passes the login check.
					// Clearing it afterwards keeps a later login from following again.
					followSpeakerEvent.onClick(savedPendingView);
					savedPendingView = null;
				}
				// Reloads the list; with login data now set, the request carries the userid.
				currentFragment.startAsync();
			}
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mFragment = inflater.inflate(R.layout.fragment_speakers_main, container, false);

		// Arguments must be set, since getArguments returns null otherwise. Ids come joined by
		// dashes: "12-40-7" gives toShow {"12","40","7"}, while an empty or absent value leaves
		// toShow null.
		String speakerIds = getArguments().getString("speakerid", "");
		if (!TextUtils.isEmpty(speakerIds))
			toShow = speakerIds.split("-");
		listView = (StickyListHeadersListView) mFragment.findViewById(R.id.stickyListViewSpeakersMain);
		indexBar = (Sidebar) mFragment.findViewById(R.id.sideBar);
		editTextSpeakerMainSearch = (EditText) mFragment.findViewById(R.id.editTextSpeakerMainSearch);
		// Assigned on every onCreateView, so this static field points at the newest screen's view.
		indexScroller = (TextView) mFragment.findViewById(R.id.indexScroller);
		return mFragment;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		FlurryAgent.logEvent("Speaker");
		super.onActivityCreated(savedInstanceState);
		// The statics are set here, before the first load, because the static listeners and
		// dialogs use them.
		currentFragment = this;
		mActivity = getActivity();
		// The index bar stays hidden until initializeFragment runs after the first successful
		// load.
		indexBar.setVisibility(View.GONE);
		startAsync();
		this.showDedicationBanner(mFragment);

	}

	/**
	 * Loads the full speaker list. Each call sends a new request and, on success, rebuilds the
	 * adapter and rebinds the search field's listeners. It runs on start, after a confirmed follow
	 * or unfollow, and after login.
	 */
	void startAsync() {
		try {
			JSONObject jsonObject = new JSONObject();
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
				jsonObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
			}
			jsonObject.accumulate("language", new JSONArray(Utils.languages));

			new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener() {

				@Override
				public void onTaskFailed(Bundle data) {
					// Also reached with a null bundle when the reply fails to parse.
					NotificationUtils.showNotificationToast(getActivity(), "No results found");
				}

				@Override
				public void onTaskCompleted(Bundle data) {
					String resultData = data.getString("LISTENER_BUNDLE_STRING");
					// An empty or null reply leaves the current list and views untouched, with no
					// message.
					if (resultData != null && !TextUtils.isEmpty(resultData)) {
						try {
							fragmentData = new Gson().fromJson(resultData, TASpeakersModel.class);
							// The order matters. The filter runs on the raw list, the sort then
							// orders what is left, and refreshViews must get the sorted list
							// before the adapter is built.
							performFilter();
							performSort();
							refreshViews();
							initializeFragment();
						} catch (JsonSyntaxException e) {
							this.onTaskFailed(null);
						}
					}
				}

				// Keeps the speakers named in toShow, taking the first match for each id, in
				// toShow order. Ids with no match are skipped, and a repeated id adds the speaker
				// again. For example, toShow {"40","99"} over speakers 12 and 40 leaves just 40.
				// The sort afterwards replaces the toShow order.
				private void performFilter() {
					if (toShow == null)
						return;
					List<Speaker> toShowSpeakers = new ArrayList<Speaker>();
					List<Speaker> speakerList = fragmentData.getSpeakers();
					for (String speakerId : toShow) {
						for (int i = 0; i < speakerList.size(); i++) {
							if (speakerId.equals(speakerList.get(i).getId())) {
								toShowSpeakers.add(speakerList.get(i));
								break;
							}
						}
					}
					fragmentData.setSpeakers(toShowSpeakers);
				}

				// Runs after each successful load. The screen width in pixels is handed to the
				// index bar along with the list.
				private void initializeFragment() {

					DisplayMetrics dm = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
					int widthPixels = dm.widthPixels;
					indexBar.setVisibility(View.VISIBLE);
					indexBar.setListView(listView, widthPixels);

					editTextSpeakerMainSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Only the keyboard's search action starts a server search. Returning
							// false for other actions leaves them to the default handling.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {

								searchSpeakers(v.getText().toString());
								return true;
							}
							return false;
						}

					});

					// The watcher of an earlier load goes, so one watcher serves the field.
					editTextSpeakerMainSearch.removeTextChangedListener(searchWatcher);
					editTextSpeakerMainSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Clearing the field empties the search results, so refreshViews falls
							// back to fragmentData. Typing alone never starts a search.
							if (s.length() == 0) {
								searchedFragmentData.getSpeakers().clear();
								refreshViews();
							}
						}

						@Override
						public void afterTextChanged(Editable s) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
					});
				}

				private void performSort() {
					Collections.sort(fragmentData.getSpeakers(), new Comparator<Speaker>() {

						@Override
						public int compare(Speaker lhs, Speaker rhs) {

							try {
								// The order ignores case, so "de Vries" sorts before "Zimmer",
								// as the letter index reads them. A null last name sorts as an
								// empty one, first.
								String lhsLastName = lhs.getLastname() == null ? "" : lhs.getLastname();
								String rhsLastName = rhs.getLastname() == null ? "" : rhs.getLastname();

								// compareToIgnoreCase is folded to -1, 0 or 1. Speakers with equal
								// last names keep their order, since Collections.sort is stable.
								if (lhsLastName.compareToIgnoreCase(rhsLastName) > 0) {
									return 1;
								} else if (lhsLastName.compareToIgnoreCase(rhsLastName) < 0) {
									return -1;
								} else
									return 0;

							} catch (Exception e) {
								// Any error while comparing prints the trace and counts the two
								// speakers as equal.
								e.printStackTrace();
							}
							return 0;

						}
					});
				}
			},

			"https://www.lectures.example/android_webservice_2.php?action=getSpeakers", jsonObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshViews() {

		// A non-empty search result list takes priority over the full list. A new adapter is built
		// on every call.
		if (!searchedFragmentData.getSpeakers().isEmpty()) {
			adapter = new TASpeakersMainListAdapter(getActivity(), searchedFragmentData);
		} else {
			adapter = new TASpeakersMainListAdapter(getActivity(), fragmentData);
		}

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String speakerId;

				// Uses the same test as above, so position indexes the list the adapter was built
				// from.
				if (!searchedFragmentData.getSpeakers().isEmpty()) {
					speakerId = searchedFragmentData.getSpeakers().get(position).getId();
					FlurryAgent.logEvent("Speaker > " + (searchedFragmentData.getSpeakers().get(position).getName()));
				} else {
					speakerId = fragmentData.getSpeakers().get(position).getId();
					FlurryAgent.logEvent("Speaker > " + (fragmentData.getSpeakers().get(position).getName()));
				}

				Bundle args = new Bundle();
				args.putString("speakerid", speakerId);
				// The chosen id is passed under the speakerid key. Using replace plus
				// addToBackStack lets Back return to this list.
				TASpeakerDetailFragment newFrag = new TASpeakerDetailFragment();
				newFrag.setArguments(args);
				getFragmentManager().beginTransaction().replace(R.id.content_frame, newFrag).addToBackStack(null).commit();
			}
		});

	}

	/**
	 * Asks the service for speakers matching keyword. The results replace searchedFragmentData,
	 * are sorted by last name and shown, but are not narrowed by toShow. A reply with an empty
	 * speaker list leaves the search results empty, so refreshViews shows the full list again.
	 */
	private void searchSpeakers(String keyword) {
		try {
			JSONObject jsonObject = new JSONObject();
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
				jsonObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
			}
			jsonObject.accumulate("language", new JSONArray(Utils.languages));
			jsonObject.put("keyword", keyword);

			new TAPOSTWebServiceAsyncTask(mActivity, null, new TAListener() {

				@Override
				public void onTaskFailed(Bundle data) {
					NotificationUtils.showNotificationToast(getActivity(), "No results found");
				}

				@Override
				public void onTaskCompleted(Bundle data) {
					String resultData = data.getString("LISTENER_BUNDLE_STRING");
					if (resultData != null && !TextUtils.isEmpty(resultData)) {
						try {
							// Replaces any earlier search results instead of merging with them.
							searchedFragmentData = new Gson().fromJson(resultData, TASpeakersModel.class);
							performSort();
							refreshViews();
						} catch (JsonSyntaxException e) {
							this.onTaskFailed(null);
						}
					}
				}

				// Uses the same last-name order as the full list, except that errors here are
				// swallowed without a trace and count as equal.
				private void performSort() {
					Collections.sort(searchedFragmentData.getSpeakers(), new Comparator<Speaker>() {

						@Override
						public int compare(Speaker lhs, Speaker rhs) {

							try {
								String lhsLastName = lhs.getLastname() == null ? "" : lhs.getLastname();
								String rhsLastName = rhs.getLastname() == null ? "" : rhs.getLastname();

								if (lhsLastName.compareToIgnoreCase(rhsLastName) > 0) {
									return 1;
								} else if (lhsLastName.compareToIgnoreCase(rhsLastName) < 0) {
									return -1;
								} else
									return 0;

							} catch (Exception e) {
							}
							return 0;

						}
					});
				}
			},

			"https://www.lectures.example/android_webservice_2.php?action=getSearchSpeakers", jsonObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}
}
