package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TACategoriesModel {

    /**
     * Read from the key "categories". It stays empty when that key is absent.
     */
    @Expose
    private List<Category> categories = new ArrayList<Category>();

    public List<Category> getCategories() {
        return categories;
    }

}
