/*
 * Describes one labelled text box for Gson: its label, its current value and whether it is
 * required. All three are plain strings that stay null until set or read from JSON.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

public class Website {

    /**
     * Kept as a String rather than a boolean, so callers must compare its text to decide whether
     * the box is required.
     */
    @Expose
    private String required;
    /**
     * The label and value form a pair for one input field and are set independently; nothing here
     * keeps them consistent.
     */
    @Expose
    private String textBoxLabel;
    @Expose
    private String textBoxValue;

    /**
     * 
     * @return
     *     The textBoxLabel
     */
    public String getTextBoxLabel() {
        return textBoxLabel;
    }

    /**
     * 
     * @param textBoxLabel
     *     The textBoxLabel
     */
    public void setTextBoxLabel(String textBoxLabel) {
        this.textBoxLabel = textBoxLabel;
    }

    /**
     * 
     * @return
     *     The textBoxValue
     */
    public String getTextBoxValue() {
        return textBoxValue;
    }

    /**
     * 
     * @param textBoxValue
     *     The textBoxValue
     */
    public void setTextBoxValue(String textBoxValue) {
        this.textBoxValue = textBoxValue;
    }

    /**
     * 
     * @return
     *     The required
     */
    public String getRequired() {
        return required;
    }

    /**
     * 
     * @param required
     *     The required
     */
    public void setRequired(String required) {
        this.required = required;
    }

}
