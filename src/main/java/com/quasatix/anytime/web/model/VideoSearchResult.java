package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

/**
 * One lecture found by the keyword search. Unlike Recentvideo, the speaker accessor keeps the
 * JSON name speakername.
 */
public class VideoSearchResult {

    @Expose
    private String imagepath;

    @Expose
    private String speakername;

    @Expose
    private String lectureTitle;

    @Expose
    private String category;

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

    public String getSpeakername() {
        return speakername;
    }

    public String getLectureTitle() {
        return lectureTitle;
    }

    public String getCategory() {
        return category;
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
