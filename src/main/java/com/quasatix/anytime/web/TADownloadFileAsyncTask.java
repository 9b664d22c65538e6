/*
 * Downloads one file for a video on a background thread, showing a notification and broadcasting
 * progress until it finishes. Before the download starts, it posts a download counter.
 * onPreExecute creates the notification manager and builder that onProgressUpdate and
 * onPostExecute reuse, all under the same notification id. doInBackground sends the counter
 * request and then calls downloadFile, which streams the body to disk and publishes percentages.
 * onPostExecute clears the notification and calls the listener. On success it also broadcasts a
 * final update, vibrates and may play a sound. The videoID stays in TALibraryFragment.countStack
 * from onPreExecute until onPostExecute removes it on either outcome.
 */
package com.quasatix.anytime.web;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.quasatix.anytime.fragments.TALibraryFragment;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.model.TACommonStatusResponseModel;
import com.ixrivia.app.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 *Async task to handle download
 *
 */
public class TADownloadFileAsyncTask extends AsyncTask<Void, String, TACommonStatusResponseModel> {

    private Activity mActivity;
    private TAListener mListener;
    private Bundle mBundle;
    private String mRequestURL;
    private String mFilename;
    /**
     * Checked by the copy loop and by onPostExecute. When true, copying stops after the current
     * chunk, downloadFile reports "cancelled", and neither listener callback runs.
     */
    private boolean mIsTaskCancelled = false;
    private String videoID;

    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    private Vibrator vibrator;


