/*
 * Turns two kinds of broadcasts into MusicService actions. Audio becoming noisy always pauses, and
 * a media button's key code picks toggle, play, pause, stop, skip or rewind. Each chosen action
 * goes through sendAction, which wraps it in an intent for MusicService and starts it with
 * MusicService.start.
 */
package com.quasatix.anytime.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Receives broadcast intents: the headphones being unplugged (AUDIO_BECOMING_NOISY) and media
 * button presses, and turns them into actions of {@link MusicService}.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            // headphones unplugged: pause rather than play through the speaker
            sendAction(context, MusicService.ACTION_PAUSE);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only the press counts; the release of the same key is ignored.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // The headset hook of single-button headsets and the play/pause key both toggle
            // playback. Any key not listed here, such as a volume key, sends nothing.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    sendAction(context, MusicService.ACTION_TOGGLE_PLAYBACK);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    sendAction(context, MusicService.ACTION_PLAY);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    sendAction(context, MusicService.ACTION_PAUSE);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    sendAction(context, MusicService.ACTION_STOP);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    sendAction(context, MusicService.ACTION_SKIP);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    sendAction(context, MusicService.ACTION_REWIND);
                    break;
            }
        }
    }

    /**
     * The action string becomes the intent's action, and setClass makes the intent explicit for
     * MusicService, so the broadcast reaches no other component.
     */
    private void sendAction(Context context, String action) {
        Intent i = new Intent(action);
        i.setClass(context, MusicService.class);
        MusicService.start(context, i);
    }
}
