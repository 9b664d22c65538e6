/*
 * Shows a live list of downloads. onCreate seeds one row per id in TALibraryFragment.countStack,
 * and then the receiver rewrites or drops rows as "update" broadcasts arrive. The receiver is
 * registered only between onResume and onPause, so broadcasts sent while the screen is paused
 * never reach the map. refreshList is the single place that copies the map into the adapter and
 * sets the empty-state text.
 */
package com.quasatix.anytime.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatix.anytime.fragments.TALibraryFragment;
import com.ixrivia.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the running downloads' progress. TADownloadFileAsyncTask broadcasts "update" with the
 * lecture's id, title, speaker name and percent; an empty percent means that download finished.
 */
public class DisplayProgreshActivity extends Activity {

    /**
     * One row per running download, keyed by lecture id, in the order they started.
     */
    private Map<String, String> mDownloads = new LinkedHashMap<String, String>();
    private ArrayAdapter<String> mAdapter;
    private TextView textViewNoDownloads;

    /**
     * A put for an id already in the map replaces that row's text but keeps its original position
     * in the LinkedHashMap, so rows do not jump around as the percent changes.
     */
    private BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String progress = intent.getStringExtra("progress");
            if (TextUtils.isEmpty(progress)) {
                // Removing an id that has no row, such as one that never reported progress here,
                // leaves the map unchanged.
                mDownloads.remove(intent.getStringExtra("id"));
            } else {
                // For example "Shabbat talk\nR. Cohen  45%".
                mDownloads.put(intent.getStringExtra("id"), intent.getStringExtra("title") + "\n"
                        + intent.getStringExtra("speakername") + "  " + progress + "%");
            }
            refreshList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_progress);

        getActionBar().setIcon(R.drawable.logo);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Downloads");

        textViewNoDownloads = (TextView) findViewById(R.id.textViewNoDownloads);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listViewDownloads)).setAdapter(mAdapter);

        // Downloads already running show as waiting until their first progress broadcast.
        for (String videoId : TALibraryFragment.countStack) {
            // A later broadcast with the same id overwrites this placeholder in place.
            mDownloads.put(videoId, "Lecture " + videoId + "\nWaiting");
        }
        refreshList();
    }

    private void refreshList() {
        // The list is rebuilt from the map on every call; the adapter's default notify-on-change
        // redraws the ListView.
        mAdapter.clear();
        mAdapter.addAll(mDownloads.values());
        // The no-downloads text shows only when the map is empty, for example once the last finish
        // broadcast has removed its row.
        textViewNoDownloads.setVisibility(mDownloads.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the two calls paired, because
        // unregistering a receiver that is not registered throws.
        registerReceiver(mProgressReceiver, new IntentFilter("update"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mProgressReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
