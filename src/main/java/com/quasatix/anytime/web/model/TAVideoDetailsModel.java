/*
 * Models one video's details for Gson: a single URL string plus five lists of related data. Each
 * list starts empty, so a getter returns an empty list rather than null when the JSON lacks that
 * key, since Gson builds the object through its no-argument constructor. The savedVideos list
 * nests entries of this same type, each with its own lists. Getters hand back the live lists, so
 * changing one changes this model. Setters store the caller's list by reference, and passing null
 * makes the matching getter return null.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TAVideoDetailsModel {

    /**
     * Stays null when absent from the JSON, unlike the list fields below.
     */
    @Expose
    private String videourl;
    /**
     * Self-referential: each saved entry is a full TAVideoDetailsModel, so nesting can go as deep
     * as the JSON does.
     */
    @Expose
    private List<TAVideoDetailsModel> savedVideos = new ArrayList<TAVideoDetailsModel>();
    @Expose
    private List<Videoinfo> videoinfo = new ArrayList<Videoinfo>();
    @Expose
    private List<Relatedvideo> relatedvideos = new ArrayList<Relatedvideo>();
    @Expose
    private List<Comment> comments = new ArrayList<Comment>();
    @Expose
    private List<MultiVideoLinks> multi_videolinks = new ArrayList<MultiVideoLinks>();

    /**
     * 
     * @return
     *     The videourl
     */
    public String getVideourl() {
        return videourl;
    }

    /**
     * 
     * @param videourl
     *     The videourl
     */
    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    /**
     * 
     * @return
     *     The videoinfo
     */
    public List<Videoinfo> getVideoinfo() {
        return videoinfo;
    }

    /**
     * 
     * @param videoinfo
     *     The videoinfo
     */
    public void setVideoinfo(List<Videoinfo> videoinfo) {
        this.videoinfo = videoinfo;
    }

    /**
     * 
     * @return
     *     The relatedvideos
     */
    public List<Relatedvideo> getRelatedvideos() {
        return relatedvideos;
    }

    /**
     * 
     * @param relatedvideos
     *     The relatedvideos
     */
    public void setRelatedvideos(List<Relatedvideo> relatedvideos) {
        this.relatedvideos = relatedvideos;
    }

    /**
     * 
     * @return
     *     The comments
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     * 
     * @param comments
     *     The comments
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     *
     * @return
     *     The savedVideos
     */
    public List<TAVideoDetailsModel> getSavedVideos() {
        return savedVideos;
    }

    /**
     *
     * @param savedVideos
     *     Saved Videos
     */
    public void setSavedVideos(List<TAVideoDetailsModel> savedVideos) {
        this.savedVideos = savedVideos;
    }

    /**
     * Unlike the other accessors, this pair has no Javadoc; it behaves the same way.
     */
    public List<MultiVideoLinks> getMulti_videolinks() {
        return multi_videolinks;
    }

    public void setMulti_videolinks(List<MultiVideoLinks> multi_videolinks) {
        this.multi_videolinks = multi_videolinks;
    }

}