    private String speakerName;
    String fileNameWithOutExt;
    /**
     * Notification id taken from the creation time cast to int, which keeps only the low 32 bits;
     * one id covers posting, progress updates and the final cancel.
     */
    int id;
    /**
     * One intent reused for every broadcast; each send overwrites the same four extras, so the
     * last value set wins.
     */
    Intent sendIntent;
    public TADownloadFileAsyncTask(Activity activity, Bundle bundle, TAListener listener, String requestURL, String filename,String speakerName,String videoId) {
        mActivity = activity;
        mListener = listener;
        mBundle = bundle;
        mRequestURL = requestURL;
        videoID = videoId;
        this.speakerName = speakerName;
        vibrator = (Vibrator)mActivity.getSystemService(Activity.VIBRATOR_SERVICE);
        mFilename = filename;
        fileNameWithOutExt = getRemovedExtensionName(filename);
        id = (int) System.currentTimeMillis();
        sendIntent  = new Intent();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(mActivity);
        mBuilder.setContentTitle("LectureHub")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.appicon);
        mNotifyManager.notify(id, mBuilder.build());
        NotificationUtils.showNotificationToast(mActivity, "Downloading Audio. This will be added to your library.");
        // Marks this video as in progress in a shared static list until onPostExecute removes it.
        TALibraryFragment.countStack.add(videoID);
    }

    @Override
    protected TACommonStatusResponseModel doInBackground(Void... params) {

        // Report the download to the server counter before fetching the file
        try{
            // Any failure of the counter request is only printed; the download below still runs.
            URL urlToRequest = new URL(TAWebServiceConstants.TA_API_UPDATE_COUNTER);
            HttpURLConnection connection = (HttpURLConnection) urlToRequest.openConnection();

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setChunkedStreamingMode(0);
            JSONObject counterJson = new JSONObject();
            counterJson.put("counttype", "download");
            counterJson.put("videoid", ""+videoID);
            connection.addRequestProperty("Accept", "application/json");
            connection.addRequestProperty("Content-type", "application/json");
            OutputStream out = connection.getOutputStream();
            Utils.writeOnStream(out, counterJson.toString());
            // Reading the reply completes the exchange; the text is only printed, and its content
            // does not affect the download.
            String response = Utils.readInputStream(new BufferedInputStream(connection.getInputStream()));
            System.out.println(response);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        TACommonStatusResponseModel responseModel = null;
        try {
            responseModel = downloadFile(mActivity, mRequestURL);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return responseModel;
    }

    @Override
    protected void onPostExecute(TACommonStatusResponseModel result) {
        super.onPostExecute(result);
        // The in-progress notification is removed whatever the outcome, before any listener
        // callback.
        mNotifyManager.cancel(id);
        if(!mIsTaskCancelled){
            if(result != null && result.isStatusOK()) {
                mListener.onTaskCompleted(null);

                sendIntent.setAction("update");
                sendIntent.putExtra("id",videoID);
                sendIntent.putExtra("title",fileNameWithOutExt);
                sendIntent.putExtra("speakername",speakerName);
                // An empty progress value in the final broadcast goes with the success path,
                // unlike the numeric percentages sent from onProgressUpdate.
                sendIntent.putExtra("progress","");
                mActivity.sendBroadcast(sendIntent);

                TALibraryFragment.countStack.remove(videoID);

                // Vibration happens in every ringer mode; the alert sound plays only in normal
                // mode, and silent and vibrate modes do nothing more.
                vibrator.vibrate(500);
                AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                int ringMode = audio.getRingerMode();
                if (ringMode == AudioManager.RINGER_MODE_SILENT) {
                } else if (ringMode == AudioManager.RINGER_MODE_VIBRATE) {
                } else if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
                    Utils.playSound(mActivity, R.raw.alert);
                }
            }else{
                TALibraryFragment.countStack.remove(videoID);
                Bundle bundleToSend = new Bundle();
                // The failure message comes from the result model, for example "cancelled" or the
                // text of the caught exception.
                bundleToSend.putString("LISTENER_BUNDLE_STRING", ""+result.getMessage());
                mListener.onTaskFailed(bundleToSend);
            }
        }
    }

    /**
     * Holds the server's Content-Length, which HttpURLConnection reports as -1 when unknown; in
     * that case the progress test never passes and no percentage is published.
     */
    long fileTotelLength;
    public TACommonStatusResponseModel downloadFile(Activity activity, String fileURL) {
        TACommonStatusResponseModel responseModel = new TACommonStatusResponseModel();
        try {
            URL url = new URL(fileURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(); //Open Url Connection
            urlConnection.setDoInput(true);
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream()); //Read From URL
            fileTotelLength = urlConnection.getContentLength();
            // The file on disk is named from videoID, not from mFilename; mFilename only supplies
            // the broadcast title.
            File file = new File(Utils.getSavedFolderPath(), Utils.getFileName(videoID));
            FileOutputStream outputStream = new FileOutputStream(file);
            byte data[] = new byte[1024];
            long progress = 0;
            int levelCount = 0;
            int count;
            int maxNumberOfLoops = 50;
            // Copies in chunks of up to 1024 bytes until the stream ends or the cancel flag is
            // set.
            while ((count = inputStream.read(data)) > 0 && !mIsTaskCancelled) {
                outputStream.write(data, 0, count);
                progress += count; //Update progress for each write
                levelCount++;
                // Publishes once every 50 reads while bytes remain. For example, with a length of
                // 1,000,000 and full 1024-byte reads, the first report comes at 51,200 bytes:
                // 51,200 × 100 / 1,000,000 = 5, so "5" is sent.
                if(fileTotelLength > progress && levelCount == maxNumberOfLoops){
                    levelCount = 0;
                    long percent = (progress * 100) / (fileTotelLength);
                    publishProgress("" + percent);
                }
            }
            outputStream.close();
            inputStream.close();
            responseModel.setError(0);
        } catch (MalformedURLException e) {
            responseModel.setError(1);
            responseModel.setMessage(e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            responseModel.setError(1);
            responseModel.setMessage(e.toString());
            e.printStackTrace();
        }catch (Exception e) {
            responseModel.setError(1);
            responseModel.setMessage(e.toString());
        }
        // Cancellation overrides a successful copy, so a partial file is reported as an error.
        if(mIsTaskCancelled){
            responseModel.setError(1);
            responseModel.setMessage("cancelled");
        }
        return responseModel;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        sendIntent.setAction("update");
        sendIntent.putExtra("id",videoID);
        sendIntent.putExtra("title",fileNameWithOutExt);
        sendIntent.putExtra("speakername",speakerName);
        sendIntent.putExtra("progress",progress[0]);
        mActivity.sendBroadcast(sendIntent);
        // The percent arrives as a decimal string from downloadFile, so parseInt gives 0–99 for
        // the bar's maximum of 100.
        mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
        mNotifyManager.notify(id, mBuilder.build());

    }
    public String getRemovedExtensionName(String param){

        // Cuts at the last dot, so "talk.part1.mp3" becomes "talk.part1"; a name with no dot is
        // returned unchanged.
        int pos = param.lastIndexOf(".");
        if (pos != -1) {
            param = param.substring(0, pos);
        }

        return param;

    }

}
