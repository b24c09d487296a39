package com.briverix.wastemanage.model;

/**
 * A vehicle of the playback spinner: its BoxId and its name.
 */
public class VehicleModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
