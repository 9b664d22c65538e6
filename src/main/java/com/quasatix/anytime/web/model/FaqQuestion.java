package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

/**
 * One question and its answer on the help page.
 */
public class FaqQuestion {

    @Expose
    private String question;

    @Expose
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

}
