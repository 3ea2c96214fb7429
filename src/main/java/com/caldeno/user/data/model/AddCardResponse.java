/*
 * Gson fills status and code from the answer; the getters return boxed types, so a missing key
 * gives null.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the payment service's add-card call.
 */
public class AddCardResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("code")
    @Expose
    private Integer code;

    public String getStatus() {
        return status;
    }

    public Integer getCode() {
        return code;
    }
}
