package com.quasatix.anytime.web;

import android.content.Context;
import android.os.Bundle;

import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET counterpart of TAPOSTWebServiceAsyncTask: the same dialog, connection check and listener
 * contract, with the request sent as a GET.
 */
public class TAWebServiceAsyncTask extends TAPOSTWebServiceAsyncTask {

	private String requestURL;

	/**
	 * verifyJSON checks that the answer parses as a JSON object; pass false for answers that are a
	 * top-level array.
	 */
	public TAWebServiceAsyncTask(Context activity, Bundle bundle, TAListener listener, String requestURL, boolean verifyJSON) {
		super(activity, withVerify(bundle, verifyJSON), listener, requestURL, null);
		this.requestURL = requestURL;
	}

	private static Bundle withVerify(Bundle bundle, boolean verifyJSON) {
		Bundle options = bundle == null ? new Bundle() : new Bundle(bundle);
		options.putBoolean("avoidJSONVerify", !verifyJSON);
		return options;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null on any failure, and onPostExecute reports null as a failure.
		String serverResponse = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
			connection.addRequestProperty("Accept", "application/json");
			serverResponse = Utils.readInputStream(new BufferedInputStream(connection.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverResponse;
	}
}
