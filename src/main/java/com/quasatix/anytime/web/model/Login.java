package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "login" object of the login answer. A failed login carries an "error" text instead, which
 * TALoginFragment reads from the raw JSON.
 */
public class Login {

    /**
     * The user id, under the key "ID" as in DownloadUrl. Callers send it as a string.
     */
    @SerializedName("ID")
    @Expose
    private String iD;

    @Expose
    private String user_email;

    public String getID() {
        return iD;
    }

    public String getUser_email() {
        return user_email;
    }

}
