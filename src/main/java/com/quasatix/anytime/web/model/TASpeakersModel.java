/*
 * Holds both a plain speaker list and a search result list, read from "speakers" and
 * "Searchspeakers"; getSpeakers picks between them.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TASpeakersModel {

    @Expose
    private List<Speaker> speakers = new ArrayList<Speaker>();

    @SerializedName("Searchspeakers")
    @Expose
    private List<Speaker> searchspeakers = new ArrayList<Speaker>();

    /**
     * Returns the search results when that list has at least one item, otherwise the plain list.
     * searchspeakers must not be null, since size() is called on it.
     */
    public List<Speaker> getSpeakers() {
        if (searchspeakers.size() > 0) {
            return searchspeakers;
        }
        return speakers;
    }

    public void setSpeakers(List<Speaker> speakers) {
        this.speakers = speakers;
    }

    public List<Speaker> getSearchspeakers() {
        return searchspeakers;
    }

    public void setSearchspeakers(List<Speaker> searchspeakers) {
        this.searchspeakers = searchspeakers;
    }

}
