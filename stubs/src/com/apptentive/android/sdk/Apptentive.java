// Stand-in for the feedback and message service (the served SDK brings AARs named as jars): a plain
// stand-in; the message center is only recorded as shown, and the unread count lives here.
package com.apptentive.android.sdk;

import android.content.Context;

import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

public final class Apptentive {
    private static int messageCenterShownCount;
    private static int unreadMessageCount;
    private static UnreadMessagesListener unreadMessagesListener;

    private Apptentive() {
    }

    public static boolean showMessageCenter(Context context) {
        messageCenterShownCount++;
        return true;
    }

    /** How many times the message center was shown; the service's own screen is not rebuilt. */
    public static int getMessageCenterShownCount() {
        return messageCenterShownCount;
    }

    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** Where the service would take in new messages; the listener is told of the new count. */
    public static void setUnreadMessageCount(int count) {
        unreadMessageCount = count;
        if (unreadMessagesListener != null)
            unreadMessagesListener.onUnreadMessageCountChanged(count);
    }

    public static void setUnreadMessagesListener(UnreadMessagesListener listener) {
        unreadMessagesListener = listener;
    }

    /** Interactions tied to events are the service's; none is shown. */
    public static boolean engage(Context context, String event) {
        return false;
    }
}
