/*
 * Wraps the list under the JSON key "Searchspeakers" as Speaker items. It starts empty, so a
 * missing key leaves an empty list.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TASearchedSpeakersModel {

    @SerializedName("Searchspeakers")
    @Expose
    private List<Speaker> searchspeakers = new ArrayList<Speaker>();

    public List<Speaker> getSearchspeakers() {
        return searchspeakers;
    }

    public void setSearchspeakers(List<Speaker> searchspeakers) {
        this.searchspeakers = searchspeakers;
    }

}
