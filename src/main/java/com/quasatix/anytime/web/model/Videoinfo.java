package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One lecture's details in the "videoinfo" list of TAVideoDetailsModel.
 */
public class Videoinfo {

    /**
     * Keyed like DownloadUrl: "ID", "speakername", "lectureTitle" and "AudioUrl".
     */
    @SerializedName("ID")
    @Expose
    private String iD;

    @SerializedName("lectureTitle")
    @Expose
    private String title;

    @SerializedName("speakername")
    @Expose
    private String speaker;

    @Expose
    private String speakerid;

    /**
     * Whether the logged-in user follows the speaker. The players flip it after a follow
     * or unfollow.
     */
    @Expose
    private boolean follow;

    @Expose
    private String category;

    @Expose
    private String sub_category;

    @Expose
    private String date;

    @Expose
    private String length;

    @Expose
    private String language;

    @SerializedName("AudioUrl")
    @Expose
    private String audioUrl;

    @Expose
    private String shareURL;

    @Expose
    private String audioShareURL;

    /**
     * Only set, to the fixed MP3 artwork, when the lecture is saved to the library.
     */
    @Expose
    private String imagepath;

    @Expose
    private String playerimage;

    public String getID() {
        return iD;
    }

    public String getTitle() {
        return title;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSpeakerid() {
        return speakerid;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public String getCategory() {
        return category;
    }

    public String getSub_category() {
        return sub_category;
    }

    public String getDate() {
        return date;
    }

    public String getLength() {
        return length;
    }

    public String getLanguage() {
        return language;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getShareURL() {
        return shareURL;
    }

    public String getAudioShareURL() {
        return audioShareURL;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public void setPlayerimage(String playerimage) {
        this.playerimage = playerimage;
    }

}
