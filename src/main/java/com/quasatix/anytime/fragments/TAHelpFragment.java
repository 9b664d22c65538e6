/*
 * Shows help questions fetched from a web service, each expandable to reveal its answer, plus a
 * button that opens a support email. onActivityCreated builds a JSON request and posts it on the
 * thread-pool executor. On completion, Gson parses the response into TAFaqModel and initVar adds
 * one row per question to helpMain. Each row gets its own HelpItemOnClickListener, which toggles
 * that row between collapsed and expanded. The callback uses the view and inflater stored in
 * onCreateView, so that method must have run before the request starts.
 */
package com.quasatix.anytime.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TAFaqModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAHelpFragment extends TAFragment {

	private View mFragment;
	private TAFaqModel fragmentData;
	private LayoutInflater mInflater;
	private LinearLayout helpMain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both are kept because initVar, run later from the web callback, looks up helpMain in
		// this view and inflates rows with this inflater.
		mFragment = inflater.inflate(R.layout.fragment_help, null);
		mInflater = inflater;
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			JSONObject postData = new JSONObject();

			// userid is sent only for a logged-in user; otherwise the request carries only
			// language and device.
			if (Utils.getLoginData() != null
					&& Utils.getLoginData().getLoginStatus())
				postData.put("userid", "" + Utils.getLoginData()
						.getLogin().getID());
			// On a key not yet present, accumulate stores the value just as put does, so
			// "language" holds one JSONArray built from the app's language list.
			postData.accumulate("language", new JSONArray(Utils.languages));

			postData.put("device", "android");

			new TAPOSTWebServiceAsyncTask(getActivity(),
					null, new TAListener() {

						@Override
						public void onTaskFailed(Bundle data) {
							// Reached when the request fails, and also through onTaskFailed(null)
							// when the response is not valid JSON for TAFaqModel.
							NotificationUtils.showNotificationToast(TAHelpFragment.this.getActivity(), "No result found. Please try again later.");
						}

						@Override
						public void onTaskCompleted(Bundle data) {
							String response = data
									.getString("LISTENER_BUNDLE_STRING");

							// A null or empty response does nothing: no rows are added and no
							// toast is shown.
							if (response != null && !TextUtils.isEmpty(response)) {
								try {
									fragmentData = new Gson().fromJson(
											response, TAFaqModel.class);
									initVar();
								} catch (JsonSyntaxException e) {
									onTaskFailed(null);
								}
							}

						}
					}, "https://www.lectures-service.example/android_webservice_2.php?action=getFaq", postData.toString()).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		((Button) mFragment.findViewById(R.id.helpSupport))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_VIEW with a mailto URI lets the user's mail app open a message to
						// the support address with an empty subject and body.
						final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
						emailIntent.setData(Uri.parse("mailto:?subject=&body=&to=info@lectures-service.example"));
						startActivity(emailIntent);
					}
				});

		showDedicationBanner(mFragment);
	}

	private void initVar() {
		// The title and the analytics event are set only once answers have arrived and parsed.
		getActivity().setTitle("Help");

		FlurryAgent.logEvent("Help");
		
		helpMain = (LinearLayout) mFragment.findViewById(R.id.helpMain);

		// Rows are appended, not replaced, so each call of initVar adds another full set of
		// questions to helpMain.
		for (int i = 0; i < fragmentData.getFaqQuestion().size(); i++) {

			View v = mInflater.inflate(R.layout.fragment_help_item, null);

			View helpItem = v.findViewById(R.id.helpitem);
			TextView head = (TextView) v.findViewById(R.id.textViewHelpHead);
			// The "" + prefix turns a null question or answer into the text "null" rather than
			// passing null to setText.
			head.setText("" + fragmentData.getFaqQuestion().get(i).getQuestion());

			ImageView imageViewHelpMinus = (ImageView) v
					.findViewById(R.id.imageViewHelpMinus);

			TextView body = (TextView) v.findViewById(R.id.textViewHelpBody);
			body.setText("" + fragmentData.getFaqQuestion().get(i).getAnswer());

			helpItem.setOnClickListener(new HelpItemOnClickListener(helpItem, head,
					imageViewHelpMinus, body));

			helpMain.addView(v);

		}

	}

	class HelpItemOnClickListener implements View.OnClickListener {

		private View helpitem;
		private TextView head;
		private ImageView imageView;
		private TextView body;

		/**
		 * False means the next click expands the row; each click flips it.
		 */
		boolean isChecked = false;

		public HelpItemOnClickListener(View helpitem, TextView head,
				ImageView imageView, TextView body) {
			this.helpitem = helpitem;
			this.head = head;
			this.imageView = imageView;
			this.body = body;
		}

		@Override
		public void onClick(View v) {

			if (isChecked) {
				isChecked = false;
				// Collapsing restores the app background and the plus icon and hides the answer
				// with GONE, so the answer also gives up its space.
				helpitem.setBackgroundColor(getResources().getColor(
						R.color.app_bg));
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.plus));
				body.setVisibility(View.GONE);
			} else {
				// Expanding sets a white background and the minus icon and shows the answer.
				isChecked = true;
				helpitem.setBackgroundColor(getResources().getColor(
						android.R.color.white));
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.minus));
				body.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Left empty, so any refresh requested through TAFragment does nothing here; questions load
	 * only from onActivityCreated.
	 */
	@Override
	public void refreshViews() {

	}

}
