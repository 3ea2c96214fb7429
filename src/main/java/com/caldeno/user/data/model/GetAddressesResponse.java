/*
 * Gson turns the user_addresses array into UserAddress objects; the list is null, not empty, when
 * the key is missing.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of GET /users/v1/addresses.
 */
public class GetAddressesResponse {
    @SerializedName("user_addresses")
    @Expose
    private List<UserAddress> userAddresses;

    public List<UserAddress> getUserAddresses() {
        return userAddresses;
    }
}
