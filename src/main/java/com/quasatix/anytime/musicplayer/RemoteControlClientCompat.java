package com.quasatix.anytime.musicplayer;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * Wraps {@link RemoteControlClient}, which publishes the playback state, the transport controls
 * and the metadata of the current item to remote controls such as the lock screen.
 */
public class RemoteControlClientCompat {

    private final RemoteControlClient mActualRemoteControlClient;

    /**
     * @param pendingIntent The intent broadcast to the media button receiver when a remote
     *                      control button is pressed.
     */
    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
    }

    /**
     * Edits the metadata shown by remote controls. Nothing is published until
     * {@link MetadataEditorCompat#apply()} is called.
     *
     * @param startEmpty true to start from empty metadata, false to keep what was set before
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
    }

    /** @param state one of RemoteControlClient's PLAYSTATE_* values */
    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    /** @param transportControlFlags a combination of RemoteControlClient's FLAG_KEY_MEDIA_* flags */
    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    public final RemoteControlClient getActualRemoteControlClient() {
        return mActualRemoteControlClient;
    }

    /**
     * Collects metadata changes (keys from MediaMetadataRetriever) and applies them at once.
     */
    public class MetadataEditorCompat {
        private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        public void apply() {
            mActualMetadataEditor.apply();
        }
    }
}
