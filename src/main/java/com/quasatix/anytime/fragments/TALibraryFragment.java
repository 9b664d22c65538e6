/*
 * Shows the user's library of saved lectures and a line counting the downloads in progress. The
 * library is stored as Gson JSON in PreferenceStorage under SAVED_VIDEO_DETAIL_KEY. refreshViews
 * loads that JSON into a TAVideoDetailsModel and hands it to TALibraryListAdapter. A tap plays the
 * saved file, and a long press deletes it from disk and from storage after confirmation. While the
 * fragment is resumed, the download line is refreshed from the static countStack every 300 ms,
 * starting in onResume and stopping in onPause. Starting playback stops MusicService, and asks the
 * user first when a lecture is already playing.
 */
package com.quasatix.anytime.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.quasatix.anytime.app.DisplayProgreshActivity;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.fragments.videoplayer.TAAudioPlayerActivity;
import com.quasatix.anytime.fragments.videoplayer.TAVideoPlayerActivity;
import com.quasatix.anytime.musicplayer.MusicService;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.model.TAVideoDetailsModel;
import com.ixrivia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TALibraryFragment extends TAFragment {

    private View mFragment;
    private TAVideoDetailsModel fragmentData;
    private ListView listViewRecentsList;
    TextView downloadCount;
    /**
     * A static list shared across fragment instances; only its size is read here, shown as the
     * number of downloads in progress.
     */
    public static List<String> countStack = new ArrayList<String>();
    /**
     * Bound to the looper of the thread that constructs the fragment; the runnable posted here
     * updates downloadCount on that thread.
     */
    Handler handler = new Handler();
    LinearLayout layout;
    /**
     * Key of the whole saved-library JSON; SAVED_VIDEO_ID followed by a video id forms a separate
     * per-video key, which is removed when that video is deleted.
     */
    private static final String SAVED_VIDEO_DETAIL_KEY = "SAVED_VIDEO_DETAIL_KEY";
    private static final String SAVED_VIDEO_ID = "SAVED_VIDEO_ID";
    private PreferenceStorage prefs;

    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // A count of 0 reads "No Downloads in progress", and a count of 2 reads "2 Downloads
            // in progress".
            String countVal = countStack.size() + "";
            if (countStack.size() == 0) {
                countVal = "No";
            }
            downloadCount.setText(countVal + " Downloads in progress");
            // The runnable reposts itself, so a single post from onResume keeps it running every
            // 300 ms until onPause removes it.
            handler.postDelayed(runnable, 300);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.fragment_mylibrary, null);
        listViewRecentsList = (ListView) mFragment
                .findViewById(R.id.listViewRecentsList);

        layout = (LinearLayout) mFragment.findViewById(R.id.downloadInfo);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress screen opens only while at least one download is counted; a tap
                // with none does nothing.
                if(countStack.size()>0)
                startActivity(new Intent(getActivity(), DisplayProgreshActivity.class));
            }
        });
        downloadCount = (TextView) mFragment.findViewById(R.id.downloadCount);
        return mFragment;
    }

    @Override
    public void onResume() {
        // The first update comes 200 ms after resume, and the runnable repeats on its own after
        // that. refreshViews reloads the list, so items saved or deleted elsewhere appear on
        // return.
        handler.postDelayed(runnable, 200);
        refreshViews();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback ends the self-reposting loop; without this it would keep running
        // after the fragment leaves the screen.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FlurryAgent.logEvent("Library");
    }

    @Override
    public void refreshViews() {

        // Reads with "" as the default, and Gson returns null for empty input, which leads to the
        // empty-library branch below.
        prefs = new PreferenceStorage(getActivity());
        String data = prefs.getData(SAVED_VIDEO_DETAIL_KEY, "");
        fragmentData = new Gson().fromJson(data, TAVideoDetailsModel.class);

        if (fragmentData != null) {
            // A new adapter is built on every refresh, so the list reflects the model just read
            // from storage.
            listViewRecentsList.setAdapter(new TALibraryListAdapter(
                    getActivity(), fragmentData));

            // The count comes from the adapter just set, which is the number of saved videos; a
            // stored model with an empty list shows the same message as no model at all.
            if (listViewRecentsList.getCount() == 0) {
                TextView tx = (TextView) mFragment
                        .findViewById(R.id.error_text);
                tx.setVisibility(View.VISIBLE);
                tx.setText("Your Library is Empty");
                listViewRecentsList.setVisibility(View.GONE);
            } else {
                // Saved videos bring the list back after an empty library hid it.
                mFragment.findViewById(R.id.error_text).setVisibility(View.GONE);
                listViewRecentsList.setVisibility(View.VISIBLE);
            }

            listViewRecentsList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            startLibraryFile(position);
                        }
                    });

            listViewRecentsList
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        // Holds the pressed position so the dialog's Yes handler, which runs
                        // later, acts on that entry.
                        private int longClicked;

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, int position, long id) {
                            longClicked = position;
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setMessage(
                                    "Are you sure you want to delete this from your library?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // The path is the saved folder plus the file name
                                                    // Utils derives from the first videoinfo's id, the
                                                    // same path startPlayer plays from.
                                                    File file = new File(Utils.getSavedFolderPath()
                                                            + "/"+Utils.getFileName(fragmentData
                                                            .getSavedVideos().get(longClicked)
                                                            .getVideoinfo().get(0).getID()));
                                                    // The file is deleted if it exists. Then the steps
                                                    // are: drop the per-video key, remove the entry,
                                                    // persist the shortened model and rebuild the list.
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                    // This must come before the removal below, because
                                                    // the id is read from the entry that the removal
                                                    // takes out.
                                                    prefs.removeData(SAVED_VIDEO_ID+fragmentData
                                                            .getSavedVideos().get(longClicked)
                                                            .getVideoinfo().get(0).getID());
                                                    fragmentData
                                                            .getSavedVideos().remove(
                                                            longClicked);
                                                    prefs.saveData(
                                                            SAVED_VIDEO_DETAIL_KEY,
                                                            new Gson()
                                                                    .toJson(fragmentData));
                                                    refreshViews();
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            // Returning true consumes the long press, so no ordinary item click
                            // follows it.
                            return true;
                        }
                    });

        } else {
            // With no stored model, the message is shown and the list is hidden.
            TextView tx = (TextView) mFragment.findViewById(R.id.error_text);
            tx.setVisibility(View.VISIBLE);
            tx.setText("Your Library is Empty");
            listViewRecentsList.setVisibility(View.GONE);
        }

    }

    protected void startLibraryFile(final int position) {

        // A non-null static player in MusicService is taken to mean a lecture is in Now Playing,
        // so the user is asked before it is replaced; otherwise playback starts at once.
        if (MusicService.mPlayer != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(
                    "You already have a lecture in 'Now Playing'. Do you want to "
                            + "continue with this new lecture and end the previous one?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    if (getActivity() != null) {
                                        // The stop is sent as an ACTION_STOP intent to
                                        // MusicService, and only while the fragment is still
                                        // attached to an activity.
                                        Intent i = new Intent(
                                                MusicService.ACTION_STOP);
                                        i.setClass(getActivity(),
                                                MusicService.class);
                                        MusicService.start(
                                                getActivity(), i);
                                    }

                                    // The audio activity's static controller is hidden and
                                    // detached first. The player is released 100 ms later, and is
                                    // checked again then because it may have been cleared in the
                                    // meantime.
                                    if (TAAudioPlayerActivity.mediaController != null
                                            && TAAudioPlayerActivity.mp != null) {

                                        TAAudioPlayerActivity.mediaController.hide();
                                        TAAudioPlayerActivity.mediaController
                                                .setMediaPlayer(null);

                                        Handler handler = new Handler();
                                        handler.postDelayed(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (TAAudioPlayerActivity.mp != null) {
                                                            TAAudioPlayerActivity.mp
                                                                    .release();
                                                        }
                                                    }
                                                }, 100);
                                    }
                                    dialog.cancel();
                                    // startPlayer runs only after the stop has been requested and
                                    // the old player scheduled for release.
                                    startPlayer(position);

                                }
                            }).setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            startPlayer(position);
        }
    }

    private void startPlayer(int position) {

        // Both player activities read the chosen entry from a static field, so the field is set on
        // each one before the activity starts.
        TAAudioPlayerActivity.mVideoDetails = fragmentData.getSavedVideos().get(
                position);
        TAVideoPlayerActivity.mVideoDetails = fragmentData.getSavedVideos().get(position);

        Intent i = new Intent(getActivity(), TAAudioPlayerActivity.class);

        Bundle b = new Bundle();
        // The id comes from the first videoinfo, the same one the file name below is derived from;
        // "from" and "isStreaming" mark this as a library, non-streaming start.
        b.putString("TA_VIDEO_ID_KEY",   fragmentData.getSavedVideos().get(position)
                .getVideoinfo().get(0).getID());
        b.putString("from", "library");
        b.putBoolean("isStreaming", false);
        i.putExtras(b);
        // The saved file's path is passed to the player behind a pseudo "localaudio" host
        i.setData(Uri.parse("http://localaudio" + Utils.getSavedFolderPath() + "/" + Utils
                .getFileName(fragmentData.getSavedVideos().get(position)
                        .getVideoinfo().get(0).getID())));
        // Launching the player and sending the stop are two separate steps.
        getActivity().startActivity(i);


        // A second ACTION_STOP follows the launch on both paths, including the one where the
        // dialog already sent one.
        Intent stopIntent = new Intent(MusicService.ACTION_STOP);
        stopIntent.setClass(getActivity(), MusicService.class);
        MusicService.start(getActivity(), stopIntent);
    }
}
