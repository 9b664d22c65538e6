// Stand-in for the Crashlytics crash-report kit (not served): a plain stand-in; reports are
// accepted and dropped.
package com.crashlytics.android;

public class Crashlytics {
    public static void logException(Throwable throwable) {
    }
}
