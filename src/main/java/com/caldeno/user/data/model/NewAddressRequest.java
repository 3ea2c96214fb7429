/*
 * Gson nests the whole UserAddress under "user_address"; each of its exposed, non-null fields
 * becomes a key of that object.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /users/v1/addresses.
 */
public class NewAddressRequest {
    @SerializedName("user_address")
    @Expose
    private UserAddress userAddress;

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }
}
