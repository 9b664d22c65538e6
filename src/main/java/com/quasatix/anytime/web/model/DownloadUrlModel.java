/*
 * Maps a JSON response whose "DownloadUrl" key holds a list of entries, each with a status,
 * speaker name, lecture title, id and audio URL, all as Strings.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadUrlModel {


    /**
     * Starts as null rather than an empty list, so callers must check for null when the key is
     * absent from the response.
     */
    @SerializedName("DownloadUrl")
    @Expose
    private List<DownloadUrl> downloadUrl = null;

    public List<DownloadUrl> getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(List<DownloadUrl> downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    /**
     * A non-static inner class, so code outside the model can create one with new only through an
     * enclosing DownloadUrlModel instance.
     */
    public class DownloadUrl {

        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("speakername")
        @Expose
        private String speakername;
        @SerializedName("lectureTitle")
        @Expose
        private String lectureTitle;
        /**
         * The JSON key is "ID" while the field is iD; getID and setID are its accessors.
         */
        @SerializedName("ID")
        @Expose
        private String iD;
        @SerializedName("AudioUrl")
        @Expose
        private String audioUrl;


        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSpeakername() {
            return speakername;
        }

        public void setSpeakername(String speakername) {
            this.speakername = speakername;
        }

        public String getLectureTitle() {
            return lectureTitle;
        }

        public void setLectureTitle(String lectureTitle) {
            this.lectureTitle = lectureTitle;
        }

        public String getID() {
            return iD;
        }

        public void setID(String iD) {
            this.iD = iD;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

    }
}
