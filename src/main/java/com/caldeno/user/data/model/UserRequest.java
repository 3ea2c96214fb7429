/*
 * Gson nests the User under "user"; the exposed, non-null fields of User decide what is sent.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT /identity/user.json.
 */
public class UserRequest {
    @SerializedName("user")
    @Expose
    private User user;

    public void setUser(User user) {
        this.user = user;
    }
}
