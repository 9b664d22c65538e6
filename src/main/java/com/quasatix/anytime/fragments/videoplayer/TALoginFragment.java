/*
 * Shows the login dialog. It prefills a saved username, posts the username with device and app
 * details to the login service, and on success stores the raw reply, notifies the host and sends
 * the device's GCM registration id with the user's ID to the backend. The parsed reply is kept
 * globally through Utils.setLoginData and read back through Utils.getLoginData. Views are found in
 * onCreateView, while prefs is created in onActivityCreated just before bindContents, which needs
 * it. The Sign Up and Forgot Password buttons only pass a TA_REQ string to the host listener and
 * close the dialog.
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
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.quasatix.anytime.app.notification.gcm.GCMUtils;
import com.quasatix.anytime.utils.ImageLoader;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TALoginResponse;
import com.ixrivia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TALoginFragment extends DialogFragment {
	private EditText editTextLoginUsername;
	private ImageButton imageButtonLoginButton;
	private Button buttonLoginSignUp;
	private Button buttonLoginForgotPass;
	/**
	 * Only this username key is read in this class, and only to prefill the field.
	 */
	public final static String TA_USERNAME_KEY = "TA_USERNAME_KEY";
	public final static String TA_PASSWORD_KEY = "TA_PASSWORD_KEY";
	/**
	 * Stores the whole JSON login reply after a successful login.
	 */
	public final static String TA_LOGINED_USER_DEATILS_KEY = "TA_LOGINED_USER_DEATILS_KEY";
	/**
	 * Created in onActivityCreated, and both bindContents and the login callback read it, so
	 * neither may run earlier.
	 */
	private PreferenceStorage prefs;
	private TAListener mLoginDialogListener;

	private View mFragmentView;

	public TALoginFragment() {

	}

	public TALoginFragment(TAListener vListener) {
		mLoginDialogListener = vListener;
	}

	/**
	 * Only num goes into the arguments. The listener lives in a field and is lost if the fragment
	 * is recreated through the empty constructor.
	 */
	public static TALoginFragment newInstance(int num, TAListener vListener) {
		TALoginFragment f = new TALoginFragment(vListener);

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	int mNum;

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments().getInt("num");
		FlurryAgent.logEvent("Login");
		// Pick a style based on the num.
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		// For example, num 2 gives (2 - 1) % 6 = 1, which is STYLE_NO_TITLE. Num 1 gives 0,
		// matches no case and leaves STYLE_NORMAL with theme 0.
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

		// Inflating against container with attachToRoot false keeps the root's layout params
		// without adding the view to container.
		mFragmentView = inflater.inflate(R.layout.fragment_login, container,
				false);

		// The title feature has to be dropped before the window's content is set, so this happens
		// during view creation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		initVar();
		ImageView iv = (ImageView) mFragmentView
				.findViewById(R.id.login_banner);
		// Loads the banner into login_banner from a fixed address each time the view is created.
		ImageLoader imgLoader = new ImageLoader(getActivity());
		String imgUrl = "https://files.lectures.example/flash/mobileapp/login_banner.jpg";
		imgLoader.displayImage(imgUrl, iv, 0);
		return mFragmentView;
	}

	private void initVar() {
		editTextLoginUsername = (EditText) mFragmentView
				.findViewById(R.id.editTextLoginUsername);
		imageButtonLoginButton = (ImageButton) mFragmentView
				.findViewById(R.id.imageButtonLoginButton);
		buttonLoginSignUp = (Button) mFragmentView
				.findViewById(R.id.buttonLoginSignUp);
		buttonLoginForgotPass = (Button) mFragmentView
				.findViewById(R.id.buttonLoginForgotPass);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prefs = new PreferenceStorage(getActivity());
		bindContents();
	}

	private void bindContents() {
		// Prefills the field only when the stored username is non-empty; otherwise the field is
		// left untouched.
		if (!TextUtils.isEmpty(prefs.getData(TA_USERNAME_KEY, ""))) {
			editTextLoginUsername.setText(prefs.getData(TA_USERNAME_KEY, ""));
		}

		imageButtonLoginButton.setOnClickListener(new View.OnClickListener() {

			private String username;

			@Override
			public void onClick(View v) {
				username = editTextLoginUsername.getText().toString();
				// Only emptiness is checked here, and the username is sent without the email
				// validation the reset dialog applies.
				if (username != null && !TextUtils.isEmpty(username)) {
					try {
						JSONObject postdata = new JSONObject();
						postdata.put("username", username);
						// The payload carries username, a fixed password value, the registration
						// id, the platform and the app version name.
						postdata.put("password", "password");
						postdata.put("device_id",
								GCMUtils.getRegistrationId(getActivity()));
						postdata.put("platform", "android");
						postdata.put("version",
								GCMUtils.getAppVersionName(getActivity()));

						// Posts the JSON on the thread pool executor, and success and failure both
						// come back through this anonymous TAListener.
						new TAPOSTWebServiceAsyncTask(getActivity(), null,
								new TAListener() {

									@Override
									public void onTaskFailed(Bundle argBundle) {
										System.out.println("argBundle"
												+ argBundle.toString());
										NotificationUtils.showNotificationToast(
												getActivity(),
												"Could not log in. Please try again later.");
									}

									@Override
									public void onTaskCompleted(Bundle argBundle) {
										String response = argBundle
												.getString("LISTENER_BUNDLE_STRING");

										Gson gson = new Gson();
										// The parsed reply replaces the global login data before
										// the status is checked, so a failed attempt also
										// overwrites earlier login data.
										Utils.setLoginData(gson.fromJson(
												response,
												TALoginResponse.class));

										// A true status saves the raw JSON, tells the host with a
										// null bundle, closes the dialog and only then sends the
										// registration id with the login ID to the backend.
										if (Utils.getLoginData()
												.getLoginStatus()) {
											// Success
											prefs.saveData(
													TA_LOGINED_USER_DEATILS_KEY,
													response);
											// The host gets null here, while the navigation
											// buttons pass a TA_REQ bundle, so a listener can tell
											// a completed login from a navigation request.
											if (mLoginDialogListener != null) {
												mLoginDialogListener
														.onTaskCompleted(null);
											}

											getDialog().dismiss();
											GCMUtils.sendRegistrationIdToBackend(
													getActivity(),
													GCMUtils.getRegistrationId(getActivity()),
													Utils.getLoginData()
															.getLogin().getID()
															+ "");
										} else {
											// Failure

											try {

												// On failure the reply is parsed again by hand to
												// read login.error. A non-empty error is shown
												// unchanged, and an empty one becomes Invalid
												// Username.
												JSONObject object = new JSONObject(
														response);
												JSONObject loginObject = object
														.getJSONObject("login");

												String errorMessage = loginObject
														.getString("error");
												if (!TextUtils
														.isEmpty(errorMessage)) {
													NotificationUtils
															.showNotificationToast(
																	getActivity(),
																	errorMessage);
												} else {
													NotificationUtils
															.showNotificationToast(
																	getActivity(),
																	"Invalid Username");
												}
											} catch (JSONException e) {
												// A reply without a login object or an error field
												// also ends in Invalid Username.
												NotificationUtils
														.showNotificationToast(
																getActivity(),
																"Invalid Username");
											}
										}
									}
								},
								"https://www.lectures.example/android_webservice_2.php?action=login",
								postdata.toString())
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										(Void[]) null);
					} catch (JSONException e) {
						// Errors while building the payload or task end in a toast instead of a
						// crash.
						e.printStackTrace();
						NotificationUtils.showNotificationToast(getActivity(),
								"Please re-enter Username");
					} catch (NullPointerException e) {
						e.printStackTrace();
						NotificationUtils.showNotificationToast(getActivity(),
								"Please re-enter Username");
					}
				} else {
					NotificationUtils.showNotificationToast(getActivity(),
							"Please fill in your Email");
				}
			}
		});

		// Forwards TA_FORGOT_PASS_FRAG_REQ to the host and closes this dialog. With no listener
		// set, the dialog only closes.
		buttonLoginForgotPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("TA_REQ",
						"TA_FORGOT_PASS_FRAG_REQ");
				if (mLoginDialogListener != null) {
					mLoginDialogListener.onTaskCompleted(bundle);
				}
				getDialog().dismiss();
			}
		});

		buttonLoginSignUp.setOnClickListener(new View.OnClickListener() {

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
		// Dims the activity behind the dialog to 75 percent once the dialog window exists.
		final Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.dimAmount = 0.75f;
		wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
	}
}
