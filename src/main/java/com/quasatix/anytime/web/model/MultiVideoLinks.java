/*
 * Holds two video link strings, one named vimeo and one local, read by Gson from keys matching the
 * field names.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

public class MultiVideoLinks {

    @Expose
    private String vimeo;
    @Expose
    private String local;

    public String getVimeo() {
        return vimeo;
    }

    public void setVimeo(String vimeo) {
        this.vimeo = vimeo;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

}
