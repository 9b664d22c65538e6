/*
 * Shows the signed-in user's profile as a list of label and value rows under a header that holds
 * an edit button. Each onResume posts a request for the profile. The reply, a JSON array of form
 * fields, is kept both as Gson models and as a raw JSONArray, and refreshViews filters the raw
 * array before handing it to TAProfileViewListAdapter. Because the fetch repeats on every resume,
 * the shown values reload when the user comes back from the edit screen. The edit button opens
 * that screen only for a logged-in user and otherwise shows the main activity's login dialog.
 */
package com.quasatix.anytime.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.app.TAProfileEditActivity;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TARegistrationFormResponseModel;
import com.ixrivia.app.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAProfileViewFragment extends TAFragment {

	private View mFragment;

	private Object mSignUpRegFormData;
	private JSONArray mSignUpJsonArray;
	/**
	 * Rebuilt from scratch on every refresh, so repeated replies do not pile up duplicate fields.
	 */
	private JSONArray mRequiredSignUpJsonArray = new JSONArray();

	private ListView listViewProfileView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mFragment = inflater.inflate(R.layout.fragment_profile_view, null);
		FlurryAgent.logEvent("Profile View");
		listViewProfileView = (ListView) mFragment.findViewById(R.id.listViewProfileView);

		View header = inflater.inflate(R.layout.profile_view_header_layout, null);
		ImageButton imgBtnEdit = (ImageButton) header.findViewById(R.id.imageButtonEdit);
		imgBtnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Profile > Edit");
				if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
					Intent editProfileIntent = new Intent(getActivity(), TAProfileEditActivity.class);
					startActivity(editProfileIntent);
				} else {
					// This cast means the fragment must be hosted by TAMainActivity for a
					// logged-out click to work.
					TAMainActivity mainActivity = (TAMainActivity) getActivity();
					mainActivity.loginFragment.show(getFragmentManager(), null);
					NotificationUtils.showNotificationToast(getActivity(), "Please log in to access your Profile.");
				}

			}
		});

		// The header is added here, before refreshViews sets any adapter, because on older
		// platform versions ListView rejects addHeaderView once an adapter is set.
		listViewProfileView.addHeaderView(header);

		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		bindContentsAndActions();
	}

	private void bindContentsAndActions() {
		try {
			// Getting Data from Web Service
			JSONObject requestJSONObject = new JSONObject();
			if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus()) {
				requestJSONObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
			}
			requestJSONObject.accumulate("language", new JSONArray(Utils.languages));

			Bundle bundle = new Bundle();
			bundle.putBoolean("avoidJSONVerify", true);
			TAPOSTWebServiceAsyncTask webServiceAsyncTask = new TAPOSTWebServiceAsyncTask(getActivity(), bundle, new TAListener() {

				@Override
				public void onTaskFailed(Bundle bundle) {
					NotificationUtils.showNotificationToast(getActivity(), "Failed to fetch profile details. Please try again later.");
				}

				@Override
				public void onTaskCompleted(Bundle bundle) {
					try {
						String receivedStringResponseFromServer = bundle.getString("LISTENER_BUNDLE_STRING");
						Type type = new TypeToken<List<TARegistrationFormResponseModel>>() {
						}.getType();
						// The Gson parse also serves as the syntax check: a malformed reply throws
						// JsonSyntaxException and ends in the failure toast.
						mSignUpRegFormData = new Gson().fromJson(receivedStringResponseFromServer, type);
						try {
							// If this parse fails, mSignUpJsonArray keeps the previous reply. On
							// the first load it stays null, so refreshViews throws a
							// NullPointerException, which the outer catch turns into the failure
							// toast.
							mSignUpJsonArray = new JSONArray(receivedStringResponseFromServer);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						refreshViews();
					} catch (NullPointerException npe) {
						npe.printStackTrace();
						onTaskFailed(null);
					} catch (JsonSyntaxException jse) {
						jse.printStackTrace();
						onTaskFailed(null);
					}
				}
			}, "https://www.lectures.example/android_webservice_2.php?action=getProfileofUser", requestJSONObject.toString());
			webServiceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		showDedicationBanner(mFragment);
	}

	@Override
	public void refreshViews() {

		mRequiredSignUpJsonArray = new JSONArray();
		for (int i = 0; i < mSignUpJsonArray.length(); i++) {
			try {
				JSONObject json = mSignUpJsonArray.getJSONObject(i);
				// Drops password fields, expandable dropdowns and any field whose Label contains
				// "Confirm". The type test ignores case, but the Label test does not. A field
				// lacking "type", or lacking "Label" when its type is not excluded, throws
				// JSONException and is skipped, so every kept field has both keys.
				if (!(json.getString("type").equalsIgnoreCase("password") || json.getString("type").equalsIgnoreCase("expandableDropdown")
						|| json.getString("Label").contains("Confirm"))) {

					mRequiredSignUpJsonArray.put(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (listViewProfileView != null) {
			// A new adapter is created on each refresh, while the header view added in
			// onCreateView stays in place.
			listViewProfileView.setAdapter(new TAProfileViewListAdapter(getActivity(), mRequiredSignUpJsonArray));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
