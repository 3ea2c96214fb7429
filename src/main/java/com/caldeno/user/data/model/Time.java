/*
 * Gson fills both times as text. Comparing or parsing them is left to the reader, for example
 * "09:00:00" to "17:30:00". Parceler copies the package-private fields directly.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One opening range of a venue, times as "HH:mm:ss".
 */
@Parcel
public class Time {
    @SerializedName("start_time")
    @Expose
    String startTime;
    @SerializedName("end_time")
    @Expose
    String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
