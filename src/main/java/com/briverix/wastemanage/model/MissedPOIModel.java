/*
 * Carries one report row as plain text fields that are set and read through accessors, with no
 * parsing or checks.
 */
package com.briverix.wastemanage.model;

/**
 * One row of the Missed POI report.
 */
public class MissedPOIModel {
    /**
     * Counts such as totalPOIS, stopMissed and penelty are text as well, so any sum over rows has
     * to parse them; missedName holds all of a row's missed stop names as one string, for example
     * "Market Yard, Bus Stand, Temple Road".
     */
    private String dataDate, routeNo, busNo, totalPOIS, stopMissed, penelty, missedName;

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public String getBusNo() {
        return busNo;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    public String getTotalPOIS() {
        return totalPOIS;
    }

    public void setTotalPOIS(String totalPOIS) {
        this.totalPOIS = totalPOIS;
    }

    public String getStopMissed() {
        return stopMissed;
    }

    public void setStopMissed(String stopMissed) {
        this.stopMissed = stopMissed;
    }

    public String getPenelty() {
        return penelty;
    }

    public void setPenelty(String penelty) {
        this.penelty = penelty;
    }

    public String getMissedName() {
        return missedName;
    }

    public void setMissedName(String missedName) {
        this.missedName = missedName;
    }
}
