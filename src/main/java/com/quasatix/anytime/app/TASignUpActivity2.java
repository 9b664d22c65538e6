/*
 * Builds a registration screen whose dropdown choices come from a web service. onCreate starts a
 * request for the form definition, then looks up the form's views, marks most labels with a red
 * asterisk and sets up the action bar. When the request completes, the JSON reply is parsed into a
 * list of form models and bindContents gives the age, country, state, hear-about and gender
 * spinners their options. A failed request or a reply that cannot be parsed shows a toast and
 * closes the screen. onStart and onStop open and close an analytics session around the screen's
 * visible lifetime.
 */
package com.quasatix.anytime.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TARegistrationFormResponseModel;
import com.ixrivia.app.R;

import java.lang.reflect.Type;
import java.util.List;

public class TASignUpActivity2 extends Activity {

	/**
	 * Stays null until a reply parses; bindContents is its only reader, and each entry pairs a
	 * label with the option strings for one spinner.
	 */
	private List<TARegistrationFormResponseModel> mSignUpRegFormData;

	TextView textViewSignupRequiredFields;
	TextView textViewSignupFirstName;
	TextView textViewSignupLastName;
	TextView textViewSignupEmail;
	TextView textViewSignupConfirmEmail;
	TextView textViewSignupPassword;
	TextView textViewSignupConfirmPassword;
	TextView textViewSignupAgeRange;
	TextView textViewSignupCountry;
	TextView textViewSignupCity;
	TextView textViewSignupGender;
	TextView textViewSignupHearAbout;
	TextView textViewSignupStreetAddress;
	TextView textViewSignupState;

	EditText editTextSignUpFirstName;
	EditText editTextSignUpLastName;
	EditText editTextSignUpEmail;
	EditText editTextSignUpConfirmEmail;
	EditText editTextSignUpPassword;
	EditText editTextSignUpConfirmPassword;
	EditText editTextSignUpStreetAddress;
	EditText editTextSignUpCity;

	Spinner spinnerSignUpAgeRange;
	Spinner spinnerSignUpGender;
	Spinner spinnerSignUpCountry;
	Spinner spinnerSignUpState;
	Spinner spinnerSignUpHearAbout;

	LinearLayout linearLayoutAddnLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		// The listener gets one of two callbacks: the failure one closes the screen, and the
		// completion one reads the reply text from the bundle key "LISTENER_BUNDLE_STRING".
		TAWebServiceAsyncTask task = new TAWebServiceAsyncTask(TASignUpActivity2.this, null, new TAListener() {

			@Override
			public void onTaskFailed(Bundle response) {
				NotificationUtils
						.showNotificationToast(TASignUpActivity2.this,
								"Failed to fetch registration form. Please try again later.");
				// Without the fetched options the spinners would stay empty, so the screen is
				// closed rather than left half built.
				TASignUpActivity2.this.finish();
			}

			@Override
			public void onTaskCompleted(Bundle response) {
				// A missing response string leaves Gson returning null. The loop in bindContents
				// then throws, and a null label or option list does the same; an answer that is not
				// a list makes Gson throw. Each case ends up here and is handled as a failed fetch.
				try {
					String responseString = response
							.getString("LISTENER_BUNDLE_STRING");
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds TARegistrationFormResponseModel objects instead of generic maps.
					Type listType = new TypeToken<List<TARegistrationFormResponseModel>>() {
					}.getType();
					mSignUpRegFormData = new Gson().fromJson(responseString,
							listType);
					bindContents();
				} catch (NullPointerException | JsonSyntaxException e) {
					e.printStackTrace();
					// onTaskFailed ignores its argument, so passing null is enough to show the
					// toast and finish.
					onTaskFailed(null);
				}
			}
		}, "https://www.lecture-service.example/android_webservice_2.php?action=getRegistrationForm", false);
		// THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
		// behind them. The task starts before initVar, and bindContents reads spinner fields that
		// initVar assigns, so the completion callback has to arrive after onCreate returns.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

		// Has to follow setContentView, because the lookups inside search the layout that call
		// just inflated.
		initVar();

