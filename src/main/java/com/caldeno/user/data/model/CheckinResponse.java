/*
 * Gson maps the nested check_in object into CheckIn and its venue into Venue. When the answer has
 * no check-in, getCheckIn() returns null, so getVenue cannot be reached.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's current check-in.
 */
public class CheckinResponse {
    @SerializedName("check_in")
    @Expose
    private CheckIn checkIn;

    public CheckIn getCheckIn() {
        return checkIn;
    }

    /**
     * A check-in at a venue.
     */
    public static class CheckIn {
        @SerializedName("venue")
        @Expose
        private Venue venue;

        public Venue getVenue() {
            return venue;
        }
    }
}
