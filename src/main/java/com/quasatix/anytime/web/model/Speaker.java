package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Speaker {

    /**
     * The keys "speakerid", "speakerName" and "speakerimage" match SpeakerFollowing.
     */
    @SerializedName("speakerid")
    @Expose
    private String id;

    @SerializedName("speakerName")
    @Expose
    private String name;

    /**
     * Sorts the list and gives the sticky header letter, so it must be non-empty.
     */
    @Expose
    private String lastname;

    @Expose
    private String speakerimage;

    /**
     * Integer, so an absent count stays null rather than 0.
     */
    @Expose
    private Integer lecture;

    @Expose
    private boolean follow;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getSpeakerimage() {
        return speakerimage;
    }

    public Integer getLecture() {
        return lecture;
    }

    public boolean isFollow() {
        return follow;
    }

}
