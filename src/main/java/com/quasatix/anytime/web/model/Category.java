/*
 * Holds one category record read from JSON by Gson: its id under the key "categoryid", its name
 * under "categoryname", and an Integer lecture value.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("categoryid")
    @Expose
    private String categoryID;


    @Expose
    private String categoryname;


    @Expose
    private Integer lecture;

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getName() {
        return categoryname;
    }

    public void setName(String categoryname) {
        this.categoryname = categoryname;
    }

    /**
     * Alias of getCategoryID. Both getter and setter pairs read and write the same categoryID
     * field, so a change through either pair is seen by the other.
     */
    public String getId() {
        return categoryID;
    }

    public void setId(String categoryID) {
        this.categoryID = categoryID;
    }

    public Integer getLecture() {
        return lecture;
    }

    public void setLecture(Integer lecture) {
        this.lecture = lecture;
    }

}
