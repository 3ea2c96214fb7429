/*
 * Gson maps the answer's "venue" object into one Venue, which getVenue hands back unchanged.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of GET /users/v1/venues/{id}.
 */
public class VenueResponse {
    @SerializedName("venue")
    @Expose
    private Venue venue;

    public Venue getVenue() {
        return venue;
    }
}
