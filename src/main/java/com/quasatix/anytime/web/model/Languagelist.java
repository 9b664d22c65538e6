package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

public class Languagelist {

    /**
     * Kept as a string: the settings page stores it as a check box tag and casts it back
     * to String. The ids chosen go out as the "language" array of the other requests.
     */
    @Expose
    private String languageid;

    @Expose
    private String languagename;

    public String getLanguageid() {
        return languageid;
    }

    public String getLanguagename() {
        return languagename;
    }

}
