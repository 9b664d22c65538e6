/*
 * Pairs one SpeakerDetail with a list of SpeakerVideoList items, both read by Gson from keys equal
 * to the field names.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class SpeakeVideoDetail {


    @Expose
    private SpeakerDetail speakerDetail;


    /**
     * Starts empty, so a missing key gives an empty list rather than null.
     */
    @Expose
    private List<SpeakerVideoList> speakerVideoList = new ArrayList<SpeakerVideoList>();

    public SpeakerDetail getSpeakerDetail() {
        return speakerDetail;
    }

    public void setSpeakerDetail(SpeakerDetail speakerDetail) {
        this.speakerDetail = speakerDetail;
    }

    public List<SpeakerVideoList> getSpeakerVideoList() {
        return speakerVideoList;
    }

    public void setSpeakerVideoList(List<SpeakerVideoList> speakerVideoList) {
        this.speakerVideoList = speakerVideoList;
    }

}
