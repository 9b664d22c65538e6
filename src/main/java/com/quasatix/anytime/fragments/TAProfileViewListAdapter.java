/*
 * Lists profile form fields as label and value rows, one row per entry of the given JSONArray,
 * reusing recycled row views.
 */
package com.quasatix.anytime.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TAProfileViewListAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	private JSONArray mSignUpJsonArray;

	public TAProfileViewListAdapter(Activity activity, JSONArray profileFields) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Holds the caller's array by reference; the profile fragment builds a fresh array for
		// each refresh.
		mSignUpJsonArray = profileFields;

	}

	public int getCount() {
		return mSignUpJsonArray.length();
	}

	public Object getItem(int position) {
		// Returns null for every row, because getView reads the fields straight from the array.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;

		if (convertView == null)
			mView = inflater.inflate(R.layout.profile_view_list_item, null);
		else
			mView = convertView;

		TextView txtViewTitle = (TextView) mView.findViewById(R.id.textViewProfileInfo);
		TextView txtViewValue = (TextView) mView.findViewById(R.id.textViewProfileValue);

		try {
			// A missing "Label" throws before either text is set, which leaves a recycled row's
			// old texts. Fields passed by the profile fragment always have a Label.
			txtViewTitle.setText(mSignUpJsonArray.getJSONObject(position).getString("Label") + ":");
			// If "value" is missing, the value shows empty, not whatever text a recycled view
			// held.
			txtViewValue.setText(mSignUpJsonArray.getJSONObject(position).optString("value"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mView;
	}
}
