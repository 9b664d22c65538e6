// Stand-in for the Vitamio media renderer, which no registry serves: its log helper, which
// writes to android.util.Log.
package io.vov.vitamio.utils;

public class Log {

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
