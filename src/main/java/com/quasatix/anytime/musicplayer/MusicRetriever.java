package com.quasatix.anytime.musicplayer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the music on the device through the media store. {@link #prepare()} does the query
 * and is run off the main thread by {@link PrepareMusicRetrieverTask}.
 */
public class MusicRetriever {
    ContentResolver mContentResolver;

    // the items (songs) we have queried
    List<Item> mItems = new ArrayList<Item>();

    public MusicRetriever(ContentResolver cr) {
        mContentResolver = cr;
    }

    /**
     * Loads the music items of the device. Should be called from a background thread, since it
     * queries the content resolver.
     */
    public void prepare() {
        Cursor cur = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " = 1", null, null);
        // no media store (or no external storage): nothing to list
        if (cur == null) return;

        try {
            if (!cur.moveToFirst()) return;

            int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);

            do {
                mItems.add(new Item(cur.getLong(idColumn), cur.getString(artistColumn),
                        cur.getString(titleColumn), cur.getString(albumColumn),
                        cur.getLong(durationColumn)));
            } while (cur.moveToNext());
        } finally {
            cur.close();
        }
    }

    /** One playable item of the media store. */
    public static class Item {
        long id;
        String artist;
        String title;
        String album;
        long duration;

        public Item(long id, String artist, String title, String album, long duration) {
            this.id = id;
            this.artist = artist;
            this.title = title;
            this.album = album;
            this.duration = duration;
        }
    }
}
