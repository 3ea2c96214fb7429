/*
 * Gson reads the updated user from the "user" key; getUser() is null when the answer lacks it.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of PUT /identity/user.json.
 */
public class UserResponse {
    @SerializedName("user")
    @Expose
    private User user;

    public User getUser() {
        return user;
    }
}
