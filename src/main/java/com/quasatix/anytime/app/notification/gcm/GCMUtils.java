/*
 * Manages the device's Google Cloud Messaging registration. It checks that Google Play services
 * can be used, fetches a token on a background thread, reports the token to the backend with the
 * stored username, and caches it in private shared preferences together with the app's version
 * code. getRegistrationId returns the cached token only when that stored version code matches the
 * running app, so after an app update it returns an empty string. registerInBackground chains the
 * token fetch, the backend upload and the storage; the other methods are helpers.
 */
package com.quasatix.anytime.app.notification.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;
import com.quasatix.anytime.app.App;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMUtils {
    private static final String TAG = GCMUtils.class.getName();

    protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code passed to the Play services error dialog, identifying its result when it
     * returns to the activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String GCM_PREFRENCES = "GCM_PREFRENCES";
    private static final String PROPERTY_REG_ID = "property_reg_id";
    private static final String PROPERTY_APP_VERSION = "property_app_version";

    /**
     * Returns true only for ConnectionResult.SUCCESS. A recoverable problem shows the Play
     * services dialog on the given activity, an unrecoverable one is only logged, and both return
     * false.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // No token stored yet, so an empty string tells the caller to register.
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing stored version reads as Integer.MIN_VALUE, which a real version code won't
        // equal, so it also counts as a change.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(GCM_PREFRENCES, Context.MODE_PRIVATE);
    }

    /**
     * Only the app's own package is looked up, so NameNotFoundException is rethrown unchecked
     * instead of being handled.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getAppVersionName(Context context) {
        String verName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return verName;
    }


    /**
     * The token is saved with the current version code, which is the pair getRegistrationId
     * compares; commit writes synchronously, so a read straight afterwards sees the new values.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * The token request runs on the thread-pool executor, off the main thread; the returned token
     * is then sent and stored in onPostExecute on the UI thread.
     */
    public static void registerInBackground(final Activity activity) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String regid = "";
                try {
                    // The InstanceID comes from the App singleton's application context, not from
                    // the passed activity.
                    final App app = App.getInstance();
                    final Context applicationContext = app.getApplicationContext();
                    InstanceID instanceID = InstanceID.getInstance(applicationContext);

                    // A failure or any Throwable is logged and leaves regid empty, which makes
                    // onPostExecute skip both the upload and the storage.
                    regid = instanceID.getToken(SENDER_ID, "GCM", null);
                } catch (Throwable e) {
                    Log.e("", "", e);
                }
                return regid;
            }

            @Override
            protected void onPostExecute(String regid) {
                if (!TextUtils.isEmpty(regid)) {
                    // Users with no stored username are reported as "0".
                    String userId = new PreferenceStorage(activity).getData("TA_USERNAME_KEY", "0");
                    GCMUtils.sendRegistrationIdToBackend(activity, regid, userId);
                    // The token is stored at once here and stored again by the backend success
                    // callback, so a failed upload still leaves it cached.
                    GCMUtils.storeRegistrationId(activity, regid);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a JSON body such as
     * {"userid":"0","device_id":token,"platform":"android","version":versionName} and POSTs it to
     * the SaveMobi action without a progress dialog.
     */
    public static void sendRegistrationIdToBackend(final Activity activity, final String regid, String usrId) {
        JSONObject jsnObj = new JSONObject();
        try {
            jsnObj.put("userid", usrId);
            jsnObj.put("device_id", regid);
            jsnObj.put("platform", "android");
            jsnObj.put("version", getAppVersionName(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = jsnObj.toString();

        Bundle bundle = new Bundle();
        bundle.putBoolean("showDialog", false);
        TAListener listener = new TAListener() {
            @Override
            public void onTaskFailed(Bundle extras) {
                // A failure is only printed, and the token already cached by registerInBackground
                // stays in place.
                System.out.println("GCMUtils.sendRegistrationIdToBackend(...).new TAListener() {...}.onTaskFailed()");
            }

            @Override
            public void onTaskCompleted(Bundle extras) {
                GCMUtils.storeRegistrationId(activity, regid);
            }
        };
        TAPOSTWebServiceAsyncTask service = new TAPOSTWebServiceAsyncTask(activity, bundle, listener,
                "https://www.api-host.example/android_webservice_2.php?action=SaveMobi", param);
        service.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
