/*
 * Holds a text box label, its value and a required marker, mapped by Gson from keys equal to the
 * field names; Expand reads it under the key "Facebook".
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

public class Facebook {

    @Expose
    private String textBoxLabel;
    @Expose
    private String textBoxValue;
    /**
     * A String, not a boolean, and nothing here parses it.
     */
    @Expose
    private String required;

    public String getTextBoxLabel() {
        return textBoxLabel;
    }

    public void setTextBoxLabel(String textBoxLabel) {
        this.textBoxLabel = textBoxLabel;
    }

    public String getTextBoxValue() {
        return textBoxValue;
    }

    public void setTextBoxValue(String textBoxValue) {
        this.textBoxValue = textBoxValue;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

}
