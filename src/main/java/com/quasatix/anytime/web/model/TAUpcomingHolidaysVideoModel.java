/*
 * Carries one UpcomingHolidays object for Gson to map to or from JSON; the getter and setter only
 * read or replace that single reference, which stays null until set.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

public class TAUpcomingHolidaysVideoModel {

    @Expose
    private UpcomingHolidays upcomingHolidays;


    /**
     * 
     * @return
     *     The upcomingHolidays
     */
    public UpcomingHolidays getUpcomingHolidays() {
        return upcomingHolidays;
    }

    /**
     * 
     * @param upcomingHolidays
     *     The upcomingHolidays
     */
    public void setUpcomingHolidays(UpcomingHolidays upcomingHolidays) {
        this.upcomingHolidays = upcomingHolidays;
    }

}
