package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One field of the registration form. The form and the user's profile both arrive as a top-level
 * JSON array of these.
 */
public class TARegistrationFormResponseModel {

    /**
     * The capitalized key "Label", which TAProfileViewFragment also reads from the raw JSON.
     */
    @SerializedName("Label")
    @Expose
    private String label;

    /**
     * The choices of a drop-down, null when absent. The gender field lists its choices under
     * "options" instead.
     */
    @Expose
    private List<String> option;

    @Expose
    private List<String> options;

    public String getLabel() {
        return label;
    }

    public List<String> getOption() {
        return option;
    }

    public List<String> getOptions() {
        return options;
    }

}
