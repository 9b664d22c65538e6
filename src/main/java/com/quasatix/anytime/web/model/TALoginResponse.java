package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

/**
 * The login answer. The app keeps it as the logged-in user (Utils.setLoginData) and saves the raw
 * JSON to read it back at the next start.
 */
public class TALoginResponse {

    /**
     * True for a successful login. An absent key reads as false.
     */
    @Expose
    private boolean loginStatus;

    @Expose
    private Login login;

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public Login getLogin() {
        return login;
    }

}
