package com.quasatix.anytime.musicplayer;

import android.media.AudioManager;

/**
 * Registers a {@link RemoteControlClientCompat} with the AudioManager, so lock screen and other
 * remote controls show and drive the playback.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager,
            RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }
}
