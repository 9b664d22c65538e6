/*
 * Gathers six sub-objects from one JSON object whose keys contain spaces and a slash, which is why
 * every field names its exact key with @SerializedName. Five keys map to a single object each,
 * while "Search Engine" maps to a list.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Expand {



    /**
     * "Newspaper/Magazine" cannot be a Java identifier. Renaming this field therefore leaves the
     * JSON mapping unchanged, as long as the annotation stays.
     */
    @SerializedName("Newspaper/Magazine")
    @Expose
    private Newspaper_Magazine newspaper_Magazine;


    @SerializedName("Radio Station")
    @Expose
    private Radio_Station radio_Station;


    @SerializedName("Facebook")
    @Expose
    private Facebook facebook;


    @SerializedName("Website")
    @Expose
    private Website website;


    /**
     * The only list field. It starts empty, so a missing key yields an empty list while the five
     * single-object fields stay null.
     */
    @SerializedName("Search Engine")
    @Expose
    private List<Search_Engine> search_Engine = new ArrayList<Search_Engine>();


    @SerializedName("Friend or Family Member")
    @Expose
    private Friend_or_Family_Member friend_or_Family_Member;

    public Newspaper_Magazine getNewspaper_Magazine() {
        return newspaper_Magazine;
    }

    public void setNewspaper_Magazine(Newspaper_Magazine newspaper_Magazine) {
        this.newspaper_Magazine = newspaper_Magazine;
    }

    public Radio_Station getRadio_Station() {
        return radio_Station;
    }

    public void setRadio_Station(Radio_Station radio_Station) {
        this.radio_Station = radio_Station;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public void setFacebook(Facebook facebook) {
        this.facebook = facebook;
    }

    public Website getWebsite() {
        return website;
    }

    public void setWebsite(Website website) {
        this.website = website;
    }

    public List<Search_Engine> getSearch_Engine() {
        return search_Engine;
    }

    public void setSearch_Engine(List<Search_Engine> search_Engine) {
        this.search_Engine = search_Engine;
    }

    public Friend_or_Family_Member getFriend_or_Family_Member() {
        return friend_or_Family_Member;
    }

    public void setFriend_or_Family_Member(Friend_or_Family_Member friend_or_Family_Member) {
        this.friend_or_Family_Member = friend_or_Family_Member;
    }

}
