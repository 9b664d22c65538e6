// Stand-in for the Flurry analytics SDK (its served versions lack onStartSession(Context, String)):
// a plain stand-in; calls are accepted and dropped.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void logEvent(String eventId) {
    }
}
