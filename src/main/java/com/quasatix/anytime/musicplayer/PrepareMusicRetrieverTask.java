/*
 * Runs MusicRetriever.prepare on a background thread, then calls the listener's
 * onMusicRetrieverPrepared once that work ends, even if prepare threw. MusicService starts it in
 * onCreate and uses the callback to leave its Preparing state.
 */
package com.quasatix.anytime.musicplayer;

import android.os.AsyncTask;

/** An AsyncTask that prepares a MusicRetriever. */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {
    MusicRetriever mRetriever;
    MusicRetrieverPreparedListener mListener;

    public PrepareMusicRetrieverTask(MusicRetriever retriever,
            MusicRetrieverPreparedListener listener) {
        mRetriever = retriever;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            mRetriever.prepare();
        }
        catch (Exception e) {
            // failures are ignored; the listener is notified either way
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask runs this on the main thread after doInBackground returns, so the listener can
        // change service state without extra locking.
        mListener.onMusicRetrieverPrepared();
    }

    public static interface MusicRetrieverPreparedListener {
        public void onMusicRetrieverPrepared();
    }
}
