/*
 * Describes one related lecture item read by Gson. All ten fields are Strings, and since none has
 * @SerializedName, each JSON key must equal its field name exactly, including case.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

/**
 * Unlike Recentvideo's isMp3 flag, getMediatype returns the raw string here. The id key is
 * "videoID", not "video_id". The speaker accessors read and write the "speakername" field.
 */
public class Relatedvideo {

    /**
     * category and language are kept as received; nothing here resolves or checks them.
     */
    @Expose
    private String category;
    @Expose
    private String imagepath;
    @Expose
    private String speakername;
    /**
     * date and length are stored as unparsed Strings, so any format check is left to callers.
     */
    @Expose
    private String date;
    /**
     * playerimage and imagepath are separate image paths, and each stays null if its key is
     * missing.
     */
    @Expose
    private String playerimage;
    @Expose
    private String language;
    @Expose
    private String lectureTitle;
    /**
     * Case matters for this key: a JSON field "videoid" would leave this null.
     */
    @Expose
    private String videoID;
    @Expose
    private String length;
    @Expose
    private String mediatype;


    /**
     * Returns the media type as received, which is null when the key is absent, so callers
     * comparing it should guard against null.
     */
    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getLectureTitle() {
        return lectureTitle;
    }

    public void setLectureTitle(String lectureTitle) {
        this.lectureTitle = lectureTitle;
    }

    public String getPlayerimage() {
        return playerimage;
    }

    public void setPlayerimage(String playerimage) {
        this.playerimage = playerimage;
    }

    public String getSpeaker() {
        return speakername;
    }

    public void setSpeaker(String speaker) {
        this.speakername = speaker;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

}
