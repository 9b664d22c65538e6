package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TALanguageModel {

    /**
     * Read from the key "languagelist". It stays empty when that key is absent.
     */
    @Expose
    private List<Languagelist> languagelist = new ArrayList<Languagelist>();

    public List<Languagelist> getLanguagelist() {
        return languagelist;
    }

}