		getActionBar().setIcon(R.drawable.logo);
		// The up arrow's press arrives in onOptionsItemSelected as android.R.id.home, which closes
		// the screen.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg));
		getActionBar().setTitle("Register");
	}

	protected void bindContents() {
		// Entries are matched by label in the order of these tests. A label matching none of them
		// is skipped, and when two entries match the same spinner, the later one's adapter
		// replaces the earlier one's.
		for (TARegistrationFormResponseModel signUpFormData : mSignUpRegFormData) {
			// equalsIgnoreCase lets "Age" or "age" from the service match this branch.
			if (signUpFormData.getLabel().equalsIgnoreCase("AGE")) {
				ArrayAdapter<String> ageRangeAdapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_dropdown_item,
						signUpFormData.getOption());
				spinnerSignUpAgeRange.setAdapter(ageRangeAdapter);

			} else if (signUpFormData.getLabel().equalsIgnoreCase("COUNTRY")) {
				ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_dropdown_item,
						signUpFormData.getOption());
				spinnerSignUpCountry.setAdapter(countryAdapter);

			} else if (signUpFormData.getLabel().equalsIgnoreCase("STATE")) {
				ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_dropdown_item,
						signUpFormData.getOption());
				spinnerSignUpState.setAdapter(stateAdapter);

			} else if (signUpFormData.getLabel().contains("How did you")) {
				ArrayAdapter<String> hearAboutAdapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_dropdown_item,
						signUpFormData.getOption());
				spinnerSignUpHearAbout.setAdapter(hearAboutAdapter);

			} else if (signUpFormData.getLabel().equalsIgnoreCase("Gender")) {
				ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_dropdown_item,
						signUpFormData.getOptions());
				spinnerSignUpGender.setAdapter(genderAdapter);

			}
		}

	}

	private void initVar() {
		textViewSignupRequiredFields = (TextView) findViewById(R.id.textViewSignupRequiredFields);
		textViewSignupFirstName = (TextView) findViewById(R.id.textViewSignupFirstName);
		textViewSignupLastName = (TextView) findViewById(R.id.textViewSignupLastName);
		textViewSignupEmail = (TextView) findViewById(R.id.textViewSignupEmail);
		textViewSignupConfirmEmail = (TextView) findViewById(R.id.textViewSignupConfirmEmail);
		textViewSignupPassword = (TextView) findViewById(R.id.textViewSignupPassword);
		textViewSignupConfirmPassword = (TextView) findViewById(R.id.textViewSignupConfirmPassword);
		textViewSignupAgeRange = (TextView) findViewById(R.id.textViewSignupAgeRange);
		textViewSignupGender = (TextView) findViewById(R.id.textViewSignupGender);
		textViewSignupCity = (TextView) findViewById(R.id.textViewSignupCity);
		textViewSignupCountry = (TextView) findViewById(R.id.textViewSignupCountry);
		textViewSignupHearAbout = (TextView) findViewById(R.id.textViewSignupHearAbout);
		textViewSignupStreetAddress = (TextView) findViewById(R.id.textViewSignupStreetAddress);
		textViewSignupState = (TextView) findViewById(R.id.textViewSignupState);

		// Thirteen of the fourteen labels get an asterisk; the street address label keeps its
		// plain text.
		setTextViewMandatory(textViewSignupRequiredFields);
		setTextViewMandatory(textViewSignupFirstName);
		setTextViewMandatory(textViewSignupLastName);
		setTextViewMandatory(textViewSignupEmail);
		setTextViewMandatory(textViewSignupConfirmEmail);
		setTextViewMandatory(textViewSignupPassword);
		setTextViewMandatory(textViewSignupConfirmPassword);
		setTextViewMandatory(textViewSignupAgeRange);
		setTextViewMandatory(textViewSignupGender);
		setTextViewMandatory(textViewSignupCity);
		setTextViewMandatory(textViewSignupCountry);
		setTextViewMandatory(textViewSignupHearAbout);
		setTextViewMandatory(textViewSignupState);

		editTextSignUpFirstName = (EditText) findViewById(R.id.editTextSignUpFirstName);
		editTextSignUpLastName = (EditText) findViewById(R.id.editTextSignUpLastName);
		editTextSignUpEmail = (EditText) findViewById(R.id.editTextSignUpEmail);
		editTextSignUpConfirmEmail = (EditText) findViewById(R.id.editTextSignUpConfirmEmail);
		editTextSignUpPassword = (EditText) findViewById(R.id.editTextSignUpPassword);
		editTextSignUpConfirmPassword = (EditText) findViewById(R.id.editTextSignUpConfirmPassword);
		editTextSignUpStreetAddress = (EditText) findViewById(R.id.editTextSignUpStreetAddress);
		editTextSignUpCity = (EditText) findViewById(R.id.editTextSignUpCity);

		spinnerSignUpAgeRange = (Spinner) findViewById(R.id.spinnerSignUpAgeRange);
		spinnerSignUpGender = (Spinner) findViewById(R.id.spinnerSignUpGender);
		spinnerSignUpCountry = (Spinner) findViewById(R.id.spinnerSignUpCountry);
		spinnerSignUpHearAbout = (Spinner) findViewById(R.id.spinnerSignUpHearAbout);
		spinnerSignUpState = (Spinner) findViewById(R.id.spinnerSignUpState);

		linearLayoutAddnLayout = (LinearLayout) findViewById(R.id.linearLayoutAddnLayout);

	}

	// Appends a red asterisk to the label text
	void setTextViewMandatory(TextView textView) {
		// The label's current text is read each time, so marking the same label twice would give
		// it two asterisks.
		String text = textView.getText().toString();
		SpannableStringBuilder str = new SpannableStringBuilder();
		str.append(text);
		// For the text "City", start is 4 and end is 5, so the span covers only the asterisk.
		int start = str.length();
		str.append("*");
		int end = str.length();
		// 0xFFFF0000 is ARGB opaque red. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
		// either edge of the asterisk from turning red.
		str.setSpan(new ForegroundColorSpan(0xFFFF0000), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(str);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		// The donate item is drawn with a custom action view, which takes clicks itself instead of
		// passing them to the menu.
		final MenuItem item = menu.findItem(R.id.action_donate);

		View view = item.getActionView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the action view's click through the menu, so it reaches
				// onOptionsItemSelected as R.id.action_donate just as a plain menu item would.
				menu.performIdentifierAction(item.getItemId(), 0);
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closing the screen returns to whatever activity is below it in the back stack.
			finish();
			return true;
		case R.id.action_donate:
			NotificationUtils.showNotificationToast(this, "Donate coming soon!");
			return true;
		default:
			// Items not handled here go to the framework, which returns false for them.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry's session begins here and is ended in onStop, so each start has a matching end.
		FlurryAgent.onStartSession(this, Utils.FLURRY_API_KEY);
		Tracker t = App.getInstance().getDefaultTracker();
		// The screen name is the class's simple name, "TASignUpActivity2", and a screen view is
		// sent every time the activity becomes visible again.
		t.setScreenName(this.getClass().getSimpleName());
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the session opened in onStart, after the superclass has stopped the activity.
		FlurryAgent.onEndSession(this);
	}
}
