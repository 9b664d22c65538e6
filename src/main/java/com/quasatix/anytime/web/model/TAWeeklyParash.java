/*
 * Carries one WeeklyParasha object for Gson. The @SerializedName maps the capitalised JSON key
 * "WeeklyParasha" onto the lower-case field, and the accessors read or replace it.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TAWeeklyParash {

    @SerializedName("WeeklyParasha")
    @Expose
    private WeeklyParasha weeklyParasha;


    /**
     * 
     * @return
     *     The weeklyParasha
     */
    public WeeklyParasha getWeeklyParasha() {
        return weeklyParasha;
    }

    /**
     * 
     * @param weeklyParasha
     *     The WeeklyParasha
     */
    public void setWeeklyParasha(WeeklyParasha weeklyParasha) {
        this.weeklyParasha = weeklyParasha;
    }

}
