package com.quasatix.anytime.web;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.model.TARecentVideosModel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET counterpart of TAPOSTWebServiceAsyncTask, with the same listener contract: the answer goes
 * to the listener under "LISTENER_BUNDLE_STRING".
 */
public class TAWebServiceAsyncTask extends AsyncTask<Void, Void, String>{

	private Context mActivity;
	private TAListener mListener;
	private Bundle mBundle;
	private String requestURL;
	private boolean mShowDialog, mVerifyJSON;

	/**
	 * The dialog is shown unless the bundle sets showDialog to false. verifyJSON checks that the
	 * answer parses as a JSON object; pass false for answers that are a top-level array.
	 */
	public TAWebServiceAsyncTask(Context activity, Bundle bundle, TAListener listener, String requestURL, boolean verifyJSON) {
		this.mActivity = activity;
		this.mListener = listener;
		this.mBundle = bundle;
		this.requestURL = requestURL;
		this.mVerifyJSON = verifyJSON;
		this.mShowDialog = true;

		if(bundle != null){
			mShowDialog = bundle.getBoolean("showDialog", true);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if(!Utils.isNetworkAvailable(mActivity)){
			NotificationUtils.showNotificationToast(mActivity, "No internet connection.");
			Bundle errorBundle  = new Bundle();
			errorBundle.putBoolean(TAWebServiceConstants.TA_NO_INTERNET_CONNECTION, true);
			mListener.onTaskFailed(errorBundle);
			// As in the POST task, a cancelled task never reaches onPostExecute.
			cancel(true);
		}
		else if(mShowDialog){
			NotificationUtils.showProgressDialog(mActivity, "Please wait", "Loading..");
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// Stays null on any failure, and onPostExecute reports null as a failure.
		String serverResponse = null;
		try {
			System.out.println("GET REQ: "+requestURL);
			URL urlToRequest = new URL(requestURL);
			HttpURLConnection connection = (HttpURLConnection) urlToRequest.openConnection();

			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.addRequestProperty("Accept", "application/json");

			InputStream stream = new BufferedInputStream(connection.getInputStream());
			serverResponse = Utils.readInputStream(stream);

			Log.e("API response", serverResponse);

		}catch (IOException exception) {
			exception.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return serverResponse;
	}

	@Override
	protected void onPostExecute(String responseString) {
		super.onPostExecute(responseString);
		try {
			NotificationUtils.dismissProgressDialog();

			if(mVerifyJSON){
				// Parsed only to check that the answer is a JSON object; the result is thrown away.
				try{
					new Gson().fromJson(responseString, TARecentVideosModel.class);
				}
				catch(JsonParseException exception){
					exception.printStackTrace();
					Bundle bundleToSend = new Bundle();
					bundleToSend.putString("LISTENER_BUNDLE_STRING", responseString);
					mListener.onTaskFailed(bundleToSend);
					return;
				}
			}

			Bundle bundleToSend = new Bundle();
			bundleToSend.putString("LISTENER_BUNDLE_STRING", responseString);

			if(responseString == null || TextUtils.isEmpty(responseString)){
				mListener.onTaskFailed(bundleToSend);
				return;
			}

			mListener.onTaskCompleted(bundleToSend);

		} catch(NullPointerException nullPointerException){
			nullPointerException.printStackTrace();

			Bundle bundleToSend = new Bundle();
			bundleToSend.putString("LISTENER_BUNDLE_STRING", "");
			mListener.onTaskFailed(bundleToSend);
		}
	}
}
