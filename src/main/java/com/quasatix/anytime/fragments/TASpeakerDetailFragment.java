/*
 * Shows one speaker's videos in a paged list. onActivityCreated posts getSpeakerDetail with the
 * "speakerid" argument and a limit of 20, then places a header with the speaker's name and sets
 * the list adapter. Scrolling to the end calls getList, which raises the limit by 20 and fetches
 * the whole list again; refreshViews then rebuilds the header and adapter and jumps to the start
 * of the new page. listCount, tempCount and videoCount together decide when another page is
 * fetched. Tapping a row opens the player through TAMainActivity with that row's video id, player
 * image and mp3 flag.
 */
package com.quasatix.anytime.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.TASpeakersDetail;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TASpeakerDetailFragment extends TAFragment {
    private View mFragment;
    private ListView listViewSpeakersList;
    private TASpeakersDetail speakerDetailData;
    private String clickedSpeakerId;
    private ProgressBar progressBar1;
    /**
     * lastItem is one past the last visible row; listCount is the size of the last answer;
     * tempCount is the size at the previous fetch; videoCount is the current request limit.
     */
    int lastItem;
    int listCount;
    int tempCount = 0;
    int videoCount = 20;
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.fragment_recent, null);
        progressBar1 = (ProgressBar) mFragment.findViewById(R.id.progressBar1);
        listViewSpeakersList = (ListView) mFragment.findViewById(R.id.listViewRecentsList);
        listViewSpeakersList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                            long itemId) {
                        ((TAMainActivity) getActivity()).openVideoPlayerActivity(getActivity(),
                                speakerDetailData.getSpeakeVideoDetail().getSpeakerVideoList().get(position).getVideo_id(),
                                speakerDetailData.getSpeakeVideoDetail().getSpeakerVideoList().get(position).getPlayerimage(), itemView,
                                speakerDetailData.getSpeakeVideoDetail().getSpeakerVideoList().get(position).isMp3());
                    }
                });

        listViewSpeakersList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                try {
                    // Before the first answer arrives, speakerDetailData is null, so the exception
                    // is caught and listCount keeps its old value, which starts at 0.
                    listCount = speakerDetailData.getSpeakeVideoDetail().getSpeakerVideoList().size();
                } catch (Exception x) {
                    x.printStackTrace();
                }
                if (view.getId() == R.id.listViewRecentsList) {
                    lastItem = firstVisibleItem + visibleItemCount;
                    // A fetch starts only at the bottom, with no more items than the limit and a
                    // size that changed since the last fetch. Trace: 20 items at limit 20 fetch
                    // with limit 40. Then 33 items at 40 fetch with limit 60. Then 33 again equals
                    // tempCount, so paging stops. Before any data, 0 equals the initial tempCount,
                    // so nothing fetches.
                    if (lastItem == totalItemCount && listCount <= videoCount && listCount != tempCount) {
                        if (!loading) {
                            loading = true;
                            getList();
                        }

                    }
                }
            }
        });
        return mFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The speaker id comes from the fragment arguments; getList reads it again for each page.
        clickedSpeakerId = getArguments().getString("speakerid");
        try {
            JSONObject obj = new JSONObject();
            if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
                obj.put("userid", "" + Utils.getLoginData().getLogin().getID());
            // The limit is sent as a string; later pages raise it through videoCount.
            obj.put("limit", "" + videoCount);
            obj.accumulate("language", new JSONArray(Utils.languages));
            obj.put("speakerid", clickedSpeakerId);

            TAPOSTWebServiceAsyncTask webAsyncTask = new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener() {
                @Override
                public void onTaskFailed(Bundle resultData) {
                    NotificationUtils.showNotificationToast(getActivity(),
                            "No results found");
                    try {
                        // When the first load fails, the toast is followed by a pop of the back
                        // stack to leave the empty screen; an exception from the pop is ignored.
                        getActivity().getFragmentManager().popBackStack();
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onTaskCompleted(Bundle resultData) {
                    Gson gson = new Gson();
                    String response = resultData
                            .getString("LISTENER_BUNDLE_STRING");
                    if (response != null && !TextUtils.isEmpty(response)) {
                        try {
                            speakerDetailData = gson.fromJson(response,
                                    TASpeakersDetail.class);
                            if (speakerDetailData != null) {
                                LayoutInflater inflater = (LayoutInflater) getActivity()
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // This first header is added without clearing the container;
                                // refreshViews clears it before adding its own, so only one header
                                // shows after paging.
                                View headerView = inflater
                                        .inflate(
                                                R.layout.weekly_parasha_header_layout,
                                                null);
                                ((TextView) (headerView
                                        .findViewById(R.id.textViewHeading)))
                                        .setText(""
                                                + speakerDetailData
                                                .getSpeakeVideoDetail()
                                                .getSpeakerDetail()
                                                .getSpeakerName());
                                ((LinearLayout) (mFragment
                                        .findViewById(R.id.headerViewContainer)))
                                        .addView(headerView);
                                listViewSpeakersList
                                        .setAdapter(new TASpeakerDetailListAdapter(getActivity(), speakerDetailData));
                            }
                        } catch (JsonSyntaxException ex) {
                            // Malformed JSON is handled as a failure, which also pops back.
                            onTaskFailed(null);
                        }
                    }
                }
            }, "https://service.example/android_webservice_2.php?action=getSpeakerDetail", obj.toString());
            // The thread-pool executor keeps this request from waiting behind other AsyncTasks.
            webAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (
                NullPointerException e) {
            e.printStackTrace();
        }
        showDedicationBanner(mFragment);
    }

    @Override
    public void refreshViews() {
        // refreshViews is only reached after a page answer, so it first hides the paging spinner.
        progressBar1.setVisibility(View.GONE);
        if (speakerDetailData != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = inflater
                    .inflate(R.layout.weekly_parasha_header_layout,
                            null);
            ((TextView) (headerView
                    .findViewById(R.id.textViewHeading)))
                    .setText(""
                            + speakerDetailData
                            .getSpeakeVideoDetail()
                            .getSpeakerDetail()
                            .getSpeakerName());
            LinearLayout layout = (LinearLayout) (mFragment
                    .findViewById(R.id.headerViewContainer));
            layout.removeAllViews();
            layout.addView(headerView);
            listViewSpeakersList
                    .setAdapter(new TASpeakerDetailListAdapter(getActivity(), speakerDetailData));
            // Jumps to the first item of the newly added page, e.g. a limit of 40 selects position
            // 20.
            listViewSpeakersList.setSelection(videoCount - 20);
        }

    }

    private void getList() {
        loading = false;
        progressBar1.setVisibility(View.VISIBLE);
        clickedSpeakerId = getArguments().getString("speakerid");
        try {
            // tempCount takes the current size before the request goes out, so later scroll events
            // with the same size do not start another fetch while this one is pending.
            videoCount = videoCount + 20;
            tempCount = listCount;
            JSONObject obj = new JSONObject();
            if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
                obj.put("userid", "" + Utils.getLoginData().getLogin().getID());
            obj.put("limit", "" + videoCount);
            obj.accumulate("language", new JSONArray(Utils.languages));
            obj.put("speakerid", clickedSpeakerId);
            Bundle bundle = new Bundle();
            // Paging requests pass showDialog false, unlike the first load, which passes no
            // bundle; progressBar1 marks the load instead.
            bundle.putBoolean("showDialog", false);
            TAPOSTWebServiceAsyncTask webAsyncTask = new TAPOSTWebServiceAsyncTask(getActivity(), bundle, new TAListener() {
                @Override
                public void onTaskFailed(Bundle resultData) {
                    // The spinner goes; tempCount still holds off more requests, as after an
                    // answer that did not grow the list.
                    progressBar1.setVisibility(View.GONE);
                    NotificationUtils.showNotificationToast(getActivity(),
                            "No results found");
                }

                @Override
                public void onTaskCompleted(Bundle resultData) {
                    Gson gson = new Gson();
                    String response = resultData
                            .getString("LISTENER_BUNDLE_STRING");
                    if (response != null && !TextUtils.isEmpty(response)) {
                        try {
                            speakerDetailData = gson.fromJson(response,
                                    TASpeakersDetail.class);
                            if (speakerDetailData != null) {
                                refreshViews();
                            }
                        } catch (JsonSyntaxException ex) {
                            onTaskFailed(null);
                        }
                    }
                }
            }, "https://service.example/android_webservice_2.php?action=getSpeakerDetail", obj.toString());
            // Only a non-empty, parseable answer reaches refreshViews; an empty one leaves the
            // spinner showing.
            webAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            e.printStackTrace();
            // When the request cannot be built, the spinner is hidden again because no callback
            // will do it.
            progressBar1.setVisibility(View.GONE);
        } catch (
                NullPointerException e) {
            progressBar1.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }
}
