/*
 * Pairs one CategoryDetail, read from the JSON key "CategoryDetail", with a list of
 * CategoryVideoList items keyed by the field's own name.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryVideoDetail {


    @SerializedName("CategoryDetail")
    @Expose
    private CategoryDetail categoryDetail;



    /**
     * Starts as an empty list, so when a response lacks this key the getter returns an empty list
     * rather than null.
     */
    @Expose
    private List<CategoryVideoList> categoryVideoList = new ArrayList<CategoryVideoList>();

    public CategoryDetail getCategoryDetail() {
        return categoryDetail;
    }

    public void setCategoryDetail(CategoryDetail categoryDetail) {
        this.categoryDetail = categoryDetail;
    }

    public List<CategoryVideoList> getCategoryVideoList() {
        return categoryVideoList;
    }

    public void setCategoryVideoList(List<CategoryVideoList> categoryVideoList) {
        this.categoryVideoList = categoryVideoList;
    }

}
