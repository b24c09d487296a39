/*
 * Holds one ward name as text, set and read through its accessors.
 */
package com.briverix.wastemanage.model;

public class WardModel {
    private String wards;

    public String getWards() {
        return wards;
    }

    public void setWards(String wards) {
        this.wards = wards;
    }
}
