// Stand-in for the feedback service's unread-count listener (the served SDK brings AARs named as jars):
// a plain stand-in.
package com.apptentive.android.sdk.module.messagecenter;

public interface UnreadMessagesListener {
    void onUnreadMessageCountChanged(int unreadMessages);
}
