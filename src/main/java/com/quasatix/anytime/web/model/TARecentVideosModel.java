/*
 * Holds two lists of the same Recentvideo type, read from the keys "recentvideos" and
 * "followingLectures". Both start empty, so either key can be missing without leaving a null list.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TARecentVideosModel {


    @Expose
    private List<Recentvideo> recentvideos = new ArrayList<Recentvideo>();

    /**
     * Shares its item type with recentvideos, so isMp3 and the other accessors apply to both
     * lists.
     */
    @Expose
    private List<Recentvideo> followingLectures = new ArrayList<Recentvideo>();

    public List<Recentvideo> getRecentvideos() {
        return recentvideos;
    }

    public void setRecentvideos(List<Recentvideo> recentvideos) {
        this.recentvideos = recentvideos;
    }

    public List<Recentvideo> getFollowingLectures() {
        return followingLectures;
    }

    public void setFollowingLectures(List<Recentvideo> followingLectures) {
        this.followingLectures = followingLectures;
    }


}
