/*
 * Describes one recent lecture item from a JSON list: category, speaker, image paths, language,
 * title, date, length, id and media type, all as Strings. The media type has no getter, so callers
 * learn it only through isMp3.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Recentvideo {

    @Expose
    private String category;

    /**
     * The JSON key is "speakername", while the field and its accessors use the name speaker.
     */
    @SerializedName("speakername")
    @Expose
    private String speaker;

    @Expose
    private String imagepath;

    @Expose
    private String playerimage;

    @Expose
    private String language;

    @Expose
    private String lectureTitle;

    /**
     * date and length are plain Strings, and nothing here parses or validates them.
     */
    @Expose
    private String date;

    @Expose
    private String length;

    @Expose
    private String video_id;

    @Expose
    private String mediatype;


    /**
     * Compares mediatype to "mp3" ignoring case, so "MP3" or "Mp3" gives true and "mp4" gives
     * false. mediatype must be non-null before this call, because equalsIgnoreCase is invoked on
     * it and a null value throws NullPointerException.
     */
    public boolean isMp3() {
        if (mediatype.equalsIgnoreCase("mp3")) {
            return true;
        }
        return false;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public String getLectureTitle() {
        return lectureTitle;
    }

    public void setLectureTitle(String lectureTitle) {
        this.lectureTitle = lectureTitle;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getPlayerimage() {
        return playerimage;
    }

    public void setPlayerimage(String playerimage) {
        this.playerimage = playerimage;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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


    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }


    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

}
