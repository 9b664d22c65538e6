package com.quasatix.anytime.app;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quasatix.anytime.fragments.videoplayer.TALoginFragment;
import com.quasatix.anytime.utils.PreferenceStorage;
import com.quasatix.anytime.utils.SharedPreferencesUtil;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.model.TALoginResponse;

/**
 * The Application. At start it reads back the settings and the logged-in user that the app saved,
 * so a restart keeps them.
 */
public class App extends Application {

    private static App mInstance;
    private Tracker mTracker;

    public static App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Settings written by Utils.saveUserSettings: quality, Wi-Fi only, languages.
        Utils.loadUserSettings(this);

        // The login response TALoginFragment saved; logout saves "" here.
        String loginData = new PreferenceStorage(this).getData(
                TALoginFragment.TA_LOGINED_USER_DEATILS_KEY, "");
        if (!TextUtils.isEmpty(loginData)) {
            Utils.setLoginData(new Gson().fromJson(loginData, TALoginResponse.class));
        }

        // TAMainActivity reads this launch count.
        SharedPreferencesUtil.saveIntegerPreferences(this, "app_open_count",
                SharedPreferencesUtil.getIntegerPreferences(this, "app_open_count") + 1);
    }

    /**
     * One tracker for the whole app, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
