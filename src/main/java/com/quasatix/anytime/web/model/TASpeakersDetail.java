/*
 * Wraps one SpeakeVideoDetail read from the JSON key "SpeakeVideoDetail". The field stays null
 * when that key is absent.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TASpeakersDetail {



    @SerializedName("SpeakeVideoDetail")
    @Expose
    private SpeakeVideoDetail speakeVideoDetail;

    public SpeakeVideoDetail getSpeakeVideoDetail() {
        return speakeVideoDetail;
    }

    public void setSpeakeVideoDetail(SpeakeVideoDetail speakeVideoDetail) {
        this.speakeVideoDetail = speakeVideoDetail;
    }

}
