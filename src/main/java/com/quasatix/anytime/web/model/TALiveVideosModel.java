/*
 * Reads the JSON key "content" into a list of Livevideo items, exposed through accessors named
 * getLivevideos and setLivevideos.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TALiveVideosModel {

    @Expose
    private List<Livevideo> content = new ArrayList<Livevideo>();


    public List<Livevideo> getLivevideos() {
        return content;
    }

    public void setLivevideos(List<Livevideo> livevideos) {
        this.content = livevideos;
    }

}
