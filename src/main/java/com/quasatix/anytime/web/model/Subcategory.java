/*
 * One sub-topic in the "subcategories" list of TASubCategoriesModel, read by Gson into fields that
 * have getters only.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Subcategory {

    /**
     * Keyed like Category: "categoryid", "categoryname" and "lecture".
     */
    @SerializedName("categoryid")
    @Expose
    private String id;

    @SerializedName("categoryname")
    @Expose
    private String name;

    /**
     * Integer, so an absent count reads as null rather than 0.
     */
    @Expose
    private Integer lecture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getLecture() {
        return lecture;
    }

}
