/*
 * Shows a compact, untitled dialog that asks how a lecture should be opened: watch, listen or
 * download. Each of these buttons records its code (1, 2 or 3), saves it as a preference if the
 * checkbox is ticked, hands it to the callback and closes the dialog. The cancel text only closes
 * the dialog and logs an analytics event, so the callback never runs. The checkbox writes a shared
 * field that the button handlers read only when they are clicked, so it must be ticked before a
 * button is pressed to take effect.
 */
package com.quasatix.anytime.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixrivia.app.R;

public class AudioVideoListClickDialog extends Dialog {
    // 1 = watch, 2 = listen, 3 = download
    private int whenLactureSelectedSetting;
    /**
     * Read by each button handler at click time; only when it is true is the chosen code saved.
     */
    private boolean whenLactureSelectedCheckBoxSetting = false;
    private String[] lacturItemList;
    private OnWhenLactureSelectedDismiss onWhenLactureSelectedDismiss;
    private Button watch;
    private Button listen;
    private Button download;
    private boolean isAudio = false;
    Context context;

    public AudioVideoListClickDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the context, callback and audio flag that the handlers use; a
     * null Boolean here would throw a NullPointerException when it is unboxed.
     */
    public AudioVideoListClickDialog(Context context, Boolean isAudio,OnWhenLactureSelectedDismiss onWhenLactureSelectedDismiss) {
        super(context);
        this.context=context;
        this.onWhenLactureSelectedDismiss = onWhenLactureSelectedDismiss;
        this.isAudio = isAudio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.when_lacture_selected_dialog);
        // Done after setContentView so the window shrinks to fit the inflated layout.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        watch = (Button) findViewById(R.id.watch);
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whenLactureSelectedSetting = 1;
                if (whenLactureSelectedCheckBoxSetting){
                    // For example, ticking the checkbox and then pressing Watch stores 1 under
                    // this key.
                    SharedPreferencesUtil.saveIntegerPreferences(context,"whenlactureSelected",whenLactureSelectedSetting);
                }
                // The callback runs before dismiss, so the caller gets the code while the dialog
                // is still showing.
                onWhenLactureSelectedDismiss.dismisTask(whenLactureSelectedSetting);
                dismiss();
            }

        });
        // For audio items Watch is disabled and greyed out, so only codes 2 and 3 can be chosen.
        if(isAudio) {
            watch.setEnabled(false);
            watch.setBackgroundColor(context.getResources().getColor(R.color.dialog_button_background_disable));
        }
        listen = (Button) findViewById(R.id.listen);
        listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whenLactureSelectedSetting = 2;
                if (whenLactureSelectedCheckBoxSetting){
                    SharedPreferencesUtil.saveIntegerPreferences(context,"whenlactureSelected",whenLactureSelectedSetting);
                }
                onWhenLactureSelectedDismiss.dismisTask(whenLactureSelectedSetting);
                dismiss();
            }

        });
        download= (Button) findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whenLactureSelectedSetting = 3;
                if (whenLactureSelectedCheckBoxSetting){
                    SharedPreferencesUtil.saveIntegerPreferences(context,"whenlactureSelected",whenLactureSelectedSetting);
                }
                onWhenLactureSelectedDismiss.dismisTask(whenLactureSelectedSetting);
                dismiss();
            }
        });

        TextView cancelTextView = (TextView) findViewById(R.id.whenLactureSelectedTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel skips the callback, so the caller gets no code at all.
                dismiss();
                FlurryAgent.logEvent("Popup > Cancel");
            }
        });
        CheckBox whenLactureSelectedCheckBox = (CheckBox) findViewById(R.id.whenLactureSelectedDialogCheckBox);
        whenLactureSelectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This only updates the field; nothing is saved until a button is pressed.
                whenLactureSelectedCheckBoxSetting = isChecked;
                FlurryAgent.logEvent("Popup > Make this default selection");
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Receives 1 for watch, 2 for listen or 3 for download.
     */
    public static interface OnWhenLactureSelectedDismiss {
        void dismisTask(int setting);
    }
}
