// Stand-in for Google's push-service instance id (GCM is not served): a plain stand-in; the token is
// made on the device once and kept in the app's SharedPreferences, so it stays the same.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "InstanceID";
    private static final String PROPERTY_TOKEN = "token";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = prefs.getString(PROPERTY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(PROPERTY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
