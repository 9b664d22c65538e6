package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TASubCategoriesModel {

    /**
     * Read from the key "subcategories". It stays empty when that key is absent.
     */
    @Expose
    private List<Subcategory> subcategories = new ArrayList<Subcategory>();

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

}
