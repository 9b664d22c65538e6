// Stand-in for the device's Play services result codes (GCM is not served): a plain stand-in.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
