package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

/**
 * One comment on a lecture. A comment posted here is added locally without a date.
 */
public class Comment {

    @Expose
    private String username;

    @Expose
    private String date;

    @Expose
    private String comment;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
