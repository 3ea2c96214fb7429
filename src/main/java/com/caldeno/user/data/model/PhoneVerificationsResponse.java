package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the calls that send a verification code: the verification's uuid, or an error message.
 */
public class PhoneVerificationsResponse {
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("message")
    @Expose
    private String message;

    public String getUuid() {
        return uuid;
    }

    public String getMessage() {
        return message;
    }
}
