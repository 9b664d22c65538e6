/*
 * Builds the settings screen: two checkboxes write straight into the static flags Utils.hqMode and
 * Utils.downloadOnWifi, a dialog picks the lecture-selection behaviour stored under
 * "whenlactureSelected", and rows open help, the message center, donations or a version check.
 * onCreateView finds the views through initVar, and onActivityCreated then wires the listeners and
 * posts a getLanguage request. Its JSON answer fills a grid in refreshViews with one checkbox per
 * language. Each language checkbox carries its language id as its tag, and onCheckedChanged adds
 * that id to or removes it from the shared Utils.languages list. onPause saves user settings and
 * drops the unread-count listener that onResume installs.
 */
package com.quasatix.anytime.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quasatix.anytime.app.TADonateActivity;
import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.SharedPreferencesUtil;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.Languagelist;
import com.quasatix.anytime.web.model.TALanguageModel;
import com.ixrivia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the checked-change and click listener for all of its own views, and the
 * view id tells the sources apart.
 */
public class TASettingsFragment extends TAFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private View settingWhenLactureSelected;
    private View settingsHelp;
    private View settingsNotification;
    private View settingsFeedback;
    private View settingsDonate;
    private View settingsVersion;
    private CheckBox checkBoxHqmode;
    private CheckBox checkBoxDownloadOnWIFI;

    /**
     * Root view inflated in onCreateView; every findViewById lookup goes through it, so it must be
     * set before initVar runs.
     */
    private View mFragment;
    /**
     * Parsed language answer; it stays null until the getLanguage request completes, and
     * refreshViews reads it.
     */
    private TALanguageModel languageData;
    private GridLayout gridLayoutLanguages;
    private CheckedTextView checkedTextView;
    private TextView settingWhenLactureSelectedTextViewHint;
    /**
     * Labels for the lecture-selection choices; whenLactureSelectedSetting is an index into this
     * array.
     */
    private String[] lacturItemList;
    private int whenLactureSelectedSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.fragment_settings, container, false);
        initVar();
        // Arguments with action "MessgaeCenter" (spelled as the caller sends it) open the message
        // center as soon as the view is built.
        if (getArguments() != null && getArguments().getString("action", "").equals("MessgaeCenter")) {
            Apptentive.showMessageCenter(getActivity());
        }
        return mFragment;
    }

    private void initVar() {
        FlurryAgent.logEvent("Settings");
        checkBoxHqmode = (CheckBox) mFragment.findViewById(R.id.checkBoxHqmode);
        checkBoxDownloadOnWIFI = (CheckBox) mFragment.findViewById(R.id.checkBoxDownloadOnWIFI);

        settingWhenLactureSelected = mFragment.findViewById(R.id.settingWhenLactureSelected);
        settingWhenLactureSelectedTextViewHint = (TextView) mFragment.findViewById(R.id.settingWhenLactureSelectedTextViewHint);
        lacturItemList = getResources().getStringArray(R.array.setting_audio_video_setting_items);
        // The stored integer is used directly as an array index, so it must lie in 0..length-1 of
        // the string array.
        whenLactureSelectedSetting = SharedPreferencesUtil.getIntegerPreferences(getActivity(), "whenlactureSelected");
        String selectedText = lacturItemList[whenLactureSelectedSetting];
        // The hint text is only set when the layout provides that view.
        if (settingWhenLactureSelectedTextViewHint != null)
            settingWhenLactureSelectedTextViewHint.setText(selectedText);

        settingsHelp = mFragment.findViewById(R.id.settingsHelp);
        settingsNotification = mFragment.findViewById(R.id.settingsNotification);
        settingsFeedback = mFragment.findViewById(R.id.settingsFeedback);
        settingsDonate = mFragment.findViewById(R.id.settingsDonate);
        settingsVersion = mFragment.findViewById(R.id.settingsVersion);
        gridLayoutLanguages = (GridLayout) mFragment.findViewById(R.id.gridLayoutLanguages);
        checkedTextView = (CheckedTextView) mFragment.findViewById(R.id.notificationCount);
    }

    private void bindContentsAndActions() {
        // The hq box is checked before its listener is attached, so restoring it does not pop the
        // bandwidth warning. The WiFi box is checked after its listener is attached, so that call
        // runs onCheckedChanged and writes the same true value back into Utils.downloadOnWifi.
        if (Utils.hqMode)
            checkBoxHqmode.setChecked(true);
        // Concatenating with "" turns the unread count into text; onResume keeps it current
        // afterwards.
        checkedTextView.setText("" + Apptentive.getUnreadMessageCount());
        checkBoxHqmode.setOnCheckedChangeListener(this);
        checkBoxDownloadOnWIFI.setOnCheckedChangeListener(this);
        if (Utils.downloadOnWifi)
            checkBoxDownloadOnWIFI.setChecked(true);
        settingWhenLactureSelected.setOnClickListener(this);
        settingsHelp.setOnClickListener(this);
        settingsNotification.setOnClickListener(this);
        settingsFeedback.setOnClickListener(this);
        settingsDonate.setOnClickListener(this);
        settingsVersion.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindContentsAndActions();
        getActivity().setTitle("Settings");
        try {
            JSONObject obj = new JSONObject();
            // The user id is only sent when a logged-in session exists. The language array carries
            // the current selection, e.g. languages ["1","3"] for a logged-in user 42 give
            // {"userid":"42","language":["1","3"]}, because accumulate on an absent key simply
            // stores the value.
            if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
                obj.put("userid", "" + Utils.getLoginData().getLogin().getID());
            obj.accumulate("language", new JSONArray(Utils.languages));
            TAPOSTWebServiceAsyncTask webAsyncTask = new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener() {
                @Override
                public void onTaskFailed(Bundle resultData) {
                    NotificationUtils.showNotificationToast(getActivity(), "Not able to load languages. Please try again later.");
                }

                @Override
                public void onTaskCompleted(Bundle resultData) {
                    Gson gson = new Gson();
                    // A null or empty answer is ignored silently, with no toast and no grid.
                    String response = resultData.getString("LISTENER_BUNDLE_STRING");
                    if (response != null && !TextUtils.isEmpty(response)) {
                        try {
                            languageData = gson.fromJson(response, TALanguageModel.class);
                            TASettingsFragment.this.refreshViews();
                        } catch (JsonSyntaxException ex) {
                            // Malformed JSON goes through the same failure path, so the user sees
                            // the same "Not able to load languages" toast.
                            onTaskFailed(null);
                        }
                    }
                }
            }, "https://service.example/android_webservice_2.php?action=getLanguage", obj.toString());
            // The thread-pool executor lets this request run alongside other AsyncTasks instead of
            // queueing behind them on the serial executor.
            webAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            // A failure while building the request body is only logged; no request is sent and no
            // toast appears.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        showDedicationBanner(mFragment);
    }

    @Override
    public void refreshViews() {
        // An empty selection is treated as "all languages". The listener is attached before
        // setChecked(true), so each box runs addLanguage, e.g. ids "1","2","5" leave
        // Utils.languages as ["1","2","5"].
        if (Utils.languages.isEmpty())
            for (Languagelist lang : languageData.getLanguagelist()) {
                CheckBox box = new CheckBox(getActivity());
                box.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.normal_text_font_size));
                box.setTextColor(getResources().getColor(R.color.text_normal));
                // Replacing spaces with newlines puts each word of a multi-word name on its own
                // line inside a grid cell.
                box.setText(lang.getLanguagename().replace(" ", "\n"));
                box.setOnCheckedChangeListener(this);
                box.setTag(lang.getLanguageid());
                box.setChecked(true);
                gridLayoutLanguages.addView(box);
            }
        else
            for (Languagelist lang : languageData.getLanguagelist()) {
                CheckBox box = new CheckBox(getActivity());
                box.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.normal_text_font_size));
                box.setTextColor(getResources().getColor(R.color.text_normal));
                box.setText(lang.getLanguagename().replace(" ", "\n"));
                box.setOnCheckedChangeListener(this);
                box.setTag(lang.getLanguageid());
                // Only ids already selected are checked; the resulting addLanguage calls change
                // nothing because duplicates are skipped.
                if (Utils.languages.contains(lang.getLanguageid()))
                    box.setChecked(true);
                gridLayoutLanguages.addView(box);
            }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checkboxes created in refreshViews have no id, so they fall through to the default
        // branch as language boxes.
        int id = buttonView.getId();
        switch (id) {
            case (R.id.checkBoxHqmode):
                // The warning only appears when the box is turned on, but the flag is updated both
                // ways.
                if (isChecked) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage("High Quality videos will use more bandwidth. Please be aware as this might cause data overage charges from your carrier.")
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                            .setIcon(android.R.drawable.ic_dialog_alert).create();
                    alertDialog.show();
                    // The positive button (button1) only exists once show() has built the dialog,
                    // so it is looked up afterwards.
                    Button alertPositiveButton = (Button) alertDialog.findViewById(android.R.id.button1);
                    alertPositiveButton.setBackgroundColor(
                            getResources().getColor(android.R.color.holo_orange_dark));
                }
                Utils.hqMode = isChecked;
                break;
            case (R.id.checkBoxDownloadOnWIFI):
                Utils.downloadOnWifi = isChecked;
                break;
            default:
                // The tag is the language id string that refreshViews stored.
                String tag = (String) buttonView.getTag();
                if (isChecked)
                    addLanguage(tag);
                else
                    removeLanguage(tag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingWhenLactureSelected:
                FlurryAgent.logEvent("Setting > What happens when a lecture is selected");

                // Taps change only whenLactureSelectedSetting. The choice is saved in the dismiss
                // listener, whether the dialog closes through its text view or by a touch outside,
                // since a cancel also dismisses.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.setting_when_lacture_selected_dialog);
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ListView listView = (ListView) dialog.findViewById(R.id.settingWhenLactureSelectedDialogList);
                listView.setAdapter(new ArrayAdapter(getActivity(),
                        android.R.layout.simple_list_item_single_choice, lacturItemList));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Pre-selects the current stored choice so the single-choice list opens with its
                // radio button on.
                listView.setItemChecked(whenLactureSelectedSetting, true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                        whenLactureSelectedSetting = position;
                    }
                });
                ((TextView) dialog.findViewById(R.id.settingWhenLactureSelectedTextView)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Saving on every dismissal means there is no path that discards a tapped
                        // choice; the hint is updated to match right away.
                        SharedPreferencesUtil.saveIntegerPreferences(getActivity(), "whenlactureSelected", whenLactureSelectedSetting);
                        settingWhenLactureSelectedTextViewHint.setText(lacturItemList[whenLactureSelectedSetting]);
                    }
                });
                dialog.show();
                break;
            case R.id.settingsHelp:
                FlurryAgent.logEvent("Setting > Help");
                // Replacing content_frame with a back-stack entry lets Back return to this screen.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new TAHelpFragment())
                        .addToBackStack(null).commit();
                break;
            case R.id.settingsNotification:
                FlurryAgent.logEvent("Setting > Message Center");
                Apptentive.showMessageCenter(getActivity());
                break;
            case R.id.settingsFeedback:
                // The feedback row only records the analytics event.
                FlurryAgent.logEvent("Setting > Feedback");
                break;
            case R.id.settingsDonate:
                FlurryAgent.logEvent("Setting > Donate");
                startActivity(new Intent(getActivity(), TADonateActivity.class));
                break;
            case R.id.settingsVersion:
                FlurryAgent.logEvent("Setting > Version");
                try {
                    JSONObject obj = new JSONObject();
                    // The request body is built the same way as for the language request: optional
                    // user id plus the current language list.
                    if (Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus())
                        obj.put("userid", "" + Utils.getLoginData().getLogin().getID());
                    obj.accumulate("language", new JSONArray(Utils.languages));
                    TAPOSTWebServiceAsyncTask webAsyncTask = new TAPOSTWebServiceAsyncTask(getActivity(), null, new TAListener() {
                        @Override
                        public void onTaskFailed(Bundle resultData) {
                            NotificationUtils.showNotificationToast(getActivity(), "Not able to fetch application version. Please try again later.");
                        }

                        @Override
                        public void onTaskCompleted(Bundle resultData) {
                            String response = resultData.getString("LISTENER_BUNDLE_STRING");
                            if (response != null && !TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject o = new JSONObject(response);
                                    // the server value only has to be present; the built-in version is shown
                                    o.getString("applicationversion");
                                    NotificationUtils.showNotificationToast(getActivity(), "Application Version 1.8");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }, "https://service.example/android_webservice_2.php?action=getApplicationVersion", obj.toString());
                    webAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared while paused so count callbacks stop updating checkedTextView; onResume installs
        // it again.
        Apptentive.setUnreadMessagesListener(null);
        try {
            // Any exception while saving is logged so that the pause itself still completes.
            Utils.saveUserSettings(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh listener is installed on every resume and writes each new unread count into the
        // badge text.
        Apptentive.setUnreadMessagesListener(new UnreadMessagesListener() {
            @Override
            public void onUnreadMessageCountChanged(int count) {
                checkedTextView.setText("" + count);
            }
        });
    }

    /**
     * addLanguage and removeLanguage together keep Utils.languages free of duplicates, so it
     * behaves as a set of language ids.
     */
    void addLanguage(String s) {
        if (!Utils.languages.contains(s))
            Utils.languages.add(s);
    }

    void removeLanguage(String s) {
        if (Utils.languages.contains(s))
            Utils.languages.remove(s);
    }
}
