package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The heading categories and the lectures of one section. Both lists start empty.
 */
public class WeeklyParasha {

    /**
     * Only the first category's name is read, as the list heading.
     */
    @Expose
    private List<Category> category = new ArrayList<Category>();

    @Expose
    private List<Videolist> videolist = new ArrayList<Videolist>();

    public List<Category> getCategory() {
        return category;
    }

    public List<Videolist> getVideolist() {
        return videolist;
    }

}
