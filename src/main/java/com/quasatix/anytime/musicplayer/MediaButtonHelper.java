package com.quasatix.anytime.musicplayer;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of media button presses with the AudioManager.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
            ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
