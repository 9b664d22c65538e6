/*
 * Wraps one CategoryVideoDetail read from the JSON key "CategoryVideoDetail". It stays null when
 * the key is missing, so callers should check before use.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TASubCategoriesVideoModel {


    @SerializedName("CategoryVideoDetail")
    @Expose
    private CategoryVideoDetail categoryVideoDetail;


    public CategoryVideoDetail getCategoryVideoDetail() {
        return categoryVideoDetail;
    }

    public void setCategoryVideoDetail(CategoryVideoDetail categoryVideoDetail) {
        this.categoryVideoDetail = categoryVideoDetail;
    }

}
