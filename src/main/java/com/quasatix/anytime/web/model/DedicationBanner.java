/*
 * Carries four image paths for one banner, one per variant named low, medium, high and iOS, mapped
 * by Gson from keys equal to the field names.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

public class DedicationBanner {

    /**
     * Each field stays null when its key is missing from the JSON. Nothing here falls back from
     * one variant to another.
     */
    @Expose
    private String imagelow;
    @Expose
    private String imagemed;
    @Expose
    private String imagehigh;
    @Expose
    private String imageios;

    public String getImagelow() {
        return imagelow;
    }

    public void setImagelow(String imagelow) {
        this.imagelow = imagelow;
    }

    public String getImagemed() {
        return imagemed;
    }

    public void setImagemed(String imagemed) {
        this.imagemed = imagemed;
    }

    public String getImagehigh() {
        return imagehigh;
    }

    public void setImagehigh(String imagehigh) {
        this.imagehigh = imagehigh;
    }

    public String getImageios() {
        return imageios;
    }

    public void setImageios(String imageios) {
        this.imageios = imageios;
    }

}
