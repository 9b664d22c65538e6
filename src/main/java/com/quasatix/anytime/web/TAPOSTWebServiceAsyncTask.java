/*
 * Sends a JSON body by POST on a background thread and hands the raw response text to a
 * TAListener. The constructor reads two options from the bundle: showDialog (default true) and
 * avoidJSONVerify (default false). onPreExecute either fails fast when offline or shows a progress
 * dialog. onPostExecute dismisses the dialog, optionally checks that the reply parses, and then
 * calls onTaskCompleted or onTaskFailed.
 */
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TAPOSTWebServiceAsyncTask extends AsyncTask<Void, Void, String>{

	private Context mActivity;
	private TAListener mListener;
	private Bundle mBundle;
	private String requestURL;
	private InputStream inputStream;
	private String mJSONString;
	private boolean mShowDialog, avoidJSONVerify;
	public TAPOSTWebServiceAsyncTask(Context activity, Bundle bundle, TAListener listener, String requestURL, String postJson) {
		this.mActivity = activity;
		this.mListener = listener;
		this.mBundle = bundle;
		this.requestURL = requestURL;
		this.mJSONString = postJson;
		this.mShowDialog = true;

		if(bundle != null){
			// getBoolean falls back to true when the key is absent, so a dialog shows unless a
			// caller sets it to false.
			try{mShowDialog = bundle.getBoolean("showDialog", true);}catch(NullPointerException e){e.printStackTrace();}

			try{avoidJSONVerify = bundle.getBoolean("avoidJSONVerify");}catch(NullPointerException e){e.printStackTrace();}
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
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so onTaskFailed
			// is called only once, from here.
			cancel(true);
		}
		else if(mShowDialog){
			NotificationUtils.showProgressDialog(mActivity, "Please wait", "Loading..");
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null when any exception occurs, which onPostExecute then reports as a failure.
		String serverResponse = null;
		try {
			System.out.println("POST JSON: "+mJSONString);
			System.out.println("POST REQ: "+requestURL);
			URL urlToRequest = new URL(requestURL);
			HttpURLConnection connection = (HttpURLConnection) urlToRequest.openConnection();

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setChunkedStreamingMode(0);

			connection.addRequestProperty("Accept", "application/json");
			connection.addRequestProperty("Content-type", "application/json");
			
			OutputStream out = connection.getOutputStream();
			Utils.writeOnStream(out, mJSONString);

			InputStream stream = new BufferedInputStream(connection.getInputStream());
			serverResponse = Utils.readInputStream(stream);

			Log.e("API response", serverResponse);

		}catch(IllegalAccessError illegalAccess){
			illegalAccess.printStackTrace();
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

			if(!avoidJSONVerify){
				Gson gson = new Gson();
				// Parse only to check that the response is valid JSON
				try{
					// The parsed object is discarded; only a JsonParseException counts, and it
					// returns the raw text through onTaskFailed. A null response parses to null
					// without error and falls through to the check below.
					gson.fromJson(responseString, TARecentVideosModel.class);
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

			// Null and empty replies both go to onTaskFailed, with the same bundle key holding the
			// text.
			if(responseString == null || TextUtils.isEmpty(responseString)){
				mListener.onTaskFailed(bundleToSend);
				return;
			}

			mListener.onTaskCompleted(bundleToSend);

		} catch(NullPointerException nullPointerException){
			// Any null dereference in this method is turned into a failure callback carrying an
			// empty string.
			nullPointerException.printStackTrace();

			Bundle bundleToSend = new Bundle();
			bundleToSend.putString("LISTENER_BUNDLE_STRING", "");
			mListener.onTaskFailed(bundleToSend);
		}
	}
}
