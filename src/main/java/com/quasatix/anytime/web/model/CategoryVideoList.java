package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One lecture of a sub-topic, keyed like Recentvideo.
 */
public class CategoryVideoList {

    @Expose
    private String imagepath;

    /**
     * The JSON key "speakername" fills this field, as in Recentvideo.
     */
    @SerializedName("speakername")
    @Expose
    private String speaker;

    @Expose
    private String lectureTitle;

    @Expose
    private String language;

    @Expose
    private String date;

    @Expose
    private String length;

    @Expose
    private String video_id;

    @Expose
    private String playerimage;

    @Expose
    private String mediatype;

    public String getImagepath() {
        return imagepath;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getLectureTitle() {
        return lectureTitle;
    }

    public String getLanguage() {
        return language;
    }

    public String getDate() {
        return date;
    }

    public String getLength() {
        return length;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getPlayerimage() {
        return playerimage;
    }

    /**
     * True only when mediatype equals "mp3" ignoring case, as in Recentvideo.
     */
    public boolean getMediatype() {
        if (mediatype.equalsIgnoreCase("mp3")) {
            return true;
        }
        return false;
    }

}
