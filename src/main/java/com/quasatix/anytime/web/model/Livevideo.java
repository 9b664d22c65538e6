package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One live event, under the key "content" of TALiveVideosModel.
 */
public class Livevideo {

    /**
     * "current" for an event on now; any other value counts as upcoming.
     */
    @Expose
    private String upcomingEventKey;

    /**
     * The JSON key "lectureTitle" fills this field, as in Recentvideo.
     */
    @SerializedName("lectureTitle")
    @Expose
    private String title;

    @Expose
    private String speakerName;

    @SerializedName("speakerimage")
    @Expose
    private String speakerImage;

    @Expose
    private String date;

    @Expose
    private String timeFrom;

    /**
     * The event's page, opened in LiveVideoActivity.
     */
    @Expose
    private String dacastUrl;

    public String getUpcomingEventKey() {
        return upcomingEventKey;
    }

    public String getTitle() {
        return title;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public String getSpeakerImage() {
        return speakerImage;
    }

    public String getDate() {
        return date;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getDacastUrl() {
        return dacastUrl;
    }

}
