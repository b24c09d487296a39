package com.briverix.wastemanage.model;

/**
 * One entry of the home menu.
 */
public class HeadingModel {
    private final String heading;

    public HeadingModel(String heading) {
        this.heading = heading;
    }

    public String getHeading() {
        return heading;
    }
}
