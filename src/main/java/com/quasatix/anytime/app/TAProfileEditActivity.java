/*
 * Loads the profile fields, builds one editable row per field, and sends the edited values back.
 * onCreate wires the Save button and calls loadProfile. On a successful load, bindFields fills
 * mLabels and mEditTexts in step, and saveProfile later reads both lists by the same index to
 * build the fields object. A failed load shows a toast and closes the screen. A failed or refused
 * save only shows a toast and leaves the typed values in place. Both requests start from
 * userRequest, so login data must already be set.
 */
package com.quasatix.anytime.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.TAWebServiceConstants;
import com.ixrivia.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged-in user's profile: the fields TAProfileViewFragment lists, each in an EditText.
 * Save sends them as {"userid", "fields": {Label: value}} to getEditProfile and, once accepted,
 * returns RESULT_OK.
 */
public class TAProfileEditActivity extends Activity {

    private LinearLayout linearLayoutProfileEditFields;
    /**
     * Parallel lists: entry i of mLabels is the label for the EditText at entry i of mEditTexts.
     * Both are appended only in bindFields, one pair at a time.
     */
    private List<String> mLabels = new ArrayList<String>();
    private List<EditText> mEditTexts = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        getActionBar().setIcon(R.drawable.logo);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Edit Profile");

        linearLayoutProfileEditFields = (LinearLayout) findViewById(R.id.linearLayoutProfileEditFields);
        // Pressing Save before the profile has loaded sends an empty fields object, because both
        // lists are still empty.
        findViewById(R.id.buttonProfileEditSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        loadProfile();
    }

    /**
     * The user id is prefixed with "" so it is sent as a JSON string; an id of 42 becomes "42".
     * The login chain is dereferenced directly, so a user must be logged in.
     */
    private JSONObject userRequest() throws JSONException {
        JSONObject requestJSONObject = new JSONObject();
        requestJSONObject.put("userid", "" + Utils.getLoginData().getLogin().getID());
        return requestJSONObject;
    }

    private void loadProfile() {
        try {
            JSONObject requestJSONObject = userRequest();
            // On a fresh key, accumulate simply stores the value, so the request carries the
            // current languages as one JSON array under "language".
            requestJSONObject.accumulate("language", new JSONArray(Utils.languages));
            // The profile is a JSON array, which the task's own JSON check would refuse.
            Bundle bundle = new Bundle();
            bundle.putBoolean("avoidJSONVerify", true);
            new TAPOSTWebServiceAsyncTask(this, bundle, new TAListener() {

                @Override
                public void onTaskFailed(Bundle argBundle) {
                    // With nothing to edit the screen closes; this path also handles a response
                    // that cannot be parsed.
                    NotificationUtils.showNotificationToast(TAProfileEditActivity.this,
                            "Failed to fetch profile details. Please try again later.");
                    finish();
                }

                @Override
                public void onTaskCompleted(Bundle argBundle) {
                    try {
                        bindFields(new JSONArray(argBundle.getString("LISTENER_BUNDLE_STRING")));
                    } catch (JSONException e) {
                        onTaskFailed(null);
                    }
                }
            }, TAWebServiceConstants.TA_API_BASE_URL + TAWebServiceConstants.TA_API_GET_USER_PROFILE,
                    requestJSONObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            // Reached only when the request object cannot be built. In that case no request is
            // sent and the screen stays open with no fields.
            e.printStackTrace();
        }
    }

    /**
     * One label and EditText per field, leaving out what the profile view leaves out: passwords,
     * expandable dropdowns and confirmations.
     */
    private void bindFields(JSONArray argFields) throws JSONException {
        // Every element must be an object with string "Label" and "type". If either is missing,
        // getString throws, rows added up to that point stay on screen, and onTaskCompleted routes
        // to the failure path.
        for (int i = 0; i < argFields.length(); i++) {
            JSONObject json = argFields.getJSONObject(i);
            String label = json.getString("Label");
            String type = json.getString("type");
            // The type checks ignore case, but the "Confirm" check does not: "Confirm Email" is
            // skipped, while "confirm email" gets a row.
            if (type.equalsIgnoreCase("password") || type.equalsIgnoreCase("expandableDropdown")
                    || label.contains("Confirm")) {
                continue;
            }
            TextView textView = new TextView(this);
            textView.setText(label);
            EditText editText = new EditText(this);
            // optString gives "" when the field has no value, so such a field starts out empty.
            editText.setText(json.optString("value"));
            linearLayoutProfileEditFields.addView(textView);
            linearLayoutProfileEditFields.addView(editText);
            // Both lists are appended together so their indexes stay paired.
            mLabels.add(label);
            mEditTexts.add(editText);
        }
    }

    private void saveProfile() {
        try {
            JSONObject fields = new JSONObject();
            for (int i = 0; i < mLabels.size(); i++) {
                // Fields are keyed by label, so for two fields both labelled "Phone" only the
                // later EditText's value is sent.
                fields.put(mLabels.get(i), mEditTexts.get(i).getText().toString());
            }
            JSONObject requestJSONObject = userRequest();
            requestJSONObject.put("fields", fields);
            // A null bundle keeps the task's usual response checks, unlike the load request, which
            // turns them off.
            new TAPOSTWebServiceAsyncTask(this, null, new TAListener() {

                @Override
                public void onTaskFailed(Bundle argBundle) {
                    NotificationUtils.showNotificationToast(TAProfileEditActivity.this,
                            "Failed to update profile. Please try again later.");
                }

                @Override
                public void onTaskCompleted(Bundle argBundle) {
                    try {
                        // The save response must be a JSON object; anything else ends in the
                        // failure toast.
                        JSONObject response = new JSONObject(argBundle.getString("LISTENER_BUNDLE_STRING"));
                        // A refusal says why and keeps the screen open with what was typed.
                        if (!response.optBoolean("success")) {
                            NotificationUtils.showNotificationToast(TAProfileEditActivity.this,
                                    response.optString("message", "Failed to update profile. Please try again later."));
                            return;
                        }
                        // "Profile updated" is shown when the response has no "output" text.
                        NotificationUtils.showNotificationToast(TAProfileEditActivity.this,
                                response.optString("output", "Profile updated"));
                        // TAProfileViewFragment reloads the profile when it resumes.
                        setResult(RESULT_OK);
                        finish();
                    } catch (JSONException e) {
                        onTaskFailed(null);
                    }
                }
            }, TAWebServiceConstants.TA_API_BASE_URL + TAWebServiceConstants.TA_API_GET_EDIT_PROFILE,
                    requestJSONObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
