/*
 * Shows a dialog that takes an email address, posts it to the password-reset web service and
 * reports the service's reply as a toast. Views are looked up in onCreateView through initVar, and
 * listeners are wired later in onActivityCreated, so bindContents depends on those fields already
 * being set. The Log In and Sign Up buttons open nothing themselves. They hand a TA_REQ string to
 * the listener given at construction and close the dialog, so the host chooses what comes next.
 */
package com.quasatix.anytime.fragments.videoplayer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.flurry.android.FlurryAgent;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.ixrivia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TAForgotPasswordFragment extends DialogFragment {
	private EditText editTextForgotPassEmail;
	private ImageButton imageButtonForgotPassSubmit;
	private Button buttonForgotPassLogIn;
	private Button buttonForgotPassSignUp;

	/**
	 * Host callback set only through the constructor and not saved in the arguments. An instance
	 * rebuilt through the empty constructor has none, and its navigation buttons then only dismiss
	 * the dialog.
	 */
	private TAListener mLoginDialogListener;

	private View mFragmentView;

	public TAForgotPasswordFragment() {

	}

	public TAForgotPasswordFragment(TAListener vListener) {
		mLoginDialogListener = vListener;
	}

	/**
	 * Stores num in the arguments, and onCreate reads it back to choose the dialog style.
	 */
	public static TAForgotPasswordFragment newInstance(int num,
			TAListener vListener) {
		TAForgotPasswordFragment f = new TAForgotPasswordFragment(vListener);

		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	int mNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments().getInt("num");
		FlurryAgent.logEvent("Forgot Password");
		// Pick a style based on the num.
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		// Maps num onto a style. For example, num 3 gives (3 - 1) % 6 = 2, which is
		// STYLE_NO_FRAME. Num 1 gives 0, matches no case and keeps STYLE_NORMAL with theme 0.
		switch ((mNum - 1) % 6) {
		case 1:
			style = DialogFragment.STYLE_NO_TITLE;
			break;
		case 2:
			style = DialogFragment.STYLE_NO_FRAME;
			break;
		case 3:
			style = DialogFragment.STYLE_NO_INPUT;
			break;
		case 4:
			style = DialogFragment.STYLE_NORMAL;
			theme = android.R.style.Theme_Holo;
			break;
		case 5:
			style = DialogFragment.STYLE_NORMAL;
			theme = android.R.style.Theme_Holo_Light_Dialog;
			break;
		case 6:
			style = DialogFragment.STYLE_NO_TITLE;
			theme = android.R.style.Theme_Holo_Light;
			break;
		case 7:
			style = DialogFragment.STYLE_NO_FRAME;
			theme = android.R.style.Theme_Holo_Light_Panel;
			break;
		case 8:
			style = DialogFragment.STYLE_NORMAL;
			theme = android.R.style.Theme_Holo_Light;
			break;
		}
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mFragmentView = inflater.inflate(R.layout.fragment_forgot_pass, null);

		// requestFeature has to be called before the window's content is set, which is why it runs
		// while the view is being created.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		initVar();

		return mFragmentView;
	}

	private void initVar() {
		editTextForgotPassEmail = (EditText) mFragmentView
				.findViewById(R.id.editTextForgotPassEmail);
		imageButtonForgotPassSubmit = (ImageButton) mFragmentView
				.findViewById(R.id.imageButtonForgotPassSubmit);

		buttonForgotPassLogIn = (Button) mFragmentView
				.findViewById(R.id.buttonForgotPassLogIn);
		buttonForgotPassSignUp = (Button) mFragmentView
				.findViewById(R.id.buttonForgotPassSignUp);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners are attached here, after onCreateView has filled in the view fields through
		// initVar.
		bindContents();
	}

	private void bindContents() {
		imageButtonForgotPassSubmit.setOnClickListener(new View.OnClickListener() {

			private String username;

			@Override
			public void onClick(View v) {
				username = editTextForgotPassEmail.getText().toString();
				// Empty input and a malformed address each get their own toast, and only a valid
				// email reaches the request.
				if (username != null && !TextUtils.isEmpty(username)) {
					if (Utils.isEmailValid(username)) {
						try {
							JSONObject postdata = new JSONObject();
							postdata.put("username", username);
							// Posts {"username": email} as a JSON string on the thread pool
							// executor, so the request runs in parallel and does not wait behind
							// other AsyncTasks.
							new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener() {

								@Override
								public void onTaskFailed(Bundle argBundle) {
									NotificationUtils
											.showNotificationToast(
													getActivity(),
													"Process not successful. Please retry with valid email address");
								}

								@Override
								public void onTaskCompleted(Bundle argBundle) {
									// The reply is read from LISTENER_BUNDLE_STRING and must be a
									// JSON object with an output string, which is shown to the
									// user unchanged.
									String response = argBundle
											.getString("LISTENER_BUNDLE_STRING");

									try {
										JSONObject object = new JSONObject(
												response);
										String output = object
												.getString("output");

										NotificationUtils.showNotificationToast(
												getActivity(), output);
										// The field is cleared only after a reply that parsed, so
										// on any failure the typed address stays.
										editTextForgotPassEmail.setText("");

									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that is not JSON or has no output field ends in
										// the same toast as a failed request.
										onTaskFailed(null);
									}
								}
							},
									"https://www.lectures.example/android_webservice_2.php?action=getResetpassword",
									postdata.toString())
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											(Void[]) null);
						} catch (JSONException e) {
							e.printStackTrace();
							NotificationUtils.showNotificationToast(
									getActivity(),
									"Please re-enter Username and Password");
						} catch (NullPointerException e) {
							e.printStackTrace();
							NotificationUtils.showNotificationToast(
									getActivity(),
									"Please re-enter Username and Password");
						}

					} else {
						NotificationUtils.showNotificationToast(getActivity(),
								"Please enter a valid Email address");
					}
				} else {
					NotificationUtils.showNotificationToast(getActivity(),
							"Please fill in your Email address");
				}
			}
		});

		buttonForgotPassLogIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes TA_LOGIN_PASS_FRAG_REQ under TA_REQ to the host before dismissing, and
				// the listener decides what to open.
				bundle.putString("TA_REQ",
						"TA_LOGIN_PASS_FRAG_REQ");
				if (mLoginDialogListener != null) {
					mLoginDialogListener.onTaskCompleted(bundle);
				}
				getDialog().dismiss();
			}
		});
		buttonForgotPassSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("TA_REQ",
						"TA_SIGNUP_FRAG_REQ");
				if (mLoginDialogListener != null) {
					mLoginDialogListener.onTaskCompleted(bundle);
				}
				getDialog().dismiss();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		final Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Dims the activity behind the dialog to 75 percent. This is done in onStart because the
		// dialog's window exists by then.
		wlp.dimAmount = 0.75f;
		wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
	}
}
