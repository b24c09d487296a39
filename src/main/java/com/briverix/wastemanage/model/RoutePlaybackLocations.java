package com.briverix.wastemanage.model;

/**
 * A tracked location of route playback. RoutePlayback only keeps a list of these and clears it.
 */
public class RoutePlaybackLocations {
}
