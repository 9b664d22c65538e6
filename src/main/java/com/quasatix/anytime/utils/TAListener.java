package com.quasatix.anytime.utils;

import android.os.Bundle;

/**
 * Callback of the web tasks and dialogs. The web tasks put the server's answer under
 * "LISTENER_BUNDLE_STRING"; the bundle may be null.
 */
public interface TAListener {

    void onTaskCompleted(Bundle bundle);

    void onTaskFailed(Bundle bundle);
}
