/*
 * Gson fills originalUrl from JSON; the field is package-private so Parceler can read and write it
 * directly.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A venue's cover photo.
 */
@Parcel
public class CoverPhoto {
    @SerializedName("original_url")
    @Expose
    String originalUrl;

    public String getOriginalUrl() {
        return originalUrl;
    }
}
