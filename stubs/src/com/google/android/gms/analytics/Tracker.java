// Stand-in for the Google Analytics tracker (play-services-analytics does not resolve here): a plain
// stand-in, made with new Tracker(); screen names and hits are accepted and dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
