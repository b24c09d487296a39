/*
 * Holds one playback point as eight text values fixed at construction; nothing changes after the
 * constructor runs.
 */
package com.briverix.wastemanage.model;

/**
 * One recorded point of a playback route, as the web service sends it.
 */
public class RoutePlayBackList {
    /**
     * All eight are final and set once; coordinates and distances stay text, so any caller that
     * plots or adds them must parse them first.
     */
    private final String dateTime, latitude, longitude, location, speed, distance, cumuladistance, overspeed;

    public RoutePlayBackList(String dateTime, String latitude, String longitude, String location,
                             String speed, String distance, String cumuladistance, String overspeed) {
        this.dateTime = dateTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.speed = speed;
        this.distance = distance;
        this.cumuladistance = cumuladistance;
        this.overspeed = overspeed;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocation() {
        return location;
    }

    public String getSpeed() {
        return speed;
    }

    /**
     * cumuladistance is returned exactly as received; no sum is computed here.
     */
    public String getCumuladistance() {
        return cumuladistance;
    }
}
