package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A venue's links; menu is the menu's URL or path, to which "/categories" is added.
 */
@Parcel
public class Urls {
    @SerializedName("menu")
    @Expose
    String menu;

    public String getMenu() {
        return menu;
    }
}
