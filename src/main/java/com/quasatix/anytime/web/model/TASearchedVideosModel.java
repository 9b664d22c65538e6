/*
 * Wraps the list under "VideoSearchResult" as VideoSearchResult items. It starts empty, so callers
 * get an empty list rather than null when the key is missing.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TASearchedVideosModel {

    @SerializedName("VideoSearchResult")
    @Expose
    private List<VideoSearchResult> videoSearchResult = new ArrayList<VideoSearchResult>();

    public List<VideoSearchResult> getVideoSearchResult() {
        return videoSearchResult;
    }

    public void setVideoSearchResult(List<VideoSearchResult> videoSearchResult) {
        this.videoSearchResult = videoSearchResult;
    }

}
