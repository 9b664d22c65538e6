package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

/**
 * The speaker heading of a speaker's page. The key "speakerName" matches SpeakerFollowing.
 */
public class SpeakerDetail {

    @Expose
    private String speakerName;

    public String getSpeakerName() {
        return speakerName;
    }

}
