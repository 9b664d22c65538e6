/*
 * Wraps the "speakerFollowing" JSON list of SpeakerFollowing entries. It starts empty, so a
 * missing key yields an empty list rather than null.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TAFollowingVideoModel {




    @Expose
    private List<SpeakerFollowing> speakerFollowing = new ArrayList<SpeakerFollowing>();

    public List<SpeakerFollowing> getSpeakerFollowing() {
        return speakerFollowing;
    }

    public void setSpeakerFollowing(List<SpeakerFollowing> speakerFollowing) {
        this.speakerFollowing = speakerFollowing;
    }

}
