package com.quasatix.anytime.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.quasatix.anytime.app.App;
import com.quasatix.anytime.web.model.TALoginResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shared helpers and the app-wide state: the logged-in user and the user's settings.
 */
public class Utils {

    public static final String FLURRY_API_KEY = "TA_FLURRY_API_KEY";

    /** High quality media ("high") instead of "low" in the lecture requests. */
    public static boolean hqMode = false;
    /** Downloads only over Wi-Fi. */
    public static boolean downloadOnWifi = false;
    /** The chosen language ids, sent with every list request. Empty stands for all languages. */
    public static ArrayList<String> languages = new ArrayList<String>();

    private static final String SETTINGS_PREFERENCES = "TA_USER_SETTINGS";
    private static final String SETTINGS_HQ_MODE = "hqMode";
    private static final String SETTINGS_DOWNLOAD_ON_WIFI = "downloadOnWifi";
    private static final String SETTINGS_LANGUAGES = "languages";
    private static final String SAVED_FOLDER_NAME = "LectureHub";

    /** Kept by the callers under TA_LOGINED_USER_DEATILS_KEY; App sets it back at start. */
    private static TALoginResponse loginData;

    public static TALoginResponse getLoginData() {
        return loginData;
    }

    public static void setLoginData(TALoginResponse data) {
        loginData = data;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Writes the text as UTF-8 and closes the stream.
     */
    public static void writeOnStream(OutputStream out, String text) throws IOException {
        try {
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readInputStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Saves quality, Wi-Fi only and the languages; loadUserSettings reads them back.
     */
    public static void saveUserSettings(Context context) {
        context.getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(SETTINGS_HQ_MODE, hqMode)
                .putBoolean(SETTINGS_DOWNLOAD_ON_WIFI, downloadOnWifi)
                .putString(SETTINGS_LANGUAGES, new JSONArray(languages).toString())
                .commit();
    }

    public static void loadUserSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
        hqMode = settings.getBoolean(SETTINGS_HQ_MODE, false);
        downloadOnWifi = settings.getBoolean(SETTINGS_DOWNLOAD_ON_WIFI, false);
        languages.clear();
        try {
            JSONArray saved = new JSONArray(settings.getString(SETTINGS_LANGUAGES, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                languages.add(saved.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder of downloaded lectures, in the app's external files; made when missing.
     */
    public static String getSavedFolderPath() {
        File folder = new File(App.getInstance().getExternalFilesDir(null), SAVED_FOLDER_NAME);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * The saved file's name for a lecture id: "123" gives "123.mp3".
     */
    public static String getFileName(String videoId) {
        return videoId + ".mp3";
    }

    /**
     * Plays a raw sound once and frees the player when it ends.
     */
    public static void playSound(Context context, int rawResId) {
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens the share chooser with an e-mail to the address, with the subject and text.
     */
    public static void showEmailComposer(Activity activity, String to, String subject, String text) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(emailIntent, "Share via"));
    }
}
