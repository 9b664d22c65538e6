package com.quasatix.anytime.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasatix.anytime.musicplayer.MusicService;

/**
 * Receives the Play, Pause and Stop actions of the audio notification built by MusicService
 * (extra "action": "play", "pause" or "stop") and hands them on to the service.
 */
public class TANotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        String serviceAction;
        if ("play".equals(action)) {
            serviceAction = MusicService.ACTION_PLAY;
        } else if ("pause".equals(action)) {
            serviceAction = MusicService.ACTION_PAUSE;
        } else if ("stop".equals(action)) {
            serviceAction = MusicService.ACTION_STOP;
            // the audio player screen showing the stopped lecture closes on "close"
            context.sendBroadcast(new Intent("close"));
        } else {
            return;
        }

        Intent serviceIntent = new Intent(serviceAction);
        serviceIntent.setClass(context, MusicService.class);
        MusicService.start(context, serviceIntent);
    }
}
