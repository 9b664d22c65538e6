// Stand-in for the Fabric kit loader of the crash-report service (not served): a plain stand-in;
// the kits are accepted and nothing is started.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
