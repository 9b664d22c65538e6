/*
 * Wraps the "dedicationBanner" JSON list of DedicationBanner items. The list starts empty, so a
 * missing key yields an empty list.
 */
package com.quasatix.anytime.web.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TADedicationBannerModel {


    @Expose
    private List<DedicationBanner> dedicationBanner = new ArrayList<DedicationBanner>();

    public List<DedicationBanner> getDedicationBanner() {
        return dedicationBanner;
    }

    public void setDedicationBanner(List<DedicationBanner> dedicationBanner) {
        this.dedicationBanner = dedicationBanner;
    }


}
