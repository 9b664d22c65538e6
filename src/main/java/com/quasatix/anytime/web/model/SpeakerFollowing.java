/*
 * Describes one followed speaker: id, name, image path, two subscription settings and an Integer
 * lecture value, each read by Gson from the key of the same name.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

public class SpeakerFollowing {


    @Expose
    private String speakerid;

    /**
     * The key is "speakerName" with a capital N, unlike the all-lowercase "speakerid" and
     * "speakerimage", so the JSON must match that case.
     */
    @Expose
    private String speakerName;

    @Expose
    private String speakerimage;


    /**
     * Both subscription fields are Strings, and nothing here converts them to booleans.
     */
    @Expose
    private String subscribeHome;

    @Expose
    private String subscribeNotification;

    /**
     * A boxed Integer, so it is null rather than 0 when the key is absent, and unboxing it
     * unchecked would throw.
     */
    @Expose
    private Integer lecture;

    public String getSpeakerid() {
        return speakerid;
    }

    public void setSpeakerid(String speakerid) {
        this.speakerid = speakerid;
    }


    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getSpeakerimage() {
        return speakerimage;
    }

    public void setSpeakerimage(String speakerimage) {
        this.speakerimage = speakerimage;
    }

    public String getSubscribeHome() {
        return subscribeHome;
    }

    public void setSubscribeHome(String subscribeHome) {
        this.subscribeHome = subscribeHome;
    }

    public String getSubscribeNotification() {
        return subscribeNotification;
    }

    public void setSubscribeNotification(String subscribeNotification) {
        this.subscribeNotification = subscribeNotification;
    }

    public Integer getLecture() {
        return lecture;
    }

    public void setLecture(Integer lecture) {
        this.lecture = lecture;
    }

}
