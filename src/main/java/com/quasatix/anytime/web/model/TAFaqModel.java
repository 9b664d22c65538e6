/*
 * Wraps the JSON list under "FaqQuestion" as FaqQuestion items. The list starts empty, so a
 * response without the key yields an empty list.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TAFaqModel {



    @SerializedName("FaqQuestion")
    @Expose
    private List<FaqQuestion> faqQuestion = new ArrayList<FaqQuestion>();

    public List<FaqQuestion> getFaqQuestion() {
        return faqQuestion;
    }

    public void setFaqQuestion(List<FaqQuestion> faqQuestion) {
        this.faqQuestion = faqQuestion;
    }

}
