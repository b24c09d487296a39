/*
 * Carries one vehicle's row as plain text fields filled through setters, with no checks or
 * conversion; every value, coordinates and speed included, stays a String.
 */
package com.briverix.wastemanage.model;

/**
 * One vehicle row of the Live Status list.
 */
public class LiveStatusModel {
    /**
     * lati and longi stay as text and are parsed only where a map needs them, as ShowLocation does
     * with its extras.
     */
    private String vehicleName, status, dataDate, distance, location, longi, lati, speed;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    /**
     * speed stays text too, and the list shows it exactly as given, for example "32".
     */
    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
